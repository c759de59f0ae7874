package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/** Hands the anonymous account's reply and password back to the login screen. */
class AnonymLoginClickListener implements OnClickListener {
    final AnonymActivity activity;

    AnonymLoginClickListener(AnonymActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_anonym_register", "click login btn");
        Intent data = new Intent();
        // This is the raw server reply, which may be a failure reply or null. AuthActivity reads
        // both extras under request code 10002.
        data.putExtra("register_result", activity.registerResult);
        // The password is read from the field, so a user edit to the generated one is what gets
        // returned.
        data.putExtra("password", activity.passwordEdit.getText().toString());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
