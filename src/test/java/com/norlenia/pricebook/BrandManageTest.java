/*
 * Drives the brand management page in the user centre as user sales against the test server. It
 * checks that putting brands on and off the shelf, one at a time or as an edit-mode batch, shows
 * up both in a freshly built brand list and in the offline copies kept in the LitePal database.
 * The helpers find a brand cell by its name label, sum the items on the pager's pages, and count
 * what a new BrandActivity lists for a category.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.norlenia.pricebook.adapter.UserCategoryAdapter;
import com.norlenia.pricebook.bean.BrandsBean;
import com.norlenia.pricebook.bean.GoodsBean;
import com.norlenia.pricebook.ui.activity.BrandActivity;
import com.norlenia.pricebook.ui.activity.UserInfoActivity;
import com.norlenia.pricebook.ui.fragment.BrandManageFragment;
import java.util.Arrays;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BrandManageTest extends ServerTest {

    /** The brand page of the user centre, opened through its entry, with category 1 loaded. */
    static View openBrandPage(UserInfoActivity centre) {
        centre.findViewById(R.id.ll_brand_manage).performClick();
        View page = ((BrandManageFragment) UserCentreTest.page(centre)).requireView();
        // The page loads its brands after the click, so it waits for a known brand's cell before
        // returning the page.
        await(() -> cell(page, "北辰") != null);
        return page;
    }

    /** The shown brand cell with this name, or null. */
    static View cell(View root, String name) {
        if (root instanceof TextView && root.getId() == R.id.tv_brand_name && name.equals(((TextView) root).getText().toString())) {
            // The name label sits two levels inside the cell, so its grandparent is the whole cell
            // that holds the switch, the checkbox and the download icon.
            return (View) root.getParent().getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    static int brands(View page) {
        ViewPager vp = page.findViewById(R.id.vp_brand);
        int n = 0;
        // Sums the adapters of only those pages the pager currently holds as child views; pages it
        // has not created are not counted.
        for (int i = 0; i < vp.getChildCount(); i++) n += ((RecyclerView) vp.getChildAt(i)).getAdapter().getItemCount();
        return n;
    }

    static int shownCategoryList(int catId) {
        // Builds a separate browsing BrandActivity for the category, so the count reflects what
        // the server now lists rather than the management page's own state.
        BrandActivity list = Robolectric.buildActivity(BrandActivity.class,
                new android.content.Intent().putExtra("cat_id", catId)).setup().get();
        ViewPager vp = list.findViewById(R.id.vp_brand);
        await(() -> vp.getAdapter() != null);
        int n = 0;
        for (int i = 0; i < vp.getChildCount(); i++) n += ((RecyclerView) vp.getChildAt(i)).getAdapter().getItemCount();
        return n;
    }

    @Test
    public void brandsOfFirstCategoryGoOnAndOffShelfAndDownload() throws Exception {
        loggedIn("sales", "123456");
        View page = openBrandPage(UserCentreTest.openFromAvatar());
        RecyclerView categories = page.findViewById(R.id.rv_category);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.norlenia.pricebook.bean.CategoryBean c : ((UserCategoryAdapter) categories.getAdapter()).getList()) names.add(c.getName());
        assertEquals(Arrays.asList("镜架", "太阳镜", "隐形眼镜", "镜片"), names);
        assertTrue(categories.getChildAt(0).findViewById(R.id.tv_category_name).isSelected());
        // Fourteen brands split over two pager pages, and the indicator has one dot per page.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.vp_brand)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.bottom_circle_layout)).getChildCount());
        assertEquals(14, brands(page));

        // download 青木 for offline use
        cell(page, "青木").findViewById(R.id.iv_xiazai).performClick();
        // The download counts as done once goods rows for category 1, brand 2 exist locally and
        // the icon has switched to the downloaded image.
        await(() -> LitePal.where("catid=? and brandid=?", "1", "2").find(GoodsBean.class).size() > 0
                && R.mipmap.icon_wenjianxiazai == shadowOf(((ImageView) cell(page, "青木").findViewById(R.id.iv_xiazai))
                        .getDrawable()).getCreatedFromResId());
        assertEquals(1, LitePal.where("catid=? and brandid=?", "1", "2").find(BrandsBean.class).size());

        // take 青木 off the shelf: the server keeps it, the offline copy goes
        cell(page, "青木").findViewById(R.id.sw_brand).performClick();
        awaitToast("下架成功！");
        // Both the brand row and its goods rows are gone locally and the download icon is hidden,
        // yet the cell stays on this page.
        assertEquals(0, LitePal.where("catid=? and brandid=?", "1", "2").find(BrandsBean.class).size());
        assertEquals(0, LitePal.where("catid=? and brandid=?", "1", "2").find(GoodsBean.class).size());
        assertEquals(View.GONE, cell(page, "青木").findViewById(R.id.iv_xiazai).getVisibility());
        // Browsing the category now lists 13 of the 14 brands.
        assertEquals(13, shownCategoryList(1));

        // A second tap on the switch puts the brand back, and browsing lists all 14 again.
        cell(page, "青木").findViewById(R.id.sw_brand).performClick();
        awaitToast("上架成功！");
        assertEquals(14, shownCategoryList(1));
    }

    @Test
    public void editModeSelectsAllAndBatchChangesThem() throws Exception {
        loggedIn("sales", "123456");
        View page = openBrandPage(UserCentreTest.openFromAvatar());
        // The copy is made first so that the batch take-down below can be seen removing it from
        // the local database.
        cell(page, "青木").findViewById(R.id.iv_xiazai).performClick(); // an offline copy
        await(() -> LitePal.where("catid=? and brandid=?", "1", "2").find(BrandsBean.class).size() == 1);
        // Edit mode swaps the category list for the batch action bar.
        page.findViewById(R.id.iv_edit).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_edit_brand).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rv_category).getVisibility());
        // Acting with nothing checked only shows a prompt to choose brands.
        page.findViewById(R.id.ll_sold_out).performClick();
        awaitToast("请选择品牌");

        // Select-all rebuilds the cells, hence the wait; the sample cell is then ticked.
        page.findViewById(R.id.tv_all_brand).performClick();
        await(() -> cell(page, "北辰") != null);
        assertTrue(((android.widget.CheckBox) cell(page, "北辰").findViewById(R.id.cb_good)).isChecked());
        // The batch take-down switches every brand off: browsing shows none, and no brand rows for
        // category 1 remain locally.
        page.findViewById(R.id.ll_sold_out).performClick();
        awaitToast("下架成功！");
        await(() -> cell(page, "北辰") != null);
        assertFalse(((android.widget.Switch) cell(page, "北辰").findViewById(R.id.sw_brand)).isChecked());
        assertEquals(0, shownCategoryList(1));
        assertEquals(0, LitePal.where("catid=?", "1").find(BrandsBean.class).size());

        // The batch put-up restores all 14 brands in the browsing list.
        page.findViewById(R.id.ll_put_way).performClick();
        awaitToast("上架成功！");
        assertEquals(14, shownCategoryList(1));
    }

    @Test
    public void filteredStylesListMatchingBrandsAndDropOneTakenOff() throws Exception {
        loggedIn("sales", "123456");
        UserInfoActivity centre = UserCentreTest.openFromAvatar();
        View page = openBrandPage(centre);
        // Switches the page to on-shelf brands only, then waits until the latest dialog is no
        // longer showing.
        centre.findViewById(R.id.tv_yes_putaway).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        cell(page, "北辰").findViewById(R.id.sw_brand).performClick();
        awaitToast("下架成功！");
        // Under that filter a brand taken off leaves the page, so 13 remain.
        await(() -> cell(page, "北辰") == null);
        assertEquals(13, brands(page));

        // The off-shelf filter then shows just that one brand, with its switch off.
        centre.findViewById(R.id.tv_no_putaway).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing() && cell(page, "北辰") != null);
        assertEquals(1, brands(page));
        assertFalse(((android.widget.Switch) cell(page, "北辰").findViewById(R.id.sw_brand)).isChecked());
    }
}
