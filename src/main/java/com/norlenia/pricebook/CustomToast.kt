/*
 * Shows text through one reused Toast, so each new message replaces the current one rather than
 * queuing.
 */
package com.norlenia.pricebook

import android.content.Context
import android.widget.Toast

class CustomToast {

    private var mToast: Toast? = null

    fun showShortToast(ctx: Context, content: String) {
        // The Toast is built only once, so whichever method runs first fixes the duration for
        // both.
        if (mToast == null) {
            mToast = Toast.makeText(ctx, content, Toast.LENGTH_SHORT)
        }
        mToast!!.setText(content)
        mToast!!.show()
    }

    fun showLongToast(ctx: Context, content: String) {
        if (mToast == null) {
            mToast = Toast.makeText(ctx, content, Toast.LENGTH_LONG)
        }
        mToast!!.setText(content)
        mToast!!.show()
    }

}
