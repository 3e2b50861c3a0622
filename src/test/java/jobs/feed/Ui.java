package jobs.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What the user sees: the views of a screen that are shown within the screen, and whose text contains a given text. */
final class Ui {
    private Ui() {
    }

    static TextView text(View root, String text) {
        if (root instanceof TextView && onScreen(root) && ((TextView) root).getText().toString().contains(text))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = text(g.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Whether the view is shown and some of it is within its window (not on a page scrolled away, nor cut off). */
    static boolean onScreen(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || !v.getGlobalVisibleRect(r) || r.isEmpty())
            return false;
        // not faded out (a list's new row fades in)
        for (Object p = v; p instanceof View; p = ((View) p).getParent())
            if (((View) p).getAlpha() == 0f)
                return false;
        return true;
    }

    /** The first view of this class under root that is within the screen. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && onScreen(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static <T extends View> T find(Activity a, Class<T> type) {
        return a == null ? null : find(a.getWindow().getDecorView(), type);
    }

    /** The list row (a RecyclerView's or a ListView's child) that holds this view, or null. */
    static View row(View v) {
        while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) && !(v.getParent() instanceof android.widget.AbsListView))
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** The list row on screen under root that shows this text, or null. */
    static View row(View root, String text) {
        if (root instanceof TextView && onScreen(root) && ((TextView) root).getText().toString().contains(text))
            return row(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = row(g.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static View row(Activity a, String text) {
        return row(drawn(a.getWindow().getDecorView()), text);
    }

    /**
     * Whether the screen shows the text, looked for in the window as a display draws it: the draw
     * (which this host's looper does not make by itself) is what moves a scroll on, as a tab's
     * page sliding in.
     */
    static boolean shows(Activity a, String text) {
        return a != null && text(drawn(a.getWindow().getDecorView()), text) != null;
    }

    private static android.graphics.Bitmap frame;

    /** The window drawn once, as the display draws each frame; returns it. */
    static View drawn(View root) {
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
                frame = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(frame));
        }
        return root;
    }

    /**
     * Swipes a list up by half its height as a finger does (down, moves, a rest, up: no fling)
     * until the text shows on screen; fails after twenty swipes.
     */
    static View scrollTo(start.Launcher launcher, Activity a, View list, String text) throws Exception {
        scrollUntil(launcher, a, list, "\"" + text + "\"", () -> shows(a, text));
        return text(a.getWindow().getDecorView(), text);
    }

    /** The same swipes until the condition holds (what the screen shows once drawn). */
    static void scrollUntil(start.Launcher launcher, Activity a, View list, String what, java.util.function.BooleanSupplier shown) throws Exception {
        for (int i = 0; i < 20 && !shown.getAsBoolean(); i++) {
            android.graphics.Rect r = launcher.onScreen(list);
            launcher.swipe(list, r.exactCenterX(), r.top + r.height() * 0.75f, r.exactCenterX(), r.top + r.height() * 0.25f);
        }
        if (!shown.getAsBoolean())
            throw new AssertionError(what + " not found on " + a.getClass().getName() + " by scrolling");
    }

    /** The view that shows this text on screen in the program's other windows (a popup, a menu, a dialog), the last opened first; or null. */
    @SuppressWarnings("unchecked")
    static TextView inWindows(String text) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            java.util.List<View> roots = new java.util.ArrayList<>((java.util.List<View>) views.get(global.getMethod("getInstance").invoke(null)));
            for (int i = roots.size() - 1; i >= 0; i--) {
                TextView found = text(roots.get(i), text);
                if (found != null)
                    return found;
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
