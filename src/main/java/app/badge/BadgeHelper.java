package app.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * Sets the unread count shown on the app's launcher icon. A count of 0 clears the badge.
 */
public class BadgeHelper {

    /**
     * The badge broadcast that launchers with icon badges (Samsung, LG, Sony, Asus, ...) listen for.
     */
    static class BroadcastBadgeHandler implements BadgeHandler {

        static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

        @Override
        public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
            Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", componentName.getClassName());
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                throw new BadgeException("unable to send the badge broadcast: " + e);
            }
        }

        @Override
        public List<String> getSupportLaunchers() {
            return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher",
                    "com.lge.launcher", "com.lge.launcher2", "com.sonyericsson.home", "com.asus.launcher");
        }
    }

    private static final BadgeHandler handler = new BroadcastBadgeHandler();

    /**
     * Returns false when the app has no launcher activity or the badge could not be set.
     */
    public static boolean applyCount(Context context, int badgeCount) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return false;
        }
        try {
            handler.executeBadge(context, launchIntent.getComponent(), Math.max(badgeCount, 0));
            return true;
        } catch (BadgeException e) {
            return false;
        }
    }

    public static boolean removeCount(Context context) {
        return applyCount(context, 0);
    }
}
