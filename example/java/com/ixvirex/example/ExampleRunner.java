/*
 * Runs the example host app with Robolectric as the Android host: starts the cloud stand-in,
 * launches ExampleActivity, points the SDK at the stand-in, creates and starts the CoreService
 * that the app asked for as Android would, then logs in to the sign-in stand-in and has an SMS code
 * sent and checked, and prints what came back.
 * Run: mvn -B -ntp -q test-compile exec:exec@example
 */
package com.ixvirex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.ixvirex.sdk.account.DroiAccount;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.core.CoreService;
import com.ixvirex.sdk.core.ICoreService;
import com.ixvirex.sdk.sms.DroiSms;
import com.ixvirex.stubs.AccountStandIn;
import com.ixvirex.stubs.CloudStandIn;
import com.ixvirex.stubs.SmsStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    /**
     * Runs the test through JUnit directly so that the exec goal can start it. Each failure's
     * trace goes to stderr, and the exit code is 0 only when the test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRunner.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        CloudStandIn cloud = new CloudStandIn().start();
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            cloud.pointSdkHere();

            // Robolectric does not run started services itself. The intent the app sent is taken
            // from the shadow application, and the service is created and started by hand with
            // flags 0 and start id 1.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, started)
                    .create().startCommand(0, 1);
            boolean running = !shadowOf(service.get()).isStoppedBySelf();
            // Calls method 0x100001 through the service's binder, as a client in another process
            // would. The "Result" string of its answer is shown as the device id.
            Bundle answer = ICoreService.Stub.asInterface(service.get().onBind(started)).callMethod(0x100001, new Bundle());
            activity.show("core service", (running ? "running" : "stopped") + ", device id " + answer.getString("Result"));

            AccountStandIn accounts = new AccountStandIn().start().pointSdkHere();
            accounts.addAccount("13800138000", "example-password");
            final AtomicReference<String> login = new AtomicReference<>();
            DroiAccount.loginDroiAccountInBackground(activity, "13800138000", "example-password",
                    (json, error) -> login.set(error.isOk() ? json : error.toString()));
            // Waits at most 500 rounds of 10 ms, about 5 seconds, and idles the main looper each
            // round so that callbacks posted to it can run. If no answer comes, null is shown.
            for (int i = 0; i < 500 && login.get() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            activity.show("account login", login.get());
            accounts.stop();

            // An installed app is signed; the host's package is not.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                    new Signature[] {new Signature(new byte[] {1, 2, 3})};
            // DroiSms is initialized only after the package has a signature.
            DroiSms.initialize(activity, Core.getDroiAppId());
            activity.show("sms code sent", DroiSms.getSMSCode("13800138000", "example"));
            activity.show("sms code checked", DroiSms.verifySMSCode("13800138000", SmsStandIn.lastCodeSentTo("86", "13800138000")));

            System.out.print(activity.shown());
            service.destroy();
        } finally {
            cloud.stop();
        }
    }
}
