/*
 * Sends a badge-count broadcast carrying the count, this app's package name and IndexActivity's
 * class name, for a launcher that listens for that action to show on the app icon.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;

public class BadgeUtils {

    // Publie le nombre affiché sur l'icône du lanceur
    public static void setBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", IndexActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
