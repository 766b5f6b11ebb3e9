// Stand-in for RWidgetHelper (com.ruffian.library.widget), which no registry serves:
// only the members this app calls, written from its call sites.
package com.ruffian.library.widget;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

/**
 * Paints the background of its view with one GradientDrawable: a solid colour or a top-to-bottom
 * gradient. The shadow colour becomes the view's outline shadow colour.
 */
public class RBaseHelper {
    private final View mView;
    private final GradientDrawable mBackground = new GradientDrawable();

    RBaseHelper(View view) {
        mView = view;
    }

    public void setBackgroundColorNormal(int color) {
        mBackground.setColors(null);
        mBackground.setColor(color);
        mView.setBackground(mBackground);
    }

    public void setBackgroundColorNormalArray(int[] colors) {
        mBackground.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        mBackground.setColors(colors);
        mView.setBackground(mBackground);
    }

    public void setShadowColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mView.setOutlineAmbientShadowColor(color);
            mView.setOutlineSpotShadowColor(color);
        }
    }
}
