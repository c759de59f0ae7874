/*
 * Relays the outcome of a phone-binding request to a DroiCallback through the same binder
 * interface. Success goes through the manager's handleAuthorizeSuccess exactly as an authorization
 * does. Only the cancel message differs from AuthorizeResponseStub.
 */
package com.ixvirex.sdk.account;

import com.ixvirex.account.IDroiAuthorizeResponse;
import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;

class BindPhoneResponseStub extends IDroiAuthorizeResponse.Stub {
	
	final DroiCallback callback;
	final AccountManagerImpl accountManager;
	
	BindPhoneResponseStub (AccountManagerImpl manager, DroiCallback cb) {
		
		accountManager = manager;
		callback = cb;
	}

	@Override
	public void onSuccess(String authResult) {
		
		accountManager.handleAuthorizeSuccess(authResult);
		
		if (null != callback) {
			
			DroiError droiError = new DroiError();
			callback.result(authResult, droiError);
		}
	}

	@Override
	public void onCancel() {
		
		if (null != callback) {
			
			DroiError droiError = new DroiError(480001, "Cancel bind phone operation");
			callback.result("", droiError);
		}
	}

	@Override
	public void onError(String errMsg) {
		
		// Errors skip the manager and forward the remote message under code 480002 with an empty
		// result.
		if (null != callback) {
			
			DroiError droiError = new DroiError(480002, errMsg);
			callback.result("", droiError);
		}
	}

}
