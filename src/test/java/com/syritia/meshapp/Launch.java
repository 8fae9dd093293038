/*
 * A command-line entry that runs one Robolectric test through JUnitCore, prints the trace of each
 * failure and exits with 0 on success or 1 otherwise. Host.launch writes the RouterStandIn entry
 * into the config preferences before any activity starts. It then polls at most 300 times, 100 ms
 * apart (about 30 s), for the launcher activity to start another one. It builds that activity,
 * prints its class and the visible texts of its view tree, and stops the router in a finally block
 * even when launching fails.
 */
package com.syritia.meshapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import routerstub.RouterStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): mvn -q test-compile exec:exec@launch
 * Starts the router stand-in on a free loopback port, points the app's router_entry setting at it,
 * launches the manifest's launcher activity under Robolectric, lets its own timer and discovery run
 * until it opens the next screen, and prints that screen's class and visible texts.
 * Robolectric only runs inside a JUnit runner, so main() hands the Host class to JUnitCore.
 */
public final class Launch {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.aClass(Host.class));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code carries the result to the shell; System.exit also ends the JVM even if
        // background threads started by the app are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void launch() throws Exception {
            // Port 0 lets the system pick any free port; entry() then gives the address written
            // into the preferences.
            RouterStandIn router = RouterStandIn.start(0);
            try {
                Context context = RuntimeEnvironment.getApplication();
                // commit() writes synchronously, so the setting is in place before the launcher
                // activity reads it.
                context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                        .putString("router_entry", router.entry()).commit();
                // Resolves the activity the manifest marks as the launcher.
                Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                Activity start = Robolectric.buildActivity(
                        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                        .setup().get();
                System.out.println("started " + start.getClass().getName() + ", router stand-in at " + router.entry());
                Intent next = null;
                // Each pass sleeps so background work can progress, then runs queued main-looper
                // work, such as the posts that start the next screen, before checking for a
                // started activity.
                for (int i = 0; i < 300 && next == null; i++) {
                    Thread.sleep(100);
                    ShadowLooper.idleMainLooper();
                    next = shadowOf(start).getNextStartedActivity();
                }
                if (next == null) {
                    throw new AssertionError(start.getClass().getName() + " opened no screen");
                }
                // setup() takes the activity through create, start and resume, so its layout and
                // first data load are in place before the texts are read.
                Activity screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("screen: " + screen.getClass().getName());
                print(screen.getWindow().getDecorView());
            } finally {
                router.stop();
            }
        }

        /**
         * Skips any view that is not shown, together with its whole subtree.
         */
        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // An EditText with no text prints its hint in brackets; any other TextView prints
                // its own text, and empty results are skipped below.
                CharSequence text = textView.getText().length() > 0 || !(view instanceof EditText)
                        ? textView.getText() : "[" + textView.getHint() + "]";
                if (text != null && text.length() > 0) {
                    System.out.println("  " + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }

    /**
     * Only the static members are used, so no instance is made.
     */
    private Launch() {
    }
}
