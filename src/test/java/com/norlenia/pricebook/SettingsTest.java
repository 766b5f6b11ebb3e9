/*
 * Tests the user-centre settings rows: changing the password, the offline update, the agreement
 * pages and logging out. After the offline update it checks the cached tables in LitePal, and
 * after logout it checks that both the ShareHelper session and those tables are empty. confirm and
 * updateOffline are package-visible because OfflineTest uses them to fill the cache. next follows
 * the activity a screen started and builds it through setup, so one test can continue on the
 * screen that appears.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import com.norlenia.pricebook.bean.BrandsBean;
import com.norlenia.pricebook.bean.CategoryBean;
import com.norlenia.pricebook.bean.GoodsBean;
import com.norlenia.pricebook.bean.ParamBean;
import com.norlenia.pricebook.brand.SeriesListBean;
import com.norlenia.pricebook.ui.activity.AgreementActivity;
import com.norlenia.pricebook.ui.activity.ClassifyActivity;
import com.norlenia.pricebook.ui.activity.LoginActivity;
import com.norlenia.pricebook.ui.activity.UserInfoActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends ServerTest {

    /** Taps a settings row and confirms the dialog it asks with. */
    static void confirm(Activity centre, int row) {
        // The row is tapped, and then the positive button of the newest dialog, which must be an
        // appcompat AlertDialog, is tapped.
        centre.findViewById(row).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work that the button handler posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the offline update of the settings page until the cache holds the catalogue. */
    static void updateOffline(Activity centre) {
        confirm(centre, R.id.ll_download);
        // The wait ends as soon as the newest dialog is no longer showing. The helper therefore
        // returns when the dialog the update opened has closed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Old password, new password and repeat go into the fields with ids new_name, new_cname and
     * new_phone. The positive button here is the one of a platform AlertDialog.
     */
    private static void changePassword(Dialog dialog, String old, String pass, String again) {
        ((EditText) dialog.findViewById(R.id.new_name)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_cname)).setText(pass);
        ((EditText) dialog.findViewById(R.id.new_phone)).setText(again);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Activity next(Activity from, Class<?> expected) {
        // The started activity is checked by class name before it is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
    }

    private static void logIn(Activity login, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText("sales");
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        // Username, password and the agreement box are set before the login row is tapped.
        login.findViewById(R.id.rl_login).performClick();
    }

    @Test
    public void changedPasswordReturnsToLoginWhereTheNewOneLogsIn() throws Exception {
        loggedIn("sales", "123456");
        UserInfoActivity centre = UserCentreTest.openFromAvatar();
        centre.findViewById(R.id.ll_edit_psd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "12345" is not the current password, so the server's error toast appears and the dialog
        // stays open for a second try.
        changePassword(dialog, "12345", "654321", "654321");
        awaitToast("原密码错误");
        assertTrue(dialog.isShowing());
        changePassword(dialog, "123456", "654321", "654321");
        awaitToast("修改成功！");
        // After the successful change the user centre finishes and starts the login screen.
        assertTrue(centre.isFinishing());

        // The login screen stays, and the new password logs in.
        Activity login = next(centre, LoginActivity.class);
        assertFalse(login.isFinishing());
        logIn(login, "654321");
        awaitToast("登录成功");
        next(login, ClassifyActivity.class);
    }

    @Test
    public void offlineUpdateFillsTheCacheAgreementsOpenAndLogOutClearsBoth() throws Exception {
        loggedIn("sales", "123456");
        UserInfoActivity centre = UserCentreTest.openFromAvatar();
        updateOffline(centre);
        assertEquals(4, LitePal.findAll(CategoryBean.class).size());
        // The brand total is written as four terms, one sum across the categories.
        assertEquals(14 + 4 + 2 + 3, LitePal.findAll(BrandsBean.class).size());
        assertEquals(8, LitePal.where("brandid=?", "31").find(SeriesListBean.class).size());
        assertFalse(LitePal.findAll(GoodsBean.class).isEmpty());
        int attributes = LitePal.findAll(ParamBean.class).size();
        assertTrue(attributes > 0);
        // A second update must leave the count of ParamBean rows unchanged.
        updateOffline(centre); // a second update replaces the attribute rows, it adds none
        assertEquals(attributes, LitePal.findAll(ParamBean.class).size());

        centre.findViewById(R.id.ll_user_agreement).performClick();
        // getNextStartedActivity consumes this intent, so the next call sees the privacy page's
        // intent.
        assertEquals("用户协议", shadowOf(centre).getNextStartedActivity().getStringExtra("title"));
        centre.findViewById(R.id.ll_privacy_policy).performClick();
        Activity page = next(centre, AgreementActivity.class);
        assertTrue(texts(page).contains("隐私政策"));

        confirm(centre, R.id.ll_login_out);
        ShareHelper sh = new ShareHelper(RuntimeEnvironment.getApplication());
        assertFalse(sh.isLogin());
        // After logout the token reads as an empty string.
        assertEquals("", sh.getStringParam("token"));
        assertTrue(LitePal.findAll(BrandsBean.class).isEmpty());
        assertTrue(LitePal.findAll(GoodsBean.class).isEmpty());
        assertTrue(LitePal.findAll(SeriesListBean.class).isEmpty());
        assertTrue(centre.isFinishing());
        Activity login = next(centre, LoginActivity.class);
        assertFalse(login.isFinishing());
    }

    @Test
    public void offlineUpdateKeepsGoodsThatCameWithoutPictures() throws Exception {
        loggedIn("sales", "123456");
        UserInfoActivity centre = UserCentreTest.openFromAvatar();
        // The server's answer, with the gallery of the first goods left out.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "offline/catBrandGoodsInfos").openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("token", new ShareHelper(RuntimeEnvironment.getApplication()).getStringParam("token"));
        JSONObject answer;
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            answer = new JSONObject(in.useDelimiter("\\A").next());
        }
        JSONObject goods = answer.getJSONObject("data").getJSONArray("cat_list").getJSONObject(0)
                .getJSONArray("brand").getJSONObject(0).getJSONArray("goods_list").getJSONObject(0);
        // The goods_gallery of the first goods of the first brand of the first category is
        // removed, and the rest of the answer is served unchanged.
        goods.getJSONObject("info").remove("goods_gallery");
        // Content length is the count of UTF-8 bytes, not chars. A Chinese character takes 3 bytes
        // but 1 char, so using the string's length would cut the body.
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context answers every path with this one body, so every request the update makes
        // gets the same answer.
        fixed.createContext("/", x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        fixed.start();
        // The port comes from the bound server because port 0 was requested.
        Constant.localhost = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/";
        try {
            updateOffline(centre);
        } finally {
            // The JDK server is stopped even when the update fails, so it does not outlive the
            // test.
            fixed.stop(0);
        }
        assertEquals(4, LitePal.findAll(CategoryBean.class).size());
        // The goods without a gallery is stored exactly once, neither dropped nor duplicated.
        assertEquals(1, LitePal.where("goodsid=?", goods.getString("goods_id")).find(GoodsBean.class).size());
    }
}
