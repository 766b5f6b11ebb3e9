/*
 * Checks the app start path: the launcher intent opens LoginActivity inside the PriceBook
 * application, and on a fresh install a privacy dialog shows over the login form. That dialog's
 * two buttons tick or untick the agree box and close it, and a second launch shows no new dialog.
 * With a stored login, the login screen finishes and opens the category home. Two demo screens are
 * also checked to inflate.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.CheckBox;
import com.norlenia.pricebook.ui.activity.ClassifyActivity;
import com.norlenia.pricebook.ui.activity.LoginActivity;
import com.norlenia.pricebook.ui.activity.TestActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensLoginFormWithPrivacyDialogOnFreshInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PriceBook);
        // Asks the package manager for the launcher entry and requires it to name LoginActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(texts(login).contains("登录"));
        assertNotNull(login.findViewById(R.id.et_username));
        assertNotNull(login.findViewById(R.id.et_password));
        // On a fresh install, the newest dialog is the privacy dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("《隐私政策》"));
    }

    @Test
    public void privacyDialogButtonsTickOrUntickAndCloseItAndItShowsOnlyOnce() {
        LoginActivity login = launch();
        CheckBox agree = login.findViewById(R.id.cb_agree);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_agree_user).performClick();
        assertTrue(agree.isChecked());
        assertFalse(dialog.isShowing());
        // The dialog is shown again so the second button can be tried on the same box.
        dialog.show();
        dialog.findViewById(R.id.tv_not_user).performClick();
        assertFalse(agree.isChecked());
        assertFalse(dialog.isShowing());

        // The number of shown dialogs must stay the same after a second launch, so that launch
        // opens no privacy dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void launchWhenLoggedInGoesStraightToCategoryHome() throws Exception {
        loggedIn("guest", "guest123");
        LoginActivity login = launch();
        // A stored login makes LoginActivity finish itself and start ClassifyActivity.
        assertTrue(login.isFinishing());
        started(login, ClassifyActivity.class);
    }

    @Test
    public void demoScreensOpen() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(test.findViewById(R.id.srl_test) instanceof SmartRefreshLayout);
        assertTrue(texts(test).contains("下拉刷新"));

        Main2Activity logo = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertTrue(logo.findViewById(R.id.rl_logo_bg).getBackground() instanceof GradientDrawable);
    }
}
