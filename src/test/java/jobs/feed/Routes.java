package jobs.feed;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;

import org.json.JSONObject;

import start.SignedIn;

/** The program's ways to posts, taken as a person takes them, and from one's own post to one's own profile. */
public final class Routes {
    /** The friend on whose wall the user's own post stands (see {@link #ownPost}), and that post. */
    static final String FRIEND = "Shapla Rahman", OWN_POST = "Tea in Sreemangal with old friends";

    private Routes() {
    }

    /**
     * What the account did before, on another phone (for {@code SignedIn.first}): befriended
     * {@link #FRIEND} and wrote a post on her wall (177). One's own full profile opens from one's
     * picture on a post of one's own, and with no home feed in this build a person sees such a post
     * only on a friend's wall: a user with no post writes one there first (J042).
     */
    public static void ownPost(SignedIn me) throws Exception {
        try (Member friend = Member.join(me.server, "+44", "7702000001", FRIEND); Member self = Member.logIn(me.server, me.dialingCode, me.mobile)) {
            self.befriend(friend);
            self.call(177, new JSONObject().put("wOnrId", friend.utId).put("wOnrT", 1).put("sts", OWN_POST).put("fdTyp", 1).put("vldt", "0").put("fpvc", 25));
        }
    }

    /** The user's own full profile (NewProfileRecycle) from Home: the friend's wall (see {@link #ownPost}), and there the user's picture on the own post. */
    public static FragmentActivity ownProfile(SignedIn me) throws Exception {
        return ownProfile(me, wall(me, FRIEND, OWN_POST), OWN_POST);
    }

    /** The user's own full profile from a wall that shows a post of the user's with this text: the user's picture on it. */
    static FragmentActivity ownProfile(SignedIn me, Activity wall, String post) throws Exception {
        me.launcher.tap(Ui.row(wall, post).findViewById(R.id.bookHomeProfileImage));
        me.launcher.until("the own profile", 10000, () -> me.launcher.current() != wall && me.launcher.current().getClass() == wall.getClass());
        return (FragmentActivity) me.launcher.current();
    }

    /**
     * A person's profile with its wall (NewProfileRecycle): Home's Community tab, its search, the
     * name typed, the person's row (it opens its buttons), its Profile button, then the short
     * profile's picture.
     */
    public static Activity profile(SignedIn me, String name) throws Exception {
        tab(me, me.home.findViewById(R.id.tabLayout), 1);
        me.launcher.tap(me.home.findViewById(R.id.img_view_chat));
        Activity search = me.launcher.untilShown("com.lantazo.ring.ui.GlobalSearchActivity", 10000);
        me.launcher.type(search.findViewById(R.id.search_src_text), name);
        me.launcher.until(name + " found", 15000, () -> Ui.shows(search, name) && Ui.row(search, name) != null);
        me.launcher.tap(Ui.row(search, name).findViewById(R.id.rngAllItemContactInfo));
        me.launcher.until("the row's buttons", 10000, () -> Ui.row(search, name) != null && Ui.onScreen(Ui.row(search, name).findViewById(R.id.phoneContactInfoBtn)));
        me.launcher.tap(Ui.row(search, name).findViewById(R.id.phoneContactInfoBtn));
        Activity shortProfile = me.launcher.untilShown("com.lantazo.ring.profile.ui.ShortProfile", 10000);
        me.launcher.tap(shortProfile.findViewById(R.id.short_profile_pro_image));
        Activity wall = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileRecycle", 10000);
        me.launcher.until("the wall", 10000, () -> wall.findViewById(R.id.rvfeedList) != null && wall.findViewById(R.id.rvfeedList).isShown());
        return wall;
    }

    /**
     * A feature of the feature hub (GeneralSubCatFMActivity), as a person opens it from Home: the
     * store's banner to the hub (type 37, which the staff put up with the feature), then the
     * feature's picture.
     */
    public static void feature(SignedIn me, int type, String name) throws Exception {
        offer(me, type, name);
        server.BannerHandlers.operatorBanner(me.server, 3, 37, 53, "More", "");
        jobs.money.Wallet.banner(me);
        pick(me, name);
    }

    /** The staff offer a feature in the feature hub (a stand-in admin call for 403's list). */
    public static void offer(SignedIn me, int type, String name) throws Exception {
        try (Member staff = Member.join(me.server, "+44", "77021" + String.format("%05d", type), "Hub Staff " + type)) {
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "feature-53-circle")
                    .put("item", new JSONObject().put("type", type).put("order", type).put("name", name)));
        }
    }

    /** Taps the picture of the feature of this name in the feature hub in front. */
    public static void pick(SignedIn me, String name) throws Exception {
        Activity hub = me.launcher.untilShown("com.lantazo.ring.morefeature.GeneralSubCatFMActivity", 10000);
        me.launcher.until("the feature " + name, 15000, () -> Ui.shows(hub, name));
        me.launcher.tap(Ui.row(hub, name).findViewById(R.id.hodgePodgeProImage));
    }

    /** Back to Home, as a person presses the back key on each screen until Home is in front. */
    public static void home(SignedIn me) throws Exception {
        back(me, a -> a == me.home);
    }

    /** Back, as a person presses the back key on each screen until the one sought is in front. */
    public static void back(SignedIn me, java.util.function.Predicate<Activity> sought) throws Exception {
        while (!sought.test(me.launcher.current())) {
            Activity top = me.launcher.current();
            top.onBackPressed(); // the system back key
            me.launcher.until("the screen under " + top.getClass().getSimpleName(), 10000, () -> me.launcher.current() != top);
        }
    }

    /**
     * A person's wall (see {@link #profile}), scrolled as a person scrolls it until the post of
     * this text shows, once the list stands still and loads no more (no loading row, type 1001).
     */
    static androidx.fragment.app.FragmentActivity wall(SignedIn me, String name, String post) throws Exception {
        Activity wall = profile(me, name);
        androidx.recyclerview.widget.RecyclerView list = wall.findViewById(R.id.rvfeedList);
        Ui.scrollTo(me.launcher, wall, list, post);
        me.launcher.untilStill("the wall loaded", 20000, list, () -> {
            androidx.recyclerview.widget.RecyclerView.Adapter<?> rows = list.getAdapter();
            return list.getScrollState() == 0 && !list.hasPendingAdapterUpdates() && !list.isAnimating()
                    && rows.getItemViewType(rows.getItemCount() - 1) != 1001 && Ui.shows(wall, post);
        });
        return (androidx.fragment.app.FragmentActivity) wall;
    }

    /** Taps a tab of a tab strip (scrolled to it first, as a person swipes the strip) and waits for its page. */
    static void tab(SignedIn me, TabLayout tabs, int position) throws Exception {
        View tab = tabs.getTabAt(position).view;
        me.launcher.layout(tabs.getRootView());
        tabs.scrollTo(tab.getLeft() - (tabs.getWidth() - tab.getWidth()) / 2, 0);
        me.launcher.tap(tab);
        me.launcher.until("the tab chosen", 10000, () -> tabs.getSelectedTabPosition() == position);
        // its page slides in; a touch while it slides would only stop it
        androidx.viewpager.widget.ViewPager pager = Ui.find(tabs.getRootView(), androidx.viewpager.widget.ViewPager.class);
        if (pager != null)
            me.launcher.until("the page in place", 10000,
                    () -> pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()));
    }
}
