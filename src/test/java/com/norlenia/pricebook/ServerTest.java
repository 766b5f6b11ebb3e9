/*
 * Base class for the app's Robolectric tests. Before each test it starts a new StubServer and
 * points the static Constant.localhost, which the app's requests are built on, at that server.
 * Subclasses that change Constant.localhost are therefore overwritten by the next test's setup.
 * await drives the main looper while answers come back on background threads, loggedIn stores a
 * session taken straight from the server, and texts collects the visible text below a view.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Base of the app's tests: a fresh stub server per test, with Constant.localhost pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed here, while StartApp passes the port of the configured base URL.
        server = StubServer.start(0);
        Constant.localhost = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from xUtils' threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper, which is where callbacks posted from
            // background threads run. The condition is checked after each pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A 20 ms pause gives background threads time to answer before the next pass. The
                // 15 s budget allows roughly 750 passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws an AssertionError, so a wait that never succeeds fails the calling test.
        fail("timed out");
    }

    protected static void awaitToast(String text) {
        // Before any toast the latest text is null, so equals stays false and the wait continues.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Stores a session as LoginActivity does after a successful Login/index. */
    protected void loggedIn(String user, String password) throws Exception {
        // The credentials travel in the query string, and the POST carries no body.
        URL url = new URL(server.baseUrl() + "Login/index?type=0&username=" + user + "&password=" + password);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod("POST");
        JSONObject data;
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole stream as one token.
            data = new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data");
        }
        ShareHelper sh = new ShareHelper(RuntimeEnvironment.getApplication());
        sh.setLogin(true);
        for (String key : new String[] {"token", "username", "phone", "avatar"}) {
            // Four keys are stored as strings and three as ints. getString and getInt throw if the
            // answer lacks a key.
            sh.putStringParam(key, data.getString(key));
        }
        for (String key : new String[] {"id", "auth", "cart_num"}) {
            sh.putIntParam(key, data.getInt(key));
        }
    }

    /** The texts of the shown TextViews below a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees add
        // nothing. Texts come in depth-first pre-order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
