package jobs.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import start.SignedIn;

/** What a screen shows, for the chat tests: texts in a view tree, fragments of an activity; the chat tab. */
final class Screen {
    private Screen() {
    }

    /** Taps the home screen's chat tab (the second tab) and returns its list of conversations. */
    static RecyclerView chatTab(SignedIn me) throws Exception {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) me.home.findViewById(R.id.tabLayout)).getChildAt(0);
        me.launcher.tap(tabs.getChildAt(1));
        me.launcher.until("the chat tab", 10000, () -> fragmentView(me.home, CHAT_LOG) != null
                && ((ViewPager) me.home.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        android.graphics.Rect page = new android.graphics.Rect();
        me.launcher.until("the chat page in place", 10000, () -> drawn(me.home.getWindow().getDecorView())
                && fragmentView(me.home, CHAT_LOG).getGlobalVisibleRect(page) && page.left == 0);
        return fragmentView(me.home, CHAT_LOG).findViewById(R.id.chat_log_recy_view);
    }

    /**
     * Draws the window once, as the display does each frame, and says true: a page that slides in
     * (ViewPager) moves on only when its window is drawn, which the launcher's steps do not do.
     */
    static boolean drawn(View root) {
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                android.graphics.Bitmap.Config.ARGB_8888)));
        return true;
    }

    /**
     * Taps the tool of the chat tab's tools bar that shows this text (Groups, Stickers ...): the bar
     * above the friends while there is no conversation, else the first row of the conversations.
     */
    static void chatTool(SignedIn me, String name) throws Exception {
        View bar = fragmentView(me.home, CHAT_LOG);
        me.launcher.until("the tool " + name, 10000, () -> find(bar, name) != null);
        me.launcher.tap(find(bar, name));
    }

    /** Taps the row of a list that shows this text, once it is shown. */
    static void tapRow(SignedIn me, ViewGroup list, String text) throws Exception {
        me.launcher.until("the row " + text, 10000, () -> row(list, text) != null);
        me.launcher.tap(row(list, text));
    }

    /** Long-presses a view as a person does: a touch held at its middle. */
    static void longPress(SignedIn me, View v) throws Exception {
        me.launcher.longPress(v);
    }

    static final String CHAT_LOG = "com.lantazo.messenger.chatlog.MessageChatLogFragment";

    /** Whether a shown TextView under this view holds this text (trimmed). */
    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The shown TextView under this view that holds this text (trimmed), or null. */
    static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The row (child) of a list that shows this text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text))
                return list.getChildAt(i);
        return null;
    }

    /** The view itself or the nearest parent that has a click listener (a list row around a text), or null. */
    static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners())
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** The view of the activity's fragment of this class (the first one), or null. */
    static View fragmentView(FragmentActivity a, String className) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getClass().getName().equals(className))
                return f.getView();
        return null;
    }
}
