package com.norlenia.pricebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.utils.CrossoverTools;

/**
 * Page indicator: a row of dots, one per page, of which the current one is highlighted.
 */
public class BottomCircleLinearLayout extends LinearLayout {

    /**
     * Background of the dots that are not the current page.
     */
    private int defaultBg = R.drawable.bg_circle_unselected;

    public BottomCircleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before initViews to take effect on its dots.
     */
    public void setDefaultBg(@DrawableRes int resId) {
        defaultBg = resId;
    }

    /**
     * Rebuilds the row with count dots, space dp apart and size dp wide; the first dot starts
     * selected. A count of 0 leaves the row empty.
     */
    public void initViews(int count, int space, int size) {
        removeAllViews();
        int sizePx = CrossoverTools.dip2px(getContext(), size);
        int spacePx = CrossoverTools.dip2px(getContext(), space);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(sizePx, sizePx);
            if (i > 0) {
                params.leftMargin = spacePx;
            }
            dot.setBackgroundResource(i == 0 ? R.drawable.bg_circle_selected : defaultBg);
            addView(dot, params);
        }
    }

    /**
     * Highlights the dot at position and clears the others.
     */
    public void changePosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(i == position ? R.drawable.bg_circle_selected : defaultBg);
        }
    }
}
