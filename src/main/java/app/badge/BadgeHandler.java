/*
 * Interface for applying a badge count to a component, and for listing the launcher names it
 * supports.
 */
package app.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface BadgeHandler {

    void executeBadge(Context context, ComponentName mComponentName, int badgeCount) throws BadgeException;

    List<String> getSupportLaunchers();

}
