/*
 * Container activity for ForgetPasswordFragment. It reads the parceled authorize callback and an
 * account name from the launching intent and hands both to a new fragment placed in the container.
 * Unlike ForgetPasswordActivity, it replaces the fragment on every onCreate, including after
 * recreation.
 */
package com.ixvirex.sdk.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixvirex.sdk.account.forgetpassword.ForgetPasswordFragment;
import com.ixvirex.sdk.account.util.ResourceUtil;

/**
 * 用户体系内的找回密码，该Acitivity作为ForgetPasswordFragment的容器
 */
public class ForgetPasswordByUser extends FragmentActivity {
	
	private FrameLayout container;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private DroiAuthorizeResponse authorizeResponse;
	private String accountName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			// In portrait the keyboard starts hidden and the window resizes when it opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    }
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_fetch_password"));	
		
		Intent intent = getIntent();
		if (intent != null) {
			// fromIntent yields null when "extra_response" is missing, so the fragment can receive
			// a null response; the account name uses the "accountName" key.
			authorizeResponse = DroiAuthorizeResponse.fromIntent(intent);
			this.accountName = intent.getStringExtra("accountName");
		}
		
		int id = ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_forget_passwd_container");
		container = (FrameLayout) findViewById(id);
		
		Fragment fragment = ForgetPasswordFragment.newInstance(
				authorizeResponse, accountName);
		
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// Runs even when savedInstanceState is non-null, so a restored fragment is swapped for a
		// fresh one built from the intent extras.
		transaction.replace(id, fragment);
		transaction.commit();
	}
	
	@Override
	public void onBackPressed() {
		// Only delegates to the default behaviour, which finishes the activity when no back stack
		// entry is pending.
		super.onBackPressed();
	}
}
