/*
 * Checks that the catalogue can be browsed from the LitePal cache once the network is cut. Each
 * test first fills the cache while the stub server answers, either by downloading one brand from
 * the brand page or by running the settings page's offline update. It then calls goOffline, which
 * both reports connectivity as down and points Constant.localhost at a dead port, so any request
 * the app still makes fails. tap and item find list rows by their text and follow the activity a
 * tap starts, and browseLensSeries drives the shared path from home to a series' picture pages.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.norlenia.pricebook.ui.activity.BrandActivity;
import com.norlenia.pricebook.ui.activity.ClassifyActivity;
import com.norlenia.pricebook.ui.activity.MainActivity;
import com.norlenia.pricebook.ui.activity.SeriesActivity;
import com.norlenia.pricebook.ui.fragment.ImageVpFragment;
import java.util.ArrayList;
import com.norlenia.pricebook.brand.SeriesListBean;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OfflineTest extends ServerTest {

    /** Reports the network as down and points the app at a port where nothing answers. */
    static void goOffline() {
        // The Robolectric shadow lets the test replace the active network with a wifi entry in the
        // DISCONNECTED state, so the app's connectivity checks see no network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Nothing listens on port 1, so requests still sent fail instead of reaching the stub
        // server. The stub server keeps running until ServerTest's @After stops it.
        Constant.localhost = "http://127.0.0.1:1/";
    }

    /** Taps the list item showing this text (its image for a series card) and opens the screen it starts. */
    static Activity tap(Activity from, String text, Class<? extends Activity> expected) {
        // Lists fill after asynchronous loads, so the row is awaited first. It is then looked up
        // again because the lambda's result is not kept.
        await(() -> item(from.getWindow().getDecorView(), text) != null);
        View item = item(from.getWindow().getDecorView(), text);
        // Series cards react on their img_category image; rows without that view take the click on
        // the row itself.
        View image = item.findViewById(R.id.img_category);
        (image != null ? image : item).performClick();
        // getNextStartedActivity consumes the recorded intent, and Robolectric does not create
        // that activity itself. It is built from the intent and run through setup on the return
        // line.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The RecyclerView item below root that shows this text, or null. */
    static View item(View root, String text) {
        // Only an exact text match counts. The climb then stops at the direct child of a
        // RecyclerView, which is the item view, so callers ask only for texts that lie inside
        // RecyclerView rows.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        // This is a depth-first search in child order, so the first match wins. Unlike texts(), it
        // does not skip hidden views.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = item(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** From home, the lens brand 明视, its series and the pictures of its first series, all from the cache. */
    static MainActivity browseLensSeries(Activity home) {
        Activity lenses = tap(home, "镜片", BrandActivity.class);
        Activity series = tap(lenses, "明视", SeriesActivity.class);
        // The brand's other series must also be listed before a series is opened.
        assertTrue(texts(series).contains("明视 防蓝光"));
        FragmentActivity pictures = (FragmentActivity) tap(series, "明视 非球面", MainActivity.class);
        // The picture page is added after the activity starts, so the test waits for an
        // ImageVpFragment. The loop below keeps the "piclist" argument of the last one it finds.
        await(() -> pictures.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ImageVpFragment));
        ArrayList<String> shown = null;
        for (Fragment f : pictures.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageVpFragment) shown = f.requireArguments().getStringArrayList("piclist");
        }
        // Two picture URLs here come from the cache, because goOffline has already run in both
        // callers.
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).endsWith(".png"));
        return (MainActivity) pictures;
    }

    @Test
    public void aDownloadedBrandBrowsesWithoutNetwork() throws Exception {
        loggedIn("sales", "123456");
        Activity centre = UserCentreTest.openFromAvatar();
        View page = BrandManageTest.openBrandPage((com.norlenia.pricebook.ui.activity.UserInfoActivity) centre);
        RecyclerView categories = page.findViewById(R.id.rv_category);
        // RecyclerView binds only the rows it lays out. Scrolling to position 3 first lets item()
        // find that category.
        categories.scrollToPosition(3);
        await(() -> item(categories, "镜片") != null);
        item(categories, "镜片").performClick();
        await(() -> BrandManageTest.cell(page, "明视") != null);
        BrandManageTest.cell(page, "明视").findViewById(R.id.iv_xiazai).performClick();
        // Eight stored series rows for brand 31 mark the download as finished. The network is only
        // cut after this point.
        await(() -> LitePal.where("brandid=?", "31").find(SeriesListBean.class).size() == 8);
        goOffline();

        Activity home = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        Activity lenses = tap(home, "镜片", BrandActivity.class);
        // Only the one downloaded brand is listed under the category.
        assertEquals(java.util.Arrays.asList("明视"), texts(lenses.findViewById(R.id.vp_brand)));
        // Browsing starts again from the same home activity. The lenses activity opened above is
        // not reused.
        MainActivity main = browseLensSeries(home);

        // The drawer's next series shows its own cached pictures, none of the first one's.
        main.findViewById(R.id.iv_filter).performClick();
        RecyclerView series = main.findViewById(R.id.rv_eyeglass_series);
        await(() -> series.findViewHolderForAdapterPosition(1) != null);
        // The drawer's second series item is tapped.
        series.findViewHolderForAdapterPosition(1).itemView.performClick(); // the cache is read at once
        // The first fragment's arguments hold the pictures of the newly chosen series.
        ArrayList<String> shown = main.getFragmentList().get(0).requireArguments().getStringArrayList("piclist");
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).endsWith("series102_h1.png"));
    }

    @Test
    public void afterOfflineUpdateTheCatalogueBrowsesWithoutNetwork() throws Exception {
        loggedIn("sales", "123456");
        Activity centre = UserCentreTest.openFromAvatar();
        // The first update runs online and fills the cache. The second runs offline, and the
        // browsing below shows that it leaves the cached catalogue usable.
        SettingsTest.updateOffline(centre);
        goOffline();
        SettingsTest.updateOffline(centre);

        Activity home = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        Activity frames = tap(home, "镜架", BrandActivity.class);
        assertTrue(texts(frames).containsAll(java.util.Arrays.asList("北辰", "诺丁")));
        browseLensSeries(home);
    }
}
