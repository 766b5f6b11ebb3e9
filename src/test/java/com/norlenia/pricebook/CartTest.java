/*
 * Drives the cart flows through Robolectric against the test server at server.baseUrl(): adding
 * from a goods card's attribute dialog, filling the lens prescription form, and ticking, counting,
 * deleting and uploading lines on the cart page. Each test logs in first and then checks both the
 * screen and the server. The server side is read with cartLines, which calls api with the session
 * token that the app stored in shared preferences. add seeds lines the same way, so a cart page
 * opens on a known server state. Helpers find rows by adapter position and popups by the newest
 * window root, and they wait out the plain loading dialog before reading what a pick loaded.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.norlenia.pricebook.ui.activity.GoodsActivity;
import com.norlenia.pricebook.ui.activity.GoodsDetailActivity;
import com.norlenia.pricebook.ui.activity.UserInfoActivity;
import com.norlenia.pricebook.ui.fragment.CartFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Adding to the cart through AttrDialog, and the cart page of UserInfoActivity. */
public class CartTest extends ServerTest {

    /**
     * Opens the attribute dialog of the first card for category 1 and brand 1, picks size 54 on
     * the first spec row and presses add once, which brings the quantity to 2, then confirms. The
     * page badge and the server's first line must both show 2, and the line's attributes must
     * match the picked values.
     */
    @Test
    public void goodsCardCartIconAddsPickedSpecAndQuantity() throws Exception {
        loggedIn("sales", "123456");
        GoodsActivity goods = goodsList(1, 1);
        Dialog dialog = openAttrDialog(goods);
        RecyclerView specs = dialog.findViewById(R.id.rv_common_attr);
        // Waits until both spec rows are bound before reading texts, so the dialog may still be
        // filling when it first shows.
        await(() -> specs.getAdapter().getItemCount() == 2);
        List<String> shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("经典板材 A1 黑色", "尺寸", "52", "54", "配件", "标准镜盒")));

        // Picking 54 rather than the first option 52 lets the server line show that the clicked
        // option was sent.
        tag(row(specs, 0), "54").performClick();
        dialog.findViewById(R.id.iv_add).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();
        awaitToast("加入购物车成功");
        assertFalse(dialog.isShowing());
        assertEquals("2", ((TextView) goods.findViewById(R.id.tv_cart_num)).getText().toString());
        JSONObject line = cartLines().getJSONObject(0);
        assertEquals(1001, line.getInt("goods_id"));
        assertEquals(2, line.getInt("goods_number"));
        // The attribute array keeps the spec rows' order, and each entry is the row title, a space
        // and the picked value.
        assertEquals("[\"尺寸 54\",\"配件 标准镜盒\"]", line.getJSONObject("attr").getJSONArray("goods_attr").toString());
    }

    /**
     * The first card for category 3 and brand 18 opens a four-row prescription form: sphere at
     * position 0, cylinder at 1, axis at 2 and a tag row at 3. Each row has a right-eye and a
     * left-eye cell. The test checks three things: cylinder is refused before sphere, a
     * half-filled left eye blocks the add and saves nothing, and once both eyes are complete the
     * server holds one line per eye.
     */
    @Test
    public void lensFormSendsFilledEyesOnlyAndStopsOnAHalfFilledEye() throws Exception {
        loggedIn("sales", "123456");
        GoodsActivity goods = goodsList(3, 18);
        Dialog dialog = openAttrDialog(goods);
        RecyclerView form = dialog.findViewById(R.id.rv_spec_attr);
        await(() -> form.getAdapter().getItemCount() == 4);

        eye(form, 1, true).performClick(); // cylinder before sphere
        awaitToast("请先选择球镜");
        pick(form, 0, true, "-1.00");
        // Once a sphere is chosen, the right cylinder popup offers four values, starting at 0.00
        // and stepping down by 0.50. tagsOf opens that popup, reads it and closes it again.
        assertEquals(List.of("0.00", "-0.50", "-1.00", "-1.50"), tagsOf(form, 1, true));
        pick(form, 1, true, "-0.50");
        axis(form, true, "90");
        pick(form, 3, true, "绿膜");
        eye(form, 0, false).performClick(); // left eye only in part
        // Clicking the tag directly skips pick's settle, so the next line reads the left cylinder
        // list while its load is still pending.
        tag(topWindow(), "-2.00").performClick();
        assertEquals(List.of(), tagsOf(form, 1, false)); // its cylinders are still on their way
        settle();
        // The left eye has only a sphere here, so confirming must show the incomplete-form toast,
        // keep the dialog open and leave the server cart empty.
        dialog.findViewById(R.id.btn_sure).performClick();
        awaitToast("请填写完整信息！");
        assertTrue(dialog.isShowing());
        assertEquals(0, cartLines().length());

        // Giving the left eye its cylinder, axis and row-3 value completes the form.
        pick(form, 1, false, "-1.00");
        axis(form, false, "180");
        pick(form, 3, false, "蓝膜");
        dialog.findViewById(R.id.btn_sure).performClick();
        awaitToast("加入购物车成功");
        assertFalse(dialog.isShowing());
        assertEquals("1", ((TextView) goods.findViewById(R.id.tv_cart_num)).getText().toString());
        JSONArray lines = cartLines();
        // The right eye's line comes first, with its four row values in row order followed by an
        // eye marker.
        assertEquals("[\"球镜 -1.00\",\"柱镜 -0.50\",\"轴位 90\",\"膜层 绿膜\",\"右眼\"]",
                lines.getJSONObject(0).getJSONObject("attr").getJSONArray("goods_attr").toString());
        assertEquals("[\"球镜 -2.00\",\"柱镜 -1.00\",\"轴位 180\",\"膜层 蓝膜\",\"左眼\"]",
                lines.getJSONObject(1).getJSONObject("attr").getJSONArray("goods_attr").toString());
    }

    /**
     * Seeds goods 1001 with quantity 2 and goods 1004 with quantity 3, then opens UserInfoActivity
     * with index 2, which lands on the cart page. Ticks, quantity changes, swipe deletes and
     * uploads are each checked on screen and on the server.
     */
    @Test
    public void cartPageListsTicksCountsDeletesAndUploadsLines() throws Exception {
        loggedIn("sales", "123456");
        // The spec string goes into the request's spe array unchanged.
        add(1001, "100101,100111", 2);
        add(1004, "100402,100411", 3);
        View page = cartPage(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("index", 2));
        RecyclerView list = page.findViewById(R.id.sm_rv_cart_good);
        // Polls on the second row as well, because row returns null until that position has a
        // bound view holder.
        await(() -> list.getAdapter().getItemCount() == 2 && row(list, 1) != null);
        // The row text joins the attribute entries with two spaces. The total is 5 because 2 + 3 =
        // 5.
        assertTrue(texts(page).containsAll(List.of("经典板材 A1 黑色", "尺寸 52  配件 标准镜盒", "¥399.00", "2", "共5件宝贝")));
        CheckBox all = page.findViewById(R.id.cb_all_goods);
        // Both seeded lines come back ticked, so the select-all box starts checked.
        assertTrue(all.isChecked());

        row(list, 1).findViewById(R.id.cb_good).performClick(); // untick the second line
        await(() -> !all.isChecked());
        // The untick reaches the server straight away, and the second line's is_selected becomes
        // 0.
        assertEquals(0, cartLines().getJSONObject(1).getInt("is_selected"));
        row(list, 0).findViewById(R.id.iv_add).performClick();
        // The total goes to 6, which is the first line's new 3 plus the unticked line's 3, so the
        // count includes unticked lines.
        await(() -> texts(page).contains("共6件宝贝"));
        assertEquals(3, cartLines().getJSONObject(0).getInt("goods_number"));

        // The swipe reveals the row's second child, the delete button, which stays hidden until
        // then.
        swipeLeft((ViewGroup) row(list, 1));
        View delete = ((ViewGroup) row(list, 1)).getChildAt(1);
        assertTrue(delete.isShown());
        delete.performClick();
        awaitToast("删除成功！");
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting the quantity-3 line leaves only the first line's 3.
        assertTrue(texts(page).contains("共3件宝贝"));
        assertEquals(1, cartLines().length());

        // A successful upload empties both the list and the server cart.
        page.findViewById(R.id.tv_upload).performClick();
        awaitToast("上传成功");
        await(() -> list.getAdapter().getItemCount() == 0 && texts(page).contains("共0件宝贝"));
        assertEquals(0, cartLines().length());
    }

    /**
     * Seeds three lines and deletes rows 0 and 1 back to back, without waiting for either answer.
     * Row 1 is looked up before the first delete is handled, so it is still goods 1004. Each
     * delete must remove the line it started on, which leaves 1012 and a total of 4, its own
     * quantity.
     */
    @Test
    public void twoSwipeDeletesBeforeTheAnswersEachRemoveTheirOwnLine() throws Exception {
        loggedIn("sales", "123456");
        add(1001, "100101,100111", 2);
        add(1004, "100402,100411", 3);
        add(1012, "101201,101211", 4);
        View page = cartPage(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("index", 2));
        RecyclerView list = page.findViewById(R.id.sm_rv_cart_good);
        await(() -> list.getAdapter().getItemCount() == 3 && row(list, 2) != null);
        for (int i = 0; i < 2; i++) {
            swipeLeft((ViewGroup) row(list, i));
            ((ViewGroup) row(list, i)).getChildAt(1).performClick();
        }
        await(() -> list.getAdapter().getItemCount() == 1 && texts(page).contains("共4件宝贝"));
        assertTrue(texts(row(list, 0)).contains("复古圆框 R5"));
        assertEquals(1012, cartLines().getJSONObject(0).getInt("goods_id"));
    }

    /**
     * A guest with one line of quantity 1 opens the user page at index 2 and starts on the cart
     * fragment. The test then moves between tabs, deselects all and tries an empty upload,
     * refreshes to pick up a line added on the server, selects all, opens a goods detail from a
     * row, and finally refreshes against an unreachable server.
     */
    @Test
    public void guestCartTabSelectAllRefreshAndEmptyUpload() throws Exception {
        loggedIn("guest", "guest123");
        add(1001, "100101,100111", 1);
        UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("index", 2)).setup().get();
        ViewPager pager = ui.findViewById(R.id.ns_vp);
        assertTrue(shownPage(pager) instanceof CartFragment);
        ui.findViewById(R.id.rl_user).performClick();
        assertEquals(0, pager.getCurrentItem());
        ui.findViewById(R.id.tv_cart).performClick(); // auth 0: no brand page, the cart is page 1
        CartFragment cart = (CartFragment) shownPage(pager);
        View page = cart.requireView();
        RecyclerView list = page.findViewById(R.id.sm_rv_cart_good);
        await(() -> list.getAdapter().getItemCount() == 1);

        CheckBox all = page.findViewById(R.id.cb_all_goods);
        all.performClick(); // deselect all
        await(() -> !((CheckBox) row(list, 0).findViewById(R.id.cb_good)).isChecked());
        page.findViewById(R.id.tv_upload).performClick();
        // With nothing ticked, the upload stops at a warning toast and the server line stays.
        awaitToast("您还未选中要上传的商品！");
        assertEquals(1, cartLines().length());

        // The line is added on the server only, so the list sees it only after the pull refresh,
        // and the total becomes 1 + 4 = 5.
        add(1012, "101201,101211", 4);
        ((SmartRefreshLayout) page.findViewById(R.id.srl_cart_goods)).autoRefresh();
        await(() -> list.getAdapter().getItemCount() == 2 && texts(page).contains("共5件宝贝"));
        all.performClick(); // select all
        await(() -> ((CheckBox) row(list, 0).findViewById(R.id.cb_good)).isChecked());
        // Select-all is written to the server for every line.
        assertEquals(1, cartLines().getJSONObject(0).getInt("is_selected"));
        assertEquals(1, cartLines().getJSONObject(1).getInt("is_selected"));

        // Tapping the logo of row 1 starts GoodsDetailActivity with good_id 1012, and building
        // that intent must show that goods' name.
        row(list, 1).findViewById(R.id.iv_good_logo).performClick();
        Intent detail = shadowOf(ui).getNextStartedActivity();
        assertEquals(1012, detail.getIntExtra("good_id", -1));
        GoodsDetailActivity shown = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
        await(() -> texts(shown).contains("复古圆框 R5"));

        // A refresh that cannot reach the server still ends.
        Constant.localhost = "http://127.0.0.1:1/";
        // Nothing listens on loopback port 1, so the refresh request fails with a refused
        // connection.
        SmartRefreshLayout srl = page.findViewById(R.id.srl_cart_goods);
        // The assertion requires that this call really starts a refresh.
        assertTrue(srl.autoRefresh());
        awaitToast("Connection refused");
        // Each poll goes through later, so 100 ms of main-looper time passes before the state is
        // read.
        await(() -> later(srl) == RefreshState.None);
    }

    /**
     * Advances the main looper clock by 100 ms and then reads the layout state, so time-driven
     * transitions can finish between polls.
     */
    private static RefreshState later(SmartRefreshLayout srl) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return srl.getState();
    }

    /**
     * Opens GoodsActivity with the category in id and the brand in bid, and returns once the first
     * card is bound so openAttrDialog can click it.
     */
    private GoodsActivity goodsList(int cat, int brand) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class)
                .putExtra("id", cat).putExtra("bid", brand); // as BrandActivity opens it
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        RecyclerView cards = goods.findViewById(R.id.rv_goods);
        await(() -> row(cards, 0) != null);
        return goods;
    }

    /**
     * Clicks the cart icon of the first card and takes the newest dialog Robolectric recorded as
     * the attribute dialog.
     */
    private static Dialog openAttrDialog(GoodsActivity goods) {
        row(goods.findViewById(R.id.rv_goods), 0).findViewById(R.id.iv_to_cart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Builds UserInfoActivity from the intent and returns the view of the pager's current
     * fragment. The cast fails if that page is not the cart.
     */
    private View cartPage(Intent intent) {
        UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        ViewPager pager = ui.findViewById(R.id.ns_vp);
        return ((CartFragment) shownPage(pager)).requireView();
    }

    private static Fragment shownPage(ViewPager pager) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /**
     * Returns null for a position with no bound view holder, for example one not laid out yet, and
     * callers poll on that.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Looks in the attribute row's tag layout first and falls back to the popup's tag layout. It
     * returns the first child whose texts contain the value, or fails with the texts it found.
     */
    private static View tag(View parent, String text) {
        ViewGroup tags = (ViewGroup) parent.findViewById(R.id.tfl_common_param);
        if (tags == null) {
            tags = parent.findViewById(R.id.tfl_dialog_attr);
        }
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (texts(tags.getChildAt(i)).contains(text)) {
                return tags.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(tags));
    }

    private static View eye(RecyclerView form, int position, boolean right) {
        return row(form, position).findViewById(right ? R.id.ll_right : R.id.ll_left);
    }

    /** Picks a value in the prescription form's tag popup and waits for what it loads. */
    private static void pick(RecyclerView form, int position, boolean right, String value) {
        eye(form, position, right).performClick();
        tag(topWindow(), value).performClick();
        settle();
        // After the pick, the eye cell itself must show the chosen value.
        assertTrue(texts(eye(form, position, right)).contains(value));
    }

    /**
     * Closes the popup with its close button after reading it, so the next popup becomes the
     * newest window.
     */
    private static List<String> tagsOf(RecyclerView form, int position, boolean right) {
        eye(form, position, right).performClick();
        View window = topWindow();
        List<String> out = texts(window.findViewById(R.id.tfl_dialog_attr));
        window.findViewById(R.id.iv_close).performClick();
        return out;
    }

    /**
     * Position 2 opens an input popup rather than tags. The value is typed, confirmed, and then
     * any loading it starts is waited out.
     */
    private static void axis(RecyclerView form, boolean right, String value) {
        eye(form, 2, right).performClick();
        View window = topWindow();
        ((EditText) window.findViewById(R.id.et_axial)).setText(value);
        window.findViewById(R.id.btn_sure).performClick();
        settle();
    }

    /** The root view of the newest window (the popup shown over the dialog). */
    private static View topWindow() {
        // The root list is a private field of the platform class and is read by reflection. Its
        // last entry is taken as the newest window.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return views.get(views.size() - 1);
    }

    /** Waits until no loading dialog (a plain Dialog) shows. */
    private static void settle() {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing plain Dialog counts as loading. A subclass, such as the attribute
            // dialog, never blocks.
            return d.getClass() != Dialog.class || !d.isShowing();
        });
    }

    private static void swipeLeft(ViewGroup row) {
        // All events share down time t. The drag starts 10 px inside the right edge at mid height
        // and makes ten moves of 40 px, 10 ms apart, then lifts 400 px left of the start at t +
        // 120. For a 1000 px row, x goes from 990 to 590.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
    }

    /**
     * Posts one spec string and one quantity for the goods. A status of 1 counts as success, and a
     * failed assertion prints the whole answer.
     */
    private void add(int goodsId, String spe, int qty) throws Exception {
        JSONObject answer = api("goods/add_to_cart_spec", "{\"id\":" + goodsId + ",\"type\":\"goods\",\"goods\":{\"spe\":[\""
                + spe + "\"],\"member\":[" + qty + "]}}");
        assertEquals(answer.toString(), 1, answer.getInt("status"));
    }

    /**
     * Reads the server's cart lines from data.list in the same session as the app.
     */
    private JSONArray cartLines() throws Exception {
        return api("cart/get_flow_goods", "{}").getJSONObject("data").getJSONArray("list");
    }

    /**
     * Sends a JSON POST carrying the stored login token in the token header, so it acts as the
     * logged-in user. The \A delimiter makes Scanner return the whole body as one token.
     * HttpURLConnection throws on an error status instead of returning a body.
     */
    private JSONObject api(String route, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + route).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("token", new ShareHelper(RuntimeEnvironment.getApplication()).getStringParam("token"));
        http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
