/*
 * Tests the update check that runs when the logged-in home screen opens, reading dialogs from
 * Robolectric's record of shown dialogs and never from the activity. A newer offer must show a
 * titled dialog whose positive button downloads the APK into external files. An offer equal to the
 * installed version must reach the manager's listener and show no dialog. Dismissing with the
 * negative button must keep a relaunched home screen from asking again.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import androidx.recyclerview.widget.RecyclerView;
import com.norlenia.pricebook.ui.activity.ClassifyActivity;
import com.norlenia.pricebook.update.AppUpdateManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends AppTest {

    /** The update library's dialog, if one was shown after the first `skip` dialogs. */
    private static AlertDialog updateDialog(int skip) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Only dialogs from index skip onward are scanned, and the first AlertDialog among them
        // wins. When skip equals the list size the sublist is empty and null comes back.
        for (Dialog d : shown.subList(skip, shown.size())) {
            if (d instanceof AlertDialog) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static AlertDialog updateDialog() {
        return updateDialog(0);
    }

    private ClassifyActivity home() throws Exception {
        // Starting with a logged-in account lets launch() move on, so follow() can return the home
        // screen that then runs the check.
        loggedIn("sales", "123456");
        return follow(launch(), ClassifyActivity.class);
    }

    @Test
    public void newerVersionShowsTheDialogAndUpdateDownloadsTheFile() throws Exception {
        ClassifyActivity home = home();
        await(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本 2.1.0", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1. 新增离线浏览\n2. 修复已知问题"));

        // The saved name is the last path segment of the offered APK URL, and the toast must carry
        // the absolute path the file was saved at.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(home.getExternalFilesDir(null), "pricebook-2.1.0.apk");
        awaitToast("下载完成：" + apk.getAbsolutePath());
        // Reading the file back proves its bytes landed at the path the toast announced, not only
        // that the toast appeared.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("Placeholder"));
    }

    @Test
    public void currentAppGetsNoNewAppAndNoDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Reinstalling the package with versionName 2.1.0 makes the installed version equal the
        // offered one, so no dialog should appear.
        info.versionName = "2.1.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        ClassifyActivity home = home();
        // The one-element array lets the listener lambda store a value, since it can only capture
        // an effectively final local.
        String[] error = {null};
        AppUpdateManager manager = new AppUpdateManager(home);
        manager.setOnAppUpdateListener(e -> error[0] = e);
        manager.update();
        await(() -> error[0] != null);
        assertNull(updateDialog());
    }

    @Test
    public void laterClosesTheDialogAndTheHomeScreenDoesNotAskAgain() throws Exception {
        home();
        await(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> !dialog.isShowing());

        // The current count lets updateDialog(shown) look only at dialogs shown after the
        // relaunch.
        int shown = ShadowDialog.getShownDialogs().size();
        ClassifyActivity again = follow(launch(), ClassifyActivity.class);
        // The check would be sent before the categories are asked for; give its answer time to come.
        await(() -> ((RecyclerView) again.findViewById(R.id.rv_home_category)).getChildCount() == 4);
        // A further 500 ms of wall-clock waiting gives a late answer time to show a dialog before
        // null is asserted.
        long until = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > until);
        assertNull(updateDialog(shown));
    }
}
