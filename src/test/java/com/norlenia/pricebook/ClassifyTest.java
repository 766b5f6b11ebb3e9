/*
 * Checks the category home screen after a sales login. The grid must show the server's four
 * categories in order with tile colours, and they must be cached through LitePal. Taps must lead
 * to brands and to the user pages, and the orientation button must switch the grid between 2 and 4
 * columns. A second test drives the cart badge from the stored cart_num value. home() is the
 * shared setup and returns once all four tiles are laid out.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.norlenia.pricebook.bean.CategoryBean;
import com.norlenia.pricebook.ui.activity.BrandActivity;
import com.norlenia.pricebook.ui.activity.ClassifyActivity;
import com.norlenia.pricebook.ui.activity.UserInfoActivity;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

public class ClassifyTest extends AppTest {
    /**
     * The expected order of both the grid and the cache. Its size is the tile count home() waits
     * for.
     */
    private static final List<String> NAMES = List.of("镜架", "太阳镜", "隐形眼镜", "镜片");

    /** Logs in, launches, and waits until the home screen shows the server's categories. */
    private ClassifyActivity home() throws Exception {
        loggedIn("sales", "123456");
        ClassifyActivity home = follow(launch(), ClassifyActivity.class);
        RecyclerView grid = home.findViewById(R.id.rv_home_category);
        await(() -> grid.getChildCount() == NAMES.size());
        return home;
    }

    /**
     * Reads the span count from the grid's GridLayoutManager.
     */
    private static int columns(ClassifyActivity home) {
        return ((GridLayoutManager) ((RecyclerView) home.findViewById(R.id.rv_home_category)).getLayoutManager())
                .getSpanCount();
    }

    @Test
    public void categoriesShowWithColoursAreCachedAndLeadOn() throws Exception {
        ClassifyActivity home = home();
        RecyclerView grid = home.findViewById(R.id.rv_home_category);
        assertEquals(NAMES, texts(grid));
        View first = grid.getChildAt(0).findViewById(R.id.rl_category_bg);
        assertEquals(Color.parseColor("#FFF4E6"),
                ((GradientDrawable) first.getBackground()).getColor().getDefaultColor());
        List<CategoryBean> cached = LitePal.findAll(CategoryBean.class);
        assertEquals(NAMES, cached.stream().map(CategoryBean::getName).collect(Collectors.toList()));

        // The fourth tile opens BrandActivity with cat_id 6.
        grid.getChildAt(3).performClick();
        assertEquals(6, started(home, BrandActivity.class).getIntExtra("cat_id", -1));
        home.findViewById(R.id.iv_avatar).performClick();
        // The avatar opens the user page without an index, and the cart entry passes index 2.
        assertFalse(started(home, UserInfoActivity.class).hasExtra("index"));
        home.findViewById(R.id.rl_to_cart).performClick();
        assertEquals(2, started(home, UserInfoActivity.class).getIntExtra("index", -1));

        assertEquals(2, columns(home));
        // The button requests landscape and switches to 4 columns at once, before any
        // configuration change arrives.
        home.findViewById(R.id.iv_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        assertEquals(4, columns(home));
        // Setting the land qualifier means the configuration change really is a landscape one, and
        // the grid must keep its 4 columns through it.
        RuntimeEnvironment.setQualifiers("+land");
        controller(home).configurationChange();
        assertEquals(4, columns(home));
        home.findViewById(R.id.iv_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        assertEquals(2, columns(home));
    }

    @Test
    public void cartBadgeIsHiddenAtZeroAndShows99PlusAbove99() throws Exception {
        ClassifyActivity home = home();
        TextView badge = home.findViewById(R.id.tv_cart_num);
        assertFalse(badge.isShown());
        ShareHelper sh = new ShareHelper(home);
        for (int n : new int[] {99, 100}) {
            sh.putIntParam("cart_num", n);
            controller(home).pause().resume();
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(n > 99 ? "99+" : "99", badge.getText().toString());
        }
    }
}
