/*
 * Reads the installed app's version name from the package manager.
 */
package com.norlenia.pricebook.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The installed app's versionName, or "" when it cannot be read.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            // Flags 0 fetch the basic PackageInfo, which already holds versionName.
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
