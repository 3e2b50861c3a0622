package jobs.agent;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

/** Small look-ups on what a screen shows, for the agent tests. */
final class Screen {
    private Screen() {
    }

    /** The text of the first view with this id under root (also inside list rows), or null. */
    static String text(View root, int id) {
        View v = find(root, id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    static View find(View root, int id) {
        if (root == null)
            return null;
        if (root.getId() == id)
            return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), id);
                if (v != null)
                    return v;
            }
        }
        return null;
    }

    /** Scrolls what holds the view (a list, a scroll view) until the view is on the screen, as a person would before tapping it; returns the view. */
    static View reveal(start.Launcher launcher, View v) throws Exception {
        launcher.layout(v.getRootView());
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        launcher.layout(v.getRootView());
        return v;
    }

    /**
     * Draws the view's window once, as the display does each frame, and says true: a page that
     * slides in (ViewPager) moves on only when its window is drawn, which the launcher's steps do not do.
     */
    static boolean drawn(View v) {
        View root = v.getRootView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                android.graphics.Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Whether some text view under root shows exactly this text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown())
            return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++)
                if (shows(g.getChildAt(i), text))
                    return true;
        }
        return false;
    }

    /**
     * The fragment of this class that Home shows, once it has its view: the pager adds its tab
     * fragments only at its first layout, which comes with a frame after HomeActivity is shown.
     */
    static <T extends Fragment> T fragment(start.SignedIn me, Class<T> type) throws Exception {
        me.launcher.until(type.getSimpleName(), 10000, () -> fragment(me.home, type) != null && fragment(me.home, type).getView() != null);
        return fragment(me.home, type);
    }

    /** The fragment of this class the activity shows, or null. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        return null;
    }

    /**
     * The dashboard's view once the answers to its requests are in and shown. Each answer (status,
     * vote, balance, order counts) redraws the whole list (notifyDataSetChanged), which takes its
     * rows out of the window and back, and a tap that lands in that frame is lost, as on a device:
     * a person taps once the figures stand still.
     */
    static View dashboard(start.SignedIn me) throws Exception {
        View root = fragment(me, com.lantazo.ringagent.fragment.AgentDashboardFragment.class).getView();
        RecyclerView list = (RecyclerView) find(root, com.lantazo.ringagent.R.id.recycleview_dashboard_list);
        me.launcher.untilStill("the dashboard's answers shown", 20000, list, () -> row(list, 0) != null);
        return root;
    }

    /** The view of a list's row at this adapter position once laid out, or null (also without the list). */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list == null ? null : list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** The dialog shown last if it is still showing (DialogUtils' message dialogs: tv_message, tv_single), or null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * In the location picker the app shows (CountryPicker.chooseLocation: a dialog with a list of
     * places), the row of this place to tap, or null while it is not there.
     */
    static View place(String name) {
        Dialog d = dialog();
        RecyclerView list = d == null ? null : d.findViewById(com.lantazo.ringagent.R.id.countryRecycleView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, com.lantazo.ringagent.R.id.rngCounrtrytxtViewCountryName)))
                return find(row, com.lantazo.ringagent.R.id.country_single_item);
        }
        return null;
    }

    /**
     * Taps a place field (district, upazila, country, city) and then the place in the picker it
     * opens. The app opens the picker only once its list has arrived (a tap before that is lost, as
     * the pending-pick check runs after the list's tracker is reset), so, as a user would, it taps
     * again (closing an empty picker) until the place is there.
     */
    static void pick(start.Launcher launcher, View field, String name) throws Exception {
        for (int tries = 0; place(name) == null; tries++) {
            if (tries == 60)
                throw new AssertionError(name + " is not in the picker");
            if (dialog() != null)
                dialog().dismiss();
            launcher.tap(field);
            for (int i = 0; i < 10 && place(name) == null; i++)
                launcher.step();
        }
        launcher.tap(place(name));
    }

    /** Whether a list shows its rows: laid out, with no row still fading in (a person sees them only then). */
    static boolean shown(RecyclerView list) {
        return row(list, 0) != null && (list.getItemAnimator() == null || !list.getItemAnimator().isRunning());
    }

    /**
     * Votes on the vote card (AgentVoteActivity, NrbAgentVoteActivity): the ID field opens the agent
     * search (ReferrerSearchActivity), where the candidate's name is typed and the candidate's row
     * tapped; then Vote (1034). Returns once the counted vote's message is closed and the candidate
     * is listed as the user's agent (1032).
     */
    static void vote(start.SignedIn me, android.app.Activity vote, Client candidate, String agentName) throws Exception {
        RecyclerView list = vote.findViewById(com.lantazo.ringagent.R.id.recycleview_vote_agent);
        int id = com.lantazo.ringagent.R.id.edttxt_enter_refer_id;
        me.launcher.until("the vote entry", 10000, () -> row(list, 0) != null && find(row(list, 0), id) != null);
        me.launcher.tap(find(row(list, 0), id));
        android.app.Activity search = me.launcher.untilShown("com.lantazo.wallet.ReferrerSearchActivity", 10000);
        me.launcher.type(search.findViewById(com.lantazo.ringagent.R.id.searchEt), candidate.name);
        RecyclerView found = search.findViewById(com.lantazo.ringagent.R.id.add_contact_recyclerview);
        int name = com.lantazo.ringagent.R.id.friend_visible_name;
        me.launcher.until("the candidate found", 10000, () -> shown(found) && candidate.name.equals(text(row(found, 0), name)));
        me.launcher.screenshot(search);
        me.launcher.tap(find(row(found, 0), name));
        me.launcher.untilShown(vote.getClass().getName(), 10000);
        me.launcher.until("the candidate's id in the field", 10000, () -> row(list, 0) != null
                && candidate.ringId.endsWith(text(row(list, 0), id)) && !text(row(list, 0), id).isEmpty());
        me.launcher.tap(find(row(list, 0), com.lantazo.ringagent.R.id.btn_refer_txt));

        me.launcher.until("the vote counted", 10000, () -> dialog() != null);
        org.junit.Assert.assertEquals("Your vote for " + agentName + " is counted.",
                text(dialog().getWindow().getDecorView(), com.lantazo.ringagent.R.id.tv_message));
        me.launcher.tap(dialog().findViewById(com.lantazo.ringagent.R.id.tv_single));
        me.launcher.until("the candidate as my agent", 10000, () -> rows(list) == 1 && row(list, 0) != null
                && agentName.equals(text(row(list, 0), com.lantazo.ringagent.R.id.txt_agent_name)));
        me.launcher.screenshot(vote, "voted");
    }

    /** Rows a list holds (its adapter's count), 0 without an adapter. */
    static int rows(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
