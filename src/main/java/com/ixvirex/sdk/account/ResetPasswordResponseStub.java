/*
 * Relays a password-reset outcome from the IDroiAuthorizeResponse binder interface to a
 * DroiCallback without calling the account manager it holds.
 */
package com.ixvirex.sdk.account;

import com.ixvirex.account.IDroiAuthorizeResponse;
import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;

class ResetPasswordResponseStub extends IDroiAuthorizeResponse.Stub {
	
	final DroiCallback callback;
	final AccountManagerImpl accountManager;
	
	ResetPasswordResponseStub (AccountManagerImpl manager, DroiCallback cb) {
		
		accountManager = manager;
		callback = cb;
	}

	@Override
	public void onSuccess(String authResult) {

		// Success still goes through the error object, with code 480008 set on it instead of an
		// untouched DroiError, so callers can tell a finished reset apart by its code.
		if (null != callback) {
			DroiError droiError = new DroiError();
			droiError.setCode(480008);
			callback.result(authResult, droiError);
		}
	}

	@Override
	public void onCancel() {
		
		if (null != callback) {
			// Cancel uses 480007 here, not the 480001 of the other response stubs.
			DroiError droiError = new DroiError(480007, "Cancel reset password");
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
