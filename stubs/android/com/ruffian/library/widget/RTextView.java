// Stand-in for RWidgetHelper (com.ruffian.library.widget), which no registry serves:
// only the members this app calls, written from its call sites.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView; the app only sets its click listener.
 */
public class RTextView extends TextView {

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
