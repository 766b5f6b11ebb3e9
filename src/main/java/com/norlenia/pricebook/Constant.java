package com.norlenia.pricebook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;

/**
 * App-wide settings and size helpers.
 */
public class Constant {
    /**
     * Base URL of the backend; every request path is appended to it, so it must end in "/".
     */
    public static String localhost = "http://127.0.0.1:8642/";
    /**
     * Accent colour, in a form Color.parseColor accepts.
     */
    public static String baseColor = "#37d4c5";

    /**
     * dp to px, rounded. A null context falls back to the system display metrics.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = getResources(context).getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(Context context, int dpValue) {
        return dp2px(context, (float) dpValue);
    }

    /**
     * px to dp, rounded.
     */
    public static int px2dp(Context context, int pxValue) {
        float scale = getResources(context).getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * True when the screen's real height is larger than the height given to the app, i.e. a
     * navigation bar takes part of the screen's height.
     */
    public static boolean checkDeviceHasNavigationBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y > size.y;
    }

    /**
     * Height of the navigation bar in px (callers subtract it from the screen height), 0 when the
     * system does not define one.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = getResources(activity);
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    private static Resources getResources(Context context) {
        return context == null ? Resources.getSystem() : context.getResources();
    }
}
