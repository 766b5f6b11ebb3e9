/*
 * Tests the usage sessions the app keeps under the "uptime" string in ShareHelper as TimeBean
 * JSON, each entry with a start time and an end time. When the last screen stops, the open session
 * is closed and posted to the test server's visits, and uptime is emptied once the post is done. A
 * session reopened before that post finishes must survive and be posted on the next stop. Screens
 * that are not the home screen only append and close entries, which stay stored.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlenia.pricebook.bean.TimeBean;
import com.norlenia.pricebook.ui.activity.AgreementActivity;
import com.norlenia.pricebook.ui.activity.ClassifyActivity;
import com.norlenia.pricebook.ui.activity.LoginActivity;
import java.util.List;
import org.junit.Test;

public class UsageLogTest extends AppTest {

    private static List<TimeBean.DataBean> times(ShareHelper sh) {
        // Callers use it only while uptime holds JSON, since Gson parses an empty string to null
        // and getList() would then throw.
        return new Gson().fromJson(sh.getStringParam("uptime"), TimeBean.class).getList();
    }

    @Test
    public void stoppingTheLastScreenPostsTheSessionAndClearsUptime() throws Exception {
        loggedIn("sales", "123456");
        LoginActivity login = launch();
        ClassifyActivity home = follow(login, ClassifyActivity.class);
        // Destroying the login screen leaves the home screen as the only one, so its stop is the
        // last and closes the session.
        controller(login).pause().stop().destroy();
        ShareHelper sh = new ShareHelper(home);
        List<TimeBean.DataBean> open = times(sh);
        assertEquals(1, open.size());
        assertNull(open.get(0).getEndTime());

        controller(home).pause().stop();
        // The post is asynchronous, and an emptied uptime is the sign that it finished.
        await(() -> sh.getStringParam("uptime").isEmpty());
        assertEquals(1, server.visits().size());
        JsonObject visit = server.visits().get(0);
        assertEquals(1, visit.get("user_id").getAsInt());
        assertEquals(open.get(0).getStartTime(), visit.get("start_time").getAsString());
        // The start time is stored as a string of seconds, so the end time is checked against it
        // and against the current milliseconds divided by 1000.
        long start = Long.parseLong(open.get(0).getStartTime());
        long end = visit.get("end_time").getAsLong();
        assertTrue(end >= start && end <= System.currentTimeMillis() / 1000);
        assertEquals("Android", visit.get("device").getAsString());
        assertEquals(Build.MODEL, visit.get("device_name").getAsString());
    }

    @Test
    public void aSessionOpenedWhileThePostIsOnItsWayIsKeptAndPostedNext() throws Exception {
        loggedIn("sales", "123456");
        LoginActivity login = launch();
        ClassifyActivity home = follow(login, ClassifyActivity.class);
        controller(login).pause().stop().destroy();
        ShareHelper sh = new ShareHelper(home);
        controller(home).pause().stop();
        // Restarting right after the stop opens a new session while the first post may still be
        // under way.
        controller(home).restart().resume();
        // Afterwards only the new open entry may remain, with no endTime written, while the first
        // session is the single visit.
        await(() -> server.visits().size() == 1 && !sh.getStringParam("uptime").contains("endTime"));

        controller(home).pause().stop();
        await(() -> sh.getStringParam("uptime").isEmpty() && server.visits().size() == 2);
        JsonObject first = server.visits().get(0), second = server.visits().get(1);
        // The second session cannot start before the first one ended.
        assertTrue(second.get("start_time").getAsLong() >= first.get("end_time").getAsLong());
    }

    @Test
    public void movingBetweenScreensKeepsOneSessionAndTimesWaitWhenNoHomeScreenPostsThem() {
        // With no loggedIn call, the session times are kept but the test expects no posting.
        LoginActivity login = launch();
        login.findViewById(R.id.tv_to_user_agreement).performClick();
        AgreementActivity page = follow(login, AgreementActivity.class);
        // The agreement page is still showing, so stopping the login screen keeps one open entry.
        controller(login).pause().stop();
        ShareHelper sh = new ShareHelper(login);
        assertEquals(1, times(sh).size());
        assertNull(times(sh).get(0).getEndTime());

        // Stopping the last screen closes the entry, and with no home screen to post it, it stays
        // stored while the restart appends a second open entry.
        controller(page).pause().stop();
        controller(page).restart().resume();
        List<TimeBean.DataBean> times = times(sh);
        assertEquals(2, times.size());
        assertNotNull(times.get(0).getEndTime());
        assertNull(times.get(1).getEndTime());
    }
}
