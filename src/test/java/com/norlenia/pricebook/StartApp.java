/*
 * Starts the real app under Robolectric instead of checking anything. It runs a StubServer on the
 * port of the configured Constant.localhost, so the app's unchanged base URL reaches it. It finds
 * the launcher activity through the package manager, runs it through setup and idles the main
 * looper, then prints the visible texts of its window and of any dialog that is showing. The class
 * does not extend ServerTest, so Constant.localhost keeps the app's own value.
 */
package com.norlenia.pricebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/**
 * The start: runs the app as Android does (the PriceBook application, then the manifest's launcher
 * activity) inside Robolectric, against the stub server where Constant.localhost points, and prints
 * what the screen shows. Run by the README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Uri.parse(Constant.localhost).getPort());
        try {
            Context app = RuntimeEnvironment.getApplication();
            // getLaunchIntentForPackage returns the manifest's MAIN/LAUNCHER intent, and its
            // component names the activity class to build.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Idling runs the work the activity posted while it started, such as showing a dialog,
            // before anything is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        } finally {
            // The server stops even when startup throws.
            server.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // An EditText prints its text in brackets, or its hint when empty, so empty input
            // fields still appear in the output.
            System.out.println("[" + (edit.length() > 0 ? edit.getText() : edit.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
