/*
 * Runs the example host app with Robolectric as the Android host: starts the cloud stand-in,
 * launches ExampleActivity, points the SDK at the stand-in, creates and starts the CoreService
 * that the app asked for as Android would, and prints what came back.
 * Run: mvn -B -ntp -q test-compile exec:exec@example
 */
package com.ixvirex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.ixvirex.sdk.core.CoreService;
import com.ixvirex.sdk.core.ICoreService;
import com.ixvirex.stubs.CloudStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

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

            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, started)
                    .create().startCommand(0, 1);
            boolean running = !shadowOf(service.get()).isStoppedBySelf();
            Bundle answer = ICoreService.Stub.asInterface(service.get().onBind(started)).callMethod(0x100001, new Bundle());
            activity.show("core service", (running ? "running" : "stopped") + ", device id " + answer.getString("Result"));

            System.out.print(activity.shown());
            service.destroy();
        } finally {
            cloud.stop();
        }
    }
}
