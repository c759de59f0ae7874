/*
 * Hosts the first step of password recovery. It sets up the window and inflates the layout by
 * resource name. In portrait it lets the window resize for the keyboard. On a fresh start it
 * places a ForgetPasswordInputFragment in the container.
 */
package com.ixvirex.sdk.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixvirex.sdk.account.forgetpassword.ForgetPasswordInputFragment;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;

/**
 * 密码找回的第一步：输入
 */
public class ForgetPasswordActivity extends FragmentActivity {

	private FrameLayout container;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountUtils.setupWindow(this);
		// ADJUST_RESIZE shrinks the window when the keyboard opens so the fields stay visible;
		// landscape keeps the default mode.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    }
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_fetch_password"));
		
		// The container id is looked up by name at runtime; the same id is passed to replace(), so
		// the name must match a view in the inflated layout.
		int id = ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_forget_passwd_container");
		container = (FrameLayout) findViewById(id);
		
		Fragment fragment = ForgetPasswordInputFragment.newInstance();
		
		fragmentManager = getSupportFragmentManager();
		// A transaction is begun on every create but committed only when there is no saved state.
		transaction = fragmentManager.beginTransaction();
		// replace() puts the input fragment into the container as the first step of password
		// recovery; a recreated activity keeps the fragments it restored instead.
		if (savedInstanceState == null) {
			transaction.replace(id, fragment);
			transaction.commit();
		}
	}
}
