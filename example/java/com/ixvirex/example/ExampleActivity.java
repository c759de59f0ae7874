/*
 * The example host app's one screen: it starts the SDK as an app does and shows, one line each,
 * what the SDK's parts give back. Each part adds its entry in onCreate.
 */
package com.ixvirex.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixvirex.sdk.account.DroiAccount;
import com.ixvirex.sdk.core.Core;

/**
 * Each result is one appended line of text, and that TextView is the whole content view.
 */
public class ExampleActivity extends FragmentActivity {
    private TextView lines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lines = new TextView(this);
        setContentView(lines);

        // Core starts first. The device id below is read from it, and the runner later picks up
        // the service start it asked for.
        Core.initialize(this);
        show("device id", Core.getDroiDeviceId());
        DroiAccount.initialize(this);
    }

    /** Adds a line to the screen. */
    public void show(String what, Object value) {
        lines.append(what + ": " + value + "\n");
    }

    /**
     * Returns everything shown so far, one "what: value" line each.
     */
    public CharSequence shown() {
        return lines.getText();
    }
}
