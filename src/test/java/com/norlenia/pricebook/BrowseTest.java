/*
 * Drives the browsing screens (brands, series, goods list, goods detail and search) against the
 * test server as user sales, logging in before each test. Each test builds its screen straight
 * from an Intent that carries the extras its caller would pass. It then acts through clicks,
 * filter-drawer picks and keywords submitted with Enter, and waits until the lists match what the
 * server serves. Search screens are started for a result, which the tests carry back by hand. The
 * private helpers wait with a readable failure, advance the looper and draw a frame so animations
 * settle, find views by their shown text, and change server state directly with the stored session
 * token.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.norlenia.pricebook.ui.activity.BrandActivity;
import com.norlenia.pricebook.ui.activity.GoodsActivity;
import com.norlenia.pricebook.ui.activity.GoodsDetailActivity;
import com.norlenia.pricebook.ui.activity.MainActivity;
import com.norlenia.pricebook.ui.activity.SearchActivity;
import com.norlenia.pricebook.ui.activity.SeriesActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Brands, series, goods list, goods detail and the search screen. */
public class BrowseTest extends ServerTest {

    @Before
    public void login() throws Exception {
        // Every test needs a stored session token; the goods test reads it and swaps it out.
        loggedIn("sales", "123456");
    }

    @Test
    public void brandsPageFilterSearchRefreshAndOpenGoods() throws Exception {
        // ClassifyActivity opens the brands with the tapped category's cat_id.
        BrandActivity brands = open(BrandActivity.class, new Intent().putExtra("cat_id", 1));
        ViewPager vp = brands.findViewById(R.id.vp_brand);
        // Brands arrive asynchronously from the server, so the count is awaited before any names
        // are read.
        awaitEq(14, () -> texts(vp).size());
        assertEquals(Arrays.asList("北辰", "青木", "海岸线", "远山", "白桦", "星河", "晨光", "松石", "云杉", "银杏", "朗格", "维拉"),
                texts(vp).subList(0, 12));
        // Fourteen brands need two pager pages, and the indicator shows one dot for each.
        assertEquals(2, vp.getAdapter().getCount());
        ViewGroup dots = brands.findViewById(R.id.bottom_circle_layout);
        assertTrue(dots.isShown());
        assertEquals(2, dots.getChildCount());

        // Filter drawer: the server's groups; 高端 and 商务 narrow to brands tagged 13 and 21.
        click(brands, R.id.iv_filter);
        ExpandableListView groups = brands.findViewById(R.id.exlv_brand_filter);
        // The drawer's groups also come from the server, so their count is awaited before picking.
        awaitEq(2, () -> groups.getExpandableListAdapter().getGroupCount());
        pick(groups, 0, 2);
        awaitEq(Arrays.asList("云杉", "朗格", "维拉", "诺丁"), () -> texts(vp));
        // Picks in different groups combine, so the four results narrow to the two that match
        // both.
        pick(groups, 1, 0);
        awaitEq(Arrays.asList("朗格", "诺丁"), () -> texts(vp));
        // The indicator is hidden for the two-brand result, unlike for the full list.
        assertFalse(dots.isShown());
        pick(groups, 1, 0); // a second tap clears that group's pick
        // Only that group's pick is dropped, so the first group's four results return.
        awaitEq(4, () -> texts(vp).size());
        // The all-types entry clears every pick at once, restoring all fourteen.
        click(brands, R.id.tv_all_type);
        awaitEq(14, () -> texts(vp).size());

        // Typed keyword.
        enter(brands.findViewById(R.id.et_search), "诺");
        awaitEq(Arrays.asList("诺丁"), () -> texts(vp));
        enter(brands.findViewById(R.id.et_search), "无此品牌");
        // A keyword with no match shows a toast and leaves the pager with no pages at all.
        awaitToast("暂无品牌！");
        awaitEq(0, () -> vp.getAdapter().getCount());
        // Submitting an empty keyword brings the full list back.
        enter(brands.findViewById(R.id.et_search), "");
        awaitEq(14, () -> texts(vp).size());

        // Refresh reloads from the server: a brand taken off the shelf disappears.
        post("Cart/open_brand?cid=1&state=1&bid=14");
        // The post above changed brand 14 of category 1 on the server directly, so only this
        // reload can bring the count down to 13.
        click(brands, R.id.iv_refresh);
        awaitEq(13, () -> texts(vp).size());

        ((View) find(vp, "维拉").getParent()).performClick();
        // In category 1 a tapped brand opens the goods list, passing the category as id and the
        // brand's id, 12, as bid.
        Intent next = shadowOf(brands).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", -1));
        assertEquals(12, next.getIntExtra("bid", -1));
    }

    @Test
    public void lensBrandsFilterByOriginAndOpenSeries() {
        BrandActivity brands = open(BrandActivity.class, new Intent().putExtra("cat_id", 6));
        ViewPager vp = brands.findViewById(R.id.vp_brand);
        // Category 6 lists three brands and offers a single filter group.
        awaitEq(Arrays.asList("明视", "澄光", "蔚蓝视界"), () -> texts(vp));
        ExpandableListView groups = brands.findViewById(R.id.exlv_brand_filter);
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        // Child 1 of that group keeps only the third brand and child 0 keeps the other two;
        // picking child 0 again un-picks it.
        pick(groups, 0, 1);
        awaitEq(Arrays.asList("蔚蓝视界"), () -> texts(vp));
        click(brands, R.id.tv_all_type);
        awaitEq(3, () -> texts(vp).size());
        pick(groups, 0, 0);
        awaitEq(Arrays.asList("明视", "澄光"), () -> texts(vp));
        pick(groups, 0, 0); // un-picked: all brands again
        awaitEq(3, () -> texts(vp).size());

        ((View) find(vp, "明视").getParent()).performClick();
        // In this category a tapped brand opens its series rather than its goods, with bid 31.
        Intent next = shadowOf(brands).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(31, next.getIntExtra("bid", -1));
    }

    @Test
    public void seriesPageSearchAndOpenPictures() {
        // BrandActivity opens a lens brand's series with id 6 and bid.
        SeriesActivity series = open(SeriesActivity.class, new Intent().putExtra("id", 6).putExtra("bid", 31));
        ViewPager vp = series.findViewById(R.id.vp_series);
        // Eight series need two pages, again with one dot per page.
        awaitEq(8, () -> texts(vp).size());
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) series.findViewById(R.id.bottom_circle_layout)).getChildCount());

        ((ViewGroup) find(vp, "明视 驾驶").getParent()).getChildAt(0).performClick();
        // Tapping the picture beside the label starts MainActivity with position 4, series id 105
        // and all eight series as a parcelable list.
        Intent next = shadowOf(series).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("position", -1));
        assertEquals(105, next.getIntExtra("sid", -1));
        assertEquals(8, next.getParcelableArrayListExtra("seriesList").size());

        enter(series.findViewById(R.id.et_search), "儿童");
        // A keyword narrows the list to one series and hides the page indicator.
        awaitEq(Arrays.asList("明视 儿童"), () -> texts(vp));
        assertFalse(series.findViewById(R.id.bottom_circle_layout).isShown());
    }

    @Test
    public void goodsPagesFilterSearchQrAndOpenDetail() {
        // BrandActivity opens a brand's goods with the category as id and the brand as bid.
        GoodsActivity goods = open(GoodsActivity.class, new Intent().putExtra("id", 1).putExtra("bid", 1));
        RecyclerView rv = goods.findViewById(R.id.rv_goods);
        SmartRefreshLayout srl = goods.findViewById(R.id.srl_goods);
        awaitEq(9, () -> rv.getAdapter().getItemCount());
        // A load-more the server refuses (an expired session) leaves the next one on page 2.
        ShareHelper sh = new ShareHelper(RuntimeEnvironment.getApplication());
        // The token is swapped for a bad one so that the load-more request is refused, then
        // restored.
        String token = sh.getStringParam("token");
        sh.putStringParam("token", "expired");
        assertTrue(srl.autoLoadMore());
        awaitToast("登录已失效，请重新登录");
        sh.putStringParam("token", token);
        // Each awaitEq round idles 100 ms before calling autoLoadMore again, so a new load-more
        // starts once the failed one has settled; it must fetch page 2, taking the list from 9 to
        // 12.
        awaitEq(true, () -> animated(rv, srl::autoLoadMore));
        awaitEq(12, () -> animated(rv, () -> rv.getAdapter().getItemCount()));
        // With only three goods on page 2 the list counts as finished, so a further load-more does
        // not start.
        assertFalse("a short page ends loading more", srl.autoLoadMore());
        // A refresh goes back to page 1 with 9 goods and allows loading more again, which once
        // more reaches 12.
        assertTrue(srl.autoRefresh());
        awaitEq(9, () -> animated(rv, () -> rv.getAdapter().getItemCount()));
        assertTrue(srl.autoLoadMore());
        awaitEq(12, () -> animated(rv, () -> rv.getAdapter().getItemCount()));

        // Filter drawer: 材质 板材 gives 6 goods, with 框型 全框 3; 全部 gives the first page again.
        ExpandableListView groups = goods.findViewById(R.id.exlv_goods_filter);
        awaitEq(2, () -> groups.getExpandableListAdapter().getGroupCount());
        pick(groups, 0, 0);
        awaitEq(6, () -> rv.getAdapter().getItemCount());
        pick(groups, 1, 0);
        awaitEq(3, () -> rv.getAdapter().getItemCount());
        click(goods, R.id.tv_all_type);
        awaitEq(9, () -> rv.getAdapter().getItemCount());
        // Resetting the filter also resets paging, so a further page loads as it did from the
        // start.
        assertTrue("a new first page loads more again", srl.autoLoadMore());
        awaitEq(12, () -> animated(rv, () -> rv.getAdapter().getItemCount()));

        enter(goods.findViewById(R.id.et_search), "钛");
        // The row used below is the parent of one name label in the two results.
        awaitEq(2, () -> rv.getAdapter().getItemCount());
        View row = (View) find(rv, "钛合金商务 T3 灰色").getParent();

        row.findViewById(R.id.iv_show_qrcode).performClick();
        // The code is shown in a PopupWindow, taken as the application's latest one.
        PopupWindow qr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(qr.isShowing());
        assertTrue(qr.getContentView().findViewById(R.id.iv_qrcode) != null);
        qr.dismiss(); // as a touch outside it does
        row.findViewById(R.id.iv_show_qrcode).performClick();
        // A second tap after the dismissal shows the code again.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        row.performClick();
        // Tapping the row opens the detail with good_id 1008 and the brand and category it was
        // listed under.
        Intent next = shadowOf(goods).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1008, next.getIntExtra("good_id", -1));
        assertEquals(1, next.getIntExtra("bid", -1));
        assertEquals(1, next.getIntExtra("cid", -1));
    }

    @Test
    public void goodsDrawerBackClosesTheDrawerAndEmptyListSaysSo() {
        GoodsActivity goods = open(GoodsActivity.class, new Intent().putExtra("id", 1).putExtra("bid", 1));
        DrawerLayout drawer = goods.findViewById(R.id.dl_goods);
        View filter = goods.findViewById(R.id.ll_filter);
        click(goods, R.id.iv_filter);
        // The drawer opens with an animation, so the check repeats through animated until it
        // reports open.
        awaitEq(true, () -> animated(drawer, () -> drawer.isDrawerOpen(filter)));
        click(goods, R.id.iv_drawer_back);
        // Closing also checks isDrawerVisible, because a drawer still sliding shut is visible
        // though no longer open.
        awaitEq(false, () -> animated(drawer, () -> drawer.isDrawerOpen(filter) || drawer.isDrawerVisible(filter)));
        click(goods, R.id.iv_filter);
        awaitEq(true, () -> animated(drawer, () -> drawer.isDrawerOpen(filter)));
        assertTrue(filter.isShown());

        enter(goods.findViewById(R.id.et_search), "不存在");
        // A keyword that matches no goods shows a toast and empties the list.
        awaitToast("该品牌下暂无商品");
        assertEquals(0, ((RecyclerView) goods.findViewById(R.id.rv_goods)).getAdapter().getItemCount());
    }

    @Test
    public void goodsDetailShowsGoodsAndSwitchesColour() {
        // GoodsActivity opens the detail with bid, cid and good_id.
        GoodsDetailActivity detail = open(GoodsDetailActivity.class,
                new Intent().putExtra("bid", 1).putExtra("cid", 1).putExtra("good_id", 1001));
        TextView name = detail.findViewById(R.id.tv_good_name);
        // The name arrives asynchronously; the other fields are read only once it has.
        awaitEq("经典板材 A1 黑色", () -> name.getText().toString());
        assertEquals("399.00", ((TextView) detail.findViewById(R.id.tv_good_price)).getText().toString());
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.vp_good_img)).getAdapter().getCount());
        // Three images make three pager pages and three dots.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.bottom_circle_layout)).getChildCount());
        // Type 7: the three eyeglass rows instead of the grid.
        assertTrue(detail.findViewById(R.id.ll_eyeglass_param).isShown());
        assertTrue(detail.findViewById(R.id.ll_mirror_bracket_param).isShown());
        assertTrue(detail.findViewById(R.id.ll_fit_people).isShown());
        assertFalse(detail.findViewById(R.id.rv_good_params).isShown());
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rv_eyeglass_param)).getAdapter().getItemCount());

        TextView toggle = detail.findViewById(R.id.tv_show_pic);
        // Each tap shows or hides the detail web view and flips the toggle's own label.
        toggle.performClick();
        assertTrue(detail.findViewById(R.id.wv_detail).isShown());
        assertEquals("隐藏详情页", toggle.getText().toString());
        toggle.performClick();
        assertFalse(detail.findViewById(R.id.wv_detail).isShown());
        assertEquals("查看详情页", toggle.getText().toString());

        click(detail, R.id.ll_sao_code);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertTrue(qr.findViewById(R.id.iv_qrcode) != null);
        qr.findViewById(R.id.iv_dismiss).performClick();
        assertFalse(qr.isShowing());

        RecyclerView colours = detail.findViewById(R.id.rv_good_color);
        // The three colour variants are awaited as child views because one is tapped below.
        awaitEq(3, () -> colours.getChildCount());
        ((ViewGroup) find(colours, "玳瑁").getParent()).getChildAt(0).performClick();
        // Tapping the other colour's picture loads that variant, whose name carries the new
        // colour.
        awaitEq("经典板材 A1 玳瑁", () -> name.getText().toString());
        click(detail, R.id.ll_sao_code);
        // The code dialog is built anew for the variant now shown.
        assertNotSame("a new code for the shown goods", qr, ShadowDialog.getLatestDialog());
    }

    @Test
    public void goodsDetailOfOtherTypesAndUnknownGoods() {
        GoodsDetailActivity detail = open(GoodsDetailActivity.class,
                new Intent().putExtra("bid", 1).putExtra("cid", 1).putExtra("good_id", 1012));
        awaitEq("复古圆框 R5", () -> ((TextView) detail.findViewById(R.id.tv_good_name)).getText().toString());
        // Type 2: the params grid only; no colour variants.
        assertTrue(detail.findViewById(R.id.rv_good_params).isShown());
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rv_good_params)).getAdapter().getItemCount());
        assertFalse(detail.findViewById(R.id.ll_eyeglass_param).isShown());
        assertFalse(detail.findViewById(R.id.ll_fit_people).isShown());
        assertFalse(detail.findViewById(R.id.rv_good_color).isShown());

        // An id the server does not know only produces a toast.
        open(GoodsDetailActivity.class, new Intent().putExtra("bid", 1).putExtra("cid", 1).putExtra("good_id", 999));
        awaitToast("商品不存在");
    }

    @Test
    public void searchShowsHotAndOwnKeywordsAndGoodsListSearchesThePickedOne() {
        GoodsActivity goods = open(GoodsActivity.class, new Intent().putExtra("id", 1).putExtra("bid", 1));
        RecyclerView rv = goods.findViewById(R.id.rv_goods);
        enter(goods.findViewById(R.id.et_search), "钛");
        // The keyword searched here becomes the single entry in the search history.
        awaitEq(2, () -> rv.getAdapter().getItemCount());

        click(goods, R.id.iv_jump_search);
        // The search screen is started for a result, so it is built from the captured intent
        // instead of being followed.
        ShadowActivity.IntentForResult asked = shadowOf(goods).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        awaitEq(Arrays.asList("钛"), () -> texts(search.findViewById(R.id.rv_history_record)));
        assertEquals(Arrays.asList("板材", "钛", "偏光"), texts(search.findViewById(R.id.rv_top_search)));

        ((View) find(search.findViewById(R.id.rv_top_search), "板材").getParent()).performClick();
        // Picking a hot keyword finishes the search screen at once.
        assertTrue(search.isFinishing());
        // Robolectric does not hand results back by itself, so the result is delivered to the
        // goods screen by hand.
        shadowOf(goods).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The goods list takes the picked keyword into its box and searches it, giving 6 goods.
        awaitEq(6, () -> rv.getAdapter().getItemCount());
        assertEquals("板材", ((TextView) goods.findViewById(R.id.et_search)).getText().toString());
    }

    @Test
    public void searchClearsHistoryAndBrandsSearchTheTypedKeyword() throws Exception {
        // A goods-list search made through the server records A1 in this session's history.
        post("Goods/goodslist?id=1&bid=1&page=1&keywords=A1"); // a goods-list search is recorded
        BrandActivity brands = open(BrandActivity.class, new Intent().putExtra("cat_id", 1));
        ViewPager vp = brands.findViewById(R.id.vp_brand);
        awaitEq(14, () -> texts(vp).size());
        click(brands, R.id.iv_jump_search);
        ShadowActivity.IntentForResult asked = shadowOf(brands).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        awaitEq(Arrays.asList("A1"), () -> texts(search.findViewById(R.id.rv_history_record)));
        // Clearing empties the history on the server too: a newly built search screen shows none.
        click(search, R.id.iv_clean_record);
        awaitToast("清除成功");
        awaitEq(0, () -> texts(search.findViewById(R.id.rv_history_record)).size());
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        // The hot list now ends with the keyword searched earlier.
        awaitEq(Arrays.asList("板材", "钛", "偏光", "A1"), () -> texts(again.findViewById(R.id.rv_top_search)));
        assertEquals(0, texts(again.findViewById(R.id.rv_history_record)).size());
        // Entering a keyword in the first search screen, which is still open, finishes it with
        // that keyword as its result.
        enter(search.findViewById(R.id.et_search), "朗");
        assertTrue(search.isFinishing());
        shadowOf(brands).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        awaitEq(Arrays.asList("朗格"), () -> texts(vp));
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> cls, Intent extras) {
        return Robolectric.buildActivity(cls, extras.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static <T> void awaitEq(T want, Supplier<T> got) {
        try {
            // await fails without showing values, so on failure the value is asserted once more to
            // report what was expected and what was last read; the original error is rethrown if
            // the value became equal in the meantime.
            await(() -> want.equals(got.get()));
        } catch (AssertionError e) {
            assertEquals(want, got.get());
            throw e;
        }
    }

    /** Lets animations run on before reading: the clock moves on and a frame is drawn (drawers settle in draw). */
    private static <T> T animated(View root, Supplier<T> read) {
        // Advances the main looper's clock by 100 ms, running posted and delayed work that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drawing the whole window into a 1×1 bitmap gives views that step their animation while
        // drawing a frame to step in.
        root.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return read.get();
    }

    private static void click(Activity a, int id) {
        // performClick returns false when no click listener is set, so a view that ignores clicks
        // fails the test here.
        assertTrue(a.findViewById(id).performClick());
    }

    private static void enter(EditText box, String text) {
        box.setText(text);
        // An empty string followed by Enter is how the tests clear a keyword.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps a child of a filter drawer's list the way the list reports it. */
    private static void pick(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        // Expanding first gives the children flat positions: with group 0 first and expanded, its
        // child 2 sits at flat 3, after the group row and two earlier children.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // With no view given, the click goes through the list's child-click handling, passing the
        // child index as the row id.
        list.performItemClick(null, flat, child);
    }

    private static TextView find(View root, String text) {
        // The search is depth first, so the first matching text in child order wins; null means no
        // view shows that text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Posts to the server with the stored session's token. */
    private void post(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        // The stored session token is sent in a request header named token, and any status other
        // than 200 fails the calling test.
        http.setRequestProperty("token", new ShareHelper(RuntimeEnvironment.getApplication()).getStringParam("token"));
        assertEquals(200, http.getResponseCode());
    }
}
