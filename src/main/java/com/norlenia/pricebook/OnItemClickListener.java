/*
 * Click callback that receives the clicked view and its position.
 */
package com.norlenia.pricebook;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
