package com.ixvirex.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.sms.DroiSms;
import com.ixvirex.sdk.sms.DroiSmsFragment;
import com.ixvirex.sdk.sms.OnDroiSmsFragmentInteractionListener;
import com.ixvirex.sdk.sms.util.SmsConstants;

/**
 * The example's SMS screen: hosts DroiSmsFragment and shows the number it verified in the title.
 * Core.initialize has run before (the app's start).
 */
public class SmsActivity extends FragmentActivity implements OnDroiSmsFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Core must already be initialized, since the app id is read from it here.
        DroiSms.initialize(this, Core.getDroiAppId());
        // Runs only on a fresh start. After recreation the fragment manager restores the fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, DroiSmsFragment.newInstance("example")).commit();
        }
    }

    @Override
    public void onFragmentInteraction(String countryCode, String phoneNum, boolean isVerified) {
        if (isVerified) {
            // An empty country code falls back to SmsConstants.countryCode. An unverified result
            // leaves the title as it is.
            setTitle("+" + (countryCode.isEmpty() ? SmsConstants.countryCode : countryCode) + " " + phoneNum + " verified");
        }
    }
}
