// Stand-in for RWidgetHelper (com.ruffian.library.widget), which no registry serves:
// only the members this app calls, written from its call sites.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background colours are set through getHelper().
 */
public class RRelativeLayout extends RelativeLayout {
    private final RBaseHelper mHelper = new RBaseHelper(this);

    public RRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper getHelper() {
        return mHelper;
    }
}
