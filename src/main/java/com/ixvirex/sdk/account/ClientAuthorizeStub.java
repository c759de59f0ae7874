/*
 * Receives the authorization result from the bound account service and routes success to
 * handleAuthorizeResult and failure to handleAuthorizeFailure with the manager's pendingCallback.
 * It then tears down the service binding and clears the manager's callback manager.
 */
package com.ixvirex.sdk.account;

import android.os.Bundle;

import com.ixvirex.account.IClientAuthorize;

class ClientAuthorizeStub extends IClientAuthorize.Stub {
	
	final AccountManagerImpl accountManager;
	
	ClientAuthorizeStub(AccountManagerImpl manager) {
		accountManager = manager;
	}
	
	@Override
	public void onAuthorizeResult(boolean authorizeSuccess, Bundle result) {
		
		if (authorizeSuccess) {
			accountManager.handleAuthorizeResult(result);
		}
		else {
			accountManager.handleAuthorizeFailure(accountManager.pendingCallback);
		}
		
		// The flag is cleared before unbindService, so a second result cannot unbind twice.
		if (accountManager.serviceBound) {
			accountManager.serviceBound = false;
			accountManager.authorizeCallbackManager = null;
			accountManager.context.unbindService(accountManager.serviceConnection);
		}
	}
}
