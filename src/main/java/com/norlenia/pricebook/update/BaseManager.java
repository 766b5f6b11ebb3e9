/*
 * Holds the Context that subclasses such as AppUpdateManager work with.
 */
package com.norlenia.pricebook.update;

import android.content.Context;

public class BaseManager {
    protected Context mContext;

    public BaseManager(Context context) {
        mContext = context;
    }
}
