package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.norlenia.pricebook.ui.activity.UserInfoActivity;
import java.time.Duration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;
import com.norlenia.pricebook.adapter.PicPagerAdapter;
import com.norlenia.pricebook.ui.activity.MainActivity;
import com.norlenia.pricebook.ui.activity.SeriesActivity;
import com.norlenia.pricebook.ui.fragment.EyeglassDetailFragment;
import com.norlenia.pricebook.ui.fragment.ImageVpFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's series pictures and price table, opened as SeriesActivity opens it. */
public class SeriesPagesTest extends ServerTest {

    @Test
    public void seriesOpensWithPicturesPriceTableAndAddToCart() throws Exception {
        loggedIn("sales", "123456");
        MainActivity main = openSeries(0).get();
        await(() -> pictures(main).size() == 2 && texts(main).contains("￥160"));
        // Portrait: the 2 portrait pictures of series 101 on the first page, the price table last.
        assertTrue(pictures(main).get(0).endsWith("series101_s1.png"));
        View detail = detail(main).getView();
        assertEquals("明视 非球面", text(detail, R.id.tv_title_name));
        assertEquals(List.of("1.56 系列", "1.60 系列"), texts(detail.findViewById(R.id.left_list)));
        assertEquals(List.of("现片", "0.00~-4.00", "-4.25~-6.00", "-6.25~-8.00"), texts(detail.findViewById(R.id.goods2_top)));
        assertEquals(List.of("现片", "显示定制片"), List.of(text(detail, R.id.show), text(detail, R.id.tv_eyeglass_type)));
        ViewPager2 vp = main.findViewById(R.id.vp);
        main.findViewById(R.id.rb_detail).performClick();
        assertEquals(1, vp.getCurrentItem());
        main.findViewById(R.id.rb_pic).performClick();
        assertEquals(0, vp.getCurrentItem());

        // The toggle shows the other row set; a child series tap loads its own prices, as type 0.
        detail.findViewById(R.id.tv_eyeglass_type).performClick();
        assertEquals(List.of("定制片", "0.00~-8.00", "-8.25~-12.00"), texts(detail.findViewById(R.id.goods2_top)));
        assertEquals(List.of("定制片", "显示现片"), List.of(text(detail, R.id.show), text(detail, R.id.tv_eyeglass_type)));
        row(detail.findViewById(R.id.left_list), 1).findViewById(R.id.classify_name).performClick();
        await(() -> texts(detail).contains("￥220"));
        assertEquals(List.of("散光", "显示单光"), List.of(text(detail, R.id.show), text(detail, R.id.tv_eyeglass_type)));

        // The first row's cell shows its QR code and offers goods 6001 for the cart.
        priceCells(detail).getChildAt(0).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        View add = qr.findViewById(R.id.add_car_pian);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Dialog spec = ShadowDialog.getLatestDialog();
        await(() -> texts(spec.getWindow().getDecorView()).contains("明视 1.60 非球面定制片"));
    }

    @Test
    public void drawerSwitchesSeriesAndRotationRebuildsPages() throws Exception {
        loggedIn("sales", "123456");
        ActivityController<MainActivity> controller = openSeries(0);
        MainActivity main = controller.get();
        await(() -> pictures(main).size() == 2 && texts(main).contains("￥160"));

        // The orientation button asks for landscape; the rebuilt pages show the 3 landscape pictures.
        main.findViewById(R.id.iv_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        rotate(controller, "+land");
        await(() -> pictures(main).size() == 3 && texts(detail(main).getView().findViewById(R.id.goods2_top)).size() > 1);
        assertTrue(pictures(main).get(2).endsWith("series101_h3.png"));
        assertEquals("明视 非球面", text(detail(main).getView(), R.id.tv_title_name));
        await(() -> texts(main).contains("￥160")); // still type 0 after the rebuild
        assertEquals("现片", text(detail(main).getView(), R.id.show));

        // The drawer lists the brand's series with the current one highlighted.
        DrawerLayout drawer = main.findViewById(R.id.dl_eyeglass_series);
        main.findViewById(R.id.iv_filter).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        RecyclerView series = main.findViewById(R.id.rv_eyeglass_series);
        assertEquals(8, series.getAdapter().getItemCount());
        assertEquals(Color.parseColor("#37d4a5"), ((TextView) row(series, 0).findViewById(R.id.tv_real_price)).getCurrentTextColor());
        row(series, 1).performClick();
        // Cached data is drawn first; wait for the answers: 102's pictures and its own table (no
        // children, only the "0" rows, so neither child list nor toggle).
        await(() -> !pictures(main).isEmpty() && pictures(main).get(0).endsWith("series102_h1.png")
                && texts(detail(main).getView()).containsAll(List.of("明视 防蓝光", "￥260"))
                && detail(main).getView().findViewById(R.id.left_list).getVisibility() == View.GONE
                && detail(main).getView().findViewById(R.id.tv_eyeglass_type).getVisibility() == View.GONE);
        assertEquals(Color.parseColor("#37d4a5"), ((TextView) row(series, 1).findViewById(R.id.tv_real_price)).getCurrentTextColor());
        main.findViewById(R.id.iv_dl_dismiss).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // Back to portrait the switched series stays: no portrait pictures, so the landscape ones.
        main.findViewById(R.id.iv_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        rotate(controller, "+port");
        await(() -> texts(detail(main).getView()).contains("￥260"));
        assertEquals("明视 防蓝光", text(detail(main).getView(), R.id.tv_title_name));
        assertEquals(2, pictures(main).size());

        // Avatar and cart icon open the user centre, the cart icon on its cart page.
        main.findViewById(R.id.iv_avatar).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rl_to_cart).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("index", -1));

        // A switch whose price-list request fails keeps no page of the series before.
        Constant.localhost = "http://127.0.0.1:1/";
        main.findViewById(R.id.iv_filter).performClick();
        settle(drawer);
        row(series, 2).performClick();
        await(() -> main.getFragmentList().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.rb_detail).getVisibility());
    }

    @Test
    public void oneSidedTableAndSeriesWithoutPicturesOrOrderableCells() throws Exception {
        loggedIn("sales", "123456");
        // Series 104 has only the "1" rows: the table falls back to them and offers no toggle.
        MainActivity main = openSeries(3).get();
        await(() -> texts(main).contains("￥520"));
        View detail = detail(main).getView();
        assertEquals(List.of("定制片", "0.00~-8.00", "-8.25~-12.00"), texts(detail.findViewById(R.id.goods2_top)));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_eyeglass_type).getVisibility());
        // The last row's cell has no QR image, so a tap opens nothing.
        LinearLayout cells = priceCells(detail);
        Dialog loading = ShadowDialog.getLatestDialog();
        cells.getChildAt(cells.getChildCount() - 2).performClick();
        assertSame(loading, ShadowDialog.getLatestDialog());

        // Series 108: no pictures, so only the price table, chosen; its cells order nothing.
        MainActivity plain = openSeries(7).get();
        await(() -> texts(plain).contains("￥120"));
        assertEquals(View.GONE, plain.findViewById(R.id.rb_pic).getVisibility());
        assertTrue(((RadioButton) plain.findViewById(R.id.rb_detail)).isChecked());
        assertEquals(1, plain.getFragmentList().size());
        assertEquals(View.GONE, detail(plain).getView().findViewById(R.id.left_list).getVisibility());
        priceCells(detail(plain).getView()).getChildAt(0).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.add_car_pian).getVisibility());
    }

    @Test
    public void seriesNotPricedYetShowsItsLensesWithoutRows() throws Exception {
        loggedIn("sales", "123456");
        // Series 123 of brand 33 has neither "0" nor "1" rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, seriesIntent(33, 2)).setup().get();
        await(() -> !main.getFragmentList().isEmpty() && detail(main).getView() != null
                && texts(detail(main).getView()).contains("1.56 非球面"));
        View detail = detail(main).getView();
        assertEquals("蔚蓝 新品", text(detail, R.id.tv_title_name));
        assertEquals(List.of(), texts(detail.findViewById(R.id.goods2_top)));
        assertEquals(0, priceCells(detail).getChildCount());
    }

    @Test
    public void expiredSessionShowsTheServersErrorAndNoPages() throws Exception {
        loggedIn("sales", "123456");
        Intent intent = seriesIntent(31, 0);
        new ShareHelper(RuntimeEnvironment.getApplication()).putStringParam("token", "expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        awaitToast("登录已失效，请重新登录");
        assertEquals(View.GONE, main.findViewById(R.id.rb_pic).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rb_detail).getVisibility());
        assertEquals(0, ((ViewPager2) main.findViewById(R.id.vp)).getAdapter().getItemCount());
    }

    // --- helpers ---

    /** What Android does after the requested orientation: new configuration, handled by the activity. */
    private static void rotate(ActivityController<MainActivity> controller, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
    }

    /** Lets the drawer's slide animation run to its end (Robolectric draws no frames). */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /** Opens SeriesActivity for brand 31 and taps the series at this position, as a user would. */
    private ActivityController<MainActivity> openSeries(int position) {
        return Robolectric.buildActivity(MainActivity.class, seriesIntent(31, position)).setup();
    }

    /** The intent SeriesActivity (this brand) sends when the series at this position is tapped. */
    private Intent seriesIntent(int brand, int position) {
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class,
                new Intent().putExtra("bid", brand)).setup().get();
        ViewPager pages = series.findViewById(R.id.vp_series);
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > position / 6);
        RecyclerView grid = (RecyclerView) pages.getChildAt(position / 6);
        await(() -> grid.findViewHolderForAdapterPosition(position % 6) != null);
        grid.findViewHolderForAdapterPosition(position % 6).itemView.findViewById(R.id.img_category).performClick();
        return shadowOf(series).getNextStartedActivity();
    }

    /** The picture URLs on the first page, or none when it is not a picture page. */
    private static List<String> pictures(MainActivity main) {
        List<String> out = new ArrayList<>();
        Fragment first = main.getFragmentList().isEmpty() ? null : main.getFragmentList().get(0);
        if (first instanceof ImageVpFragment && first.getView() != null) {
            PicPagerAdapter pics = (PicPagerAdapter) ((ViewPager) first.getView().findViewById(R.id.vp_pic)).getAdapter();
            for (int i = 0; i < pics.getCount(); i++) out.add(pics.getItem(i).getArguments().getString("pic"));
        }
        return out;
    }

    private static EyeglassDetailFragment detail(MainActivity main) {
        return (EyeglassDetailFragment) main.getFragmentList().get(main.getFragmentList().size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The price cells (with dividers between them) of the first lens product of the table. */
    private static LinearLayout priceCells(View detail) {
        RecyclerView sections = detail.findViewById(R.id.goods_info_recycler);
        RecyclerView goods = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.goods2_goodsTop);
        return goods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price_linear);
    }
}
