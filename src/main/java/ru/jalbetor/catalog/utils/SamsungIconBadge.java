package ru.jalbetor.catalog.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The count on the app icon of Samsung launchers. The count is kept in Settings and sent with the
 * launcher's BADGE_COUNT_UPDATE broadcast; other launchers ignore it.
 */
public class SamsungIconBadge {

    private static final String KEY_BADGE_COUNT = "key_badge_count";

    public static void incrementBadge(Context context) {
        int count = Settings.inst.getIntValue(KEY_BADGE_COUNT, 0) + 1;
        Settings.inst.storeIntValue(KEY_BADGE_COUNT, count);
        setBadge(context, count);
    }

    private static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) return;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
