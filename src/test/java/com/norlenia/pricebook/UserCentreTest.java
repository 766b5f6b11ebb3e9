/*
 * Tests the user centre that the home screen's avatar opens, against the test server.
 * openFromAvatar() clicks the avatar, checks the started intent, builds the centre from it and
 * waits until its ViewPager has pages. page() returns the adapter's item at the pager's current
 * index. glideRequest() reads private fields of the Glide request tagged on a view. A sales
 * account must see its profile, a round server avatar, settings first and brand filters, while a
 * guest never gets a brand entry or page.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.BaseRequestOptions;
import com.norlenia.pricebook.ui.activity.ClassifyActivity;
import com.norlenia.pricebook.ui.activity.UserInfoActivity;
import com.norlenia.pricebook.ui.fragment.BrandManageFragment;
import com.norlenia.pricebook.ui.fragment.SettingFragment;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UserCentreTest extends ServerTest {

    /** The user centre as the home screen's avatar opens it. */
    static UserInfoActivity openFromAvatar() {
        // setup() drives the activity through create, start and resume, so the avatar click
        // listener is in place.
        ClassifyActivity home = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        home.findViewById(R.id.iv_avatar).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        // The pager is filled after setup returns, so its pages are awaited before callers inspect
        // them.
        await(() -> ((ViewPager) centre.findViewById(R.id.ns_vp)).getChildCount() > 0);
        return centre;
    }

    static Object page(Activity centre) {
        ViewPager vp = centre.findViewById(R.id.ns_vp);
        // The item at the current index is what page() returns, and callers check its type to
        // learn which page is shown.
        return ((androidx.fragment.app.FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
    }

    /** A field of the Glide request loading into this view: its model or its requestOptions. */
    private static Object glideRequest(View view, String name) throws Exception {
        // The tag holds the request only once Glide has loaded into the view, and without it the
        // next line throws NullPointerException.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // getDeclaredField looks only at the request's own class, so "model" and "requestOptions"
        // must be declared there and not inherited.
        Field field = request.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(request);
    }

    @Test
    public void avatarOpensUserCentreWithSettingsFirstAndBrandFilters() throws Exception {
        loggedIn("sales", "123456");
        UserInfoActivity centre = openFromAvatar();
        assertTrue(texts(centre).containsAll(java.util.Arrays.asList("sales", "13800000001", "品牌管理", "修改密码", "退出登录")));
        // The avatar path from the account is loaded against the test server's base URL.
        assertEquals(server.baseUrl() + "img/avatar1.png", glideRequest(centre.findViewById(R.id.iv_avatar), "model"));
        BaseRequestOptions<?> options = (BaseRequestOptions<?>) glideRequest(centre.findViewById(R.id.iv_avatar), "requestOptions");
        assertTrue(options.getTransformations().get(Bitmap.class) instanceof CircleCrop); // a round avatar
        assertTrue(page(centre) instanceof SettingFragment);
        // The filter labels appear only after the brand page is chosen, so "全部" must be absent
        // while settings is shown.
        assertFalse(texts(centre).contains("全部"));

        centre.findViewById(R.id.ll_brand_manage).performClick();
        assertTrue(texts(centre).containsAll(java.util.Arrays.asList("全部", "未上架", "已上架")));
        BrandManageFragment brands = (BrandManageFragment) page(centre);
        // Brand names arrive from the server, so the fragment's view is polled until one appears.
        await(() -> texts(brands.requireView()).contains("北辰"));

        // Choosing the on-shelf filter and then the off-shelf one must end in the toast saying
        // this category has no brands to act on.
        centre.findViewById(R.id.tv_yes_putaway).performClick();
        centre.findViewById(R.id.tv_no_putaway).performClick();
        awaitToast("该分类下暂无可操作品牌！");
    }

    @Test
    public void guestSeesNoBrandEntryNorPage() throws Exception {
        loggedIn("guest", "guest123");
        UserInfoActivity centre = openFromAvatar();
        assertEquals(View.GONE, centre.findViewById(R.id.ll_brand_manage_parent).getVisibility());
        assertFalse(texts(centre).contains("品牌管理"));
        androidx.fragment.app.FragmentPagerAdapter pages =
                (androidx.fragment.app.FragmentPagerAdapter) ((ViewPager) centre.findViewById(R.id.ns_vp)).getAdapter();
        // Every adapter position is checked, so no page for a guest may be a BrandManageFragment,
        // even one the pager has not shown.
        for (int i = 0; i < pages.getCount(); i++) assertFalse(pages.getItem(i) instanceof BrandManageFragment);
        assertTrue(page(centre) instanceof SettingFragment);
    }
}
