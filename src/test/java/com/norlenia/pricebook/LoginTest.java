/*
 * Checks the login form against the server. The right password shows a success toast, stores the
 * session with auth 1 and opens the category home, and after logout the next launch prefills the
 * user name. Empty fields and an unticked agreement stop at a toast before any request, a wrong
 * password shows the server's error, and the apply link opens a notice dialog.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import com.norlenia.pricebook.ui.activity.ClassifyActivity;
import com.norlenia.pricebook.ui.activity.LoginActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
    }

    /**
     * Copies the islogin preferences into a map so later edits don't affect the values being
     * checked.
     */
    private static Map<String, ?> session(Context context) {
        return new HashMap<>(context.getSharedPreferences("islogin", Context.MODE_PRIVATE).getAll());
    }

    @Test
    public void rightPasswordStoresSessionOpensHomeAndPrefillsTheAccountNextTime() throws Exception {
        LoginActivity login = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree_user).performClick();
        type(login, "sales", "123456");
        login.findViewById(R.id.rl_login).performClick();
        await(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        started(login, ClassifyActivity.class);

        assertEquals(1, session(login).get("auth"));

        // Clearing only the login flag keeps the saved user name, which the next launch puts back
        // in the form.
        new ShareHelper(login).setLogin(false);
        assertEquals("sales", ((EditText) launch().findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void formChecksSendNothingWrongPasswordShowsServerErrorApplyShowsNotice() {
        LoginActivity login = launch();
        // Declining the privacy dialog leaves the agree box unticked, so the third case fails on
        // the agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_not_user).performClick();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Each row is user, password and expected toast, with exactly one check failing per row.
        String[][] cases = {
            {"", "123456", "账号不能为空"},
            {"sales", "", "密码不能为空"},
            {"sales", "123456", "请勾选同意示例商城用户协议和隐私政策"},
        };
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            login.findViewById(R.id.rl_login).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A request would have opened the loading dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Tapping the agreement row ticks the box, so the wrong password reaches the server.
        login.findViewById(R.id.ll_agree).performClick();
        type(login, "sales", "654321");
        login.findViewById(R.id.rl_login).performClick();
        awaitToast("账号或密码错误");
        assertFalse(login.isFinishing());

        login.findViewById(R.id.tv_apply_account).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(String.join("", texts(notice.getWindow().getDecorView())).contains("新用户注册"));
    }
}
