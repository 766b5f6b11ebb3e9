/*
 * Callback for an auto-text view, receiving the view, its text and position.
 */
package com.norlenia.pricebook;

import android.view.View;

public interface OnAutoClickListener {
    void autoTextViewListener(View view, String content, int position);
}
