/*
 * Bridges authorization results from the IDroiAuthorizeResponse binder interface to an SDK
 * DroiCallback. A success goes to the account manager first and is then passed on with a fresh
 * DroiError. Cancel and error pass an empty result with codes 480001 and 480002.
 */
package com.ixvirex.sdk.account;

import com.ixvirex.account.IDroiAuthorizeResponse;
import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;

class AuthorizeResponseStub extends IDroiAuthorizeResponse.Stub {
	
	final DroiCallback callback;
	final AccountManagerImpl accountManager;
	
	AuthorizeResponseStub (AccountManagerImpl manager, DroiCallback cb) {
		
		accountManager = manager;
		callback = cb;
	}

	@Override
	public void onSuccess(String authResult) {
		
		accountManager.handleAuthorizeSuccess(authResult);
		
		// The callback may be null; the manager has still handled the success.
		if (null != callback) {
			
			DroiError droiError = new DroiError();
			callback.result(authResult, droiError);
		}
	}

	@Override
	public void onCancel() {
		
		if (null != callback) {
			
			DroiError droiError = new DroiError(480001, "Cancel authorizing");
			callback.result("", droiError);
		}
	}

	@Override
	public void onError(String errMsg) {
		
		if (null != callback) {
			
			DroiError droiError = new DroiError(480002, errMsg);
			callback.result("", droiError);
		}
	}

}
