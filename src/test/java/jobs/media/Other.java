package jobs.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import server.AppServer;
import server.FrameClient;

/**
 * Another account for the media tests, driven over the app's protocol through {@link FrameClient}:
 * it signs up and signs in (getinfo, 100, 126, 1100, 20), then sends requests with its session
 * id as the app does (to go live: 2000 then 2001). Also: what a screen shows, and reaching a view on it
 * as a person does (scrolling to it, waiting for a sliding page to stop).
 */
final class Other implements AutoCloseable {
    final FrameClient client;
    final String name, ringId;
    String sessionId;
    long utId;

    private Other(FrameClient client, String name, String ringId) {
        this.client = client;
        this.name = name;
        this.ringId = ringId;
    }

    static Other join(AppServer server, String name) throws Exception {
        return join(server, name, "+44");
    }

    /** An account whose number has this dialing code. */
    static Other join(AppServer server, String name, String dialingCode) throws Exception {
        String mobile = "7700" + (100000 + ThreadLocalRandom.current().nextInt(900000));
        FrameClient c = new FrameClient(server);
        Other o = new Other(c, name, c.signUp(dialingCode, mobile, name));
        c.call(1100, new JSONObject().put("uId", o.ringId), false);
        String password = c.call(1100, new JSONObject().put("uId", o.ringId).put("vc", server.codeFor(dialingCode + mobile)), false)
                .getString("usrPw");
        JSONObject login = c.call(20, new JSONObject().put("uId", o.ringId).put("pw", password).put("did", "other-" + o.ringId), false);
        o.sessionId = login.getString("sId");
        o.utId = login.getLong("utId");
        return o;
    }

    JSONObject call(int action, JSONObject body) throws Exception {
        return client.call(action, body.put("sId", sessionId), false);
    }

    /** As call, for the conditions the launcher polls (no checked exception). */
    JSONObject ask(int action, JSONObject body) {
        try {
            return call(action, body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Goes live with this title as the app's publisher does (2000, then 2001); returns the stream id. */
    String goLive(String title) throws Exception {
        return goLive(title, 0);
    }

    /** Goes live for a donation page ("dnPgId", as LiveStreamRequests.sendStartLiveStreamRequest sends it). */
    String goLive(String title, long donationPage) throws Exception {
        return goLive(title, new JSONObject().put("dnPgId", donationPage));
    }

    /**
     * Goes live with more of what the publisher sends: "rmid" (the room chosen), "svcutId" (a page
     * of this account that goes live, sent with 2000 too).
     */
    String goLive(String title, JSONObject with) throws Exception {
        JSONObject ask = new JSONObject().put("mType", 1);
        if (with.has("svcutId"))
            ask.put("svcutId", with.get("svcutId"));
        String streamId = call(2000, ask).getString("streamId");
        JSONObject start = new JSONObject(with.toString()).put("streamId", streamId).put("ttl", title).put("giftOn", true).put("chatOn", true);
        call(2001, start);
        return streamId;
    }

    /**
     * Puts a song (mdaT 1) or video (2) into this account's album of that name (258, as
     * MediaRequests.sendUpdateMediaAlbumRequest sends it; a new album the first time; "path" on the
     * audio / video resource server, as an upload answers it); returns the
     * answer (albId, cntntId).
     */
    JSONObject addMedia(String album, int type, String title, String artist, String path) throws Exception {
        JSONObject known = null;
        JSONObject list = call(256, new JSONObject().put("mdaT", type));
        for (int i = 0; i < list.getJSONArray("mediaAlbumList").length(); i++)
            if (list.getJSONArray("mediaAlbumList").getJSONObject(i).getString("albn").equals(album))
                known = list.getJSONArray("mediaAlbumList").getJSONObject(i);
        JSONObject dto = new JSONObject().put("mdaT", type).put("ttl", title).put("artst", artist).put("strmURL", path).put("drtn", 180);
        if (known != null)
            dto.put("albId", known.getString("albId"));
        else
            dto.put("albn", album);
        return call(258, new JSONObject().put("mdaCntntDTO", dto));
    }

    /**
     * Uploads a media file as the app's ImageUploaderService does (multipart "uploadedFile" to
     * {@code <vodapi>stream/Mp3UploadHandler} or Mp4UploadHandler); returns the path it answers.
     */
    static String upload(AppServer server, byte[] file, boolean video) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "vodapi/stream/"
                + (video ? "Mp4UploadHandler" : "Mp3UploadHandler")).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        body.write(("--*****\r\nContent-Disposition: form-data; name=\"uploadedFile\";filename=\"a\"\r\n\r\n").getBytes("UTF-8"));
        body.write(file);
        body.write("\r\n--*****--\r\n".getBytes("UTF-8"));
        c.getOutputStream().write(body.toByteArray());
        java.io.InputStream in = c.getInputStream();
        if (in.read() != 1)
            throw new AssertionError("upload refused");
        byte[] path = new byte[in.read()];
        new java.io.DataInputStream(in).readFully(path);
        return new String(path, "UTF-8");
    }

    /** Makes a page of this account (311, as CreateChannelActivity sends it); returns its id. */
    long createPage(String name) throws Exception {
        return call(311, new JSONObject().put("pDTO", new JSONObject().put("fn", name).put("type", 3))).getJSONObject("pDTO").getLong("pId");
    }

    /** Ends a stream of this account (2002). */
    void endLive(String streamId) throws Exception {
        call(2002, new JSONObject().put("streamId", streamId));
    }

    /** A celebrity page (the feed stand-in's admin call: a page of type 10) of this country, which this account may act for; returns its id. */
    long celebrity(String name, String country) throws Exception {
        return call(9901, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 10).put("fn", name)
                .put("cntr", country).put("owner", utId))).getJSONObject("item").getLong("utId");
    }

    /** The stand-in's admin call (MediaHandlers.ADMIN): what the service's staff would add. */
    JSONObject admin(String kind, JSONObject item) throws Exception {
        return call(9902, new JSONObject().put("kind", kind).put("item", item)).getJSONObject("item");
    }

    @Override
    public void close() {
        client.close();
    }

    /**
     * Frames come only as the looper's clock reaches them: with Robolectric's default (a frame at
     * once, with the clock moved along), a view that animates without end (the live loaders) keeps
     * the main looper busy for ever.
     */
    static void framesByClock() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The channel discover list (ChannelDiscoverActivity) from Home: the channels of the feature hub
     * (which the store's banner opens; the account wrote its own post earlier, SignedIn.first(Routes::ownPost)),
     * then the channel home's discover button.
     */
    static android.app.Activity channelDiscover(start.SignedIn me) throws Exception {
        jobs.feed.Routes.feature(me, 4, "Channels");
        me.launcher.tap(me.launcher.untilShown("com.lantazo.channel.ui.activity.ChannelHomeActivity", 10000).findViewById(com.lantazo.ringagent.R.id.discover_floating_btn));
        return me.launcher.untilShown("com.lantazo.channel.ui.activity.ChannelDiscoverActivity", 10000);
    }

    /**
     * The live discover screen (LiveDiscoverActivity) from Home: the live home of the feature hub
     * (type 36; the account wrote its own post earlier, SignedIn.first(Routes::ownPost)), once it
     * shows one of these streams in its list (or its list, given none), then its discover button.
     */
    static android.app.Activity liveDiscover(start.SignedIn me, String... streams) throws Exception {
        jobs.feed.Routes.feature(me, 36, "Live streams");
        android.app.Activity home = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveHomeActivity", 10000);
        int list = com.lantazo.ringagent.R.id.live_room_home_recycle_view;
        me.launcher.until("the live home's streams", 15000, () -> shows(home, list)
                && (streams.length == 0 || java.util.Arrays.stream(streams).anyMatch(s -> shows(home, list, s))));
        me.launcher.tap(home.findViewById(com.lantazo.ringagent.R.id.discover_floating_btn));
        return me.launcher.untilShown("com.lantazo.live.ui.activity.LiveDiscoverActivity", 10000);
    }

    /**
     * Waits for a list's pull-to-refresh spinner to stop, then ends its shrinking as drawn frames
     * would: the host's view animations never call View.onAnimationEnd (robolectric/robolectric#5375),
     * where the spinner hides itself, so it would stay over the list's first row.
     */
    static void spinnerGone(start.Launcher launcher, androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) throws Exception {
        launcher.until("the list's spinner stopped", 10000, () -> !swipe.isRefreshing());
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getAnimation() != null)
                end.invoke(swipe.getChildAt(i));
        launcher.step();
    }

    /** The user allows what going live asks for (camera, microphone, phone state). */
    static void allowLive() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** The view with this id in the row of a list that shows this text (null when none is laid out). */
    static View inRow(View list, String text, int id) {
        if (!(list instanceof ViewGroup))
            return null;
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (texts(row).contains(text) && row.findViewById(id) != null)
                return row.findViewById(id);
        }
        return null;
    }

    /** The shown view under this one whose text is this (null when none). */
    static View withText(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The view with this text in the newest showing dialog that has one (null when none). */
    static View inDialogs(String text) {
        List<android.app.Dialog> shown = new ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs());
        java.util.Collections.reverse(shown);
        for (android.app.Dialog d : shown)
            if (d.isShowing() && withText(d.getWindow().getDecorView(), text) != null)
                return withText(d.getWindow().getDecorView(), text);
        return null;
    }

    /**
     * The music hub as a person reaches it: the store's home (from the wallet, jobs.money.Wallet;
     * the account wrote its own post earlier, SignedIn.first(Routes::ownPost)), then the banner
     * (type 13) that the staff put up there.
     */
    static android.app.Activity hub(start.SignedIn me) throws Exception {
        server.BannerHandlers.operatorBanner(me.server, 3, 13, 0, "Music", "");
        jobs.money.Wallet.banner(me);
        return me.launcher.untilShown(com.lantazo.ring.Media.MediaMainActivity.class.getName(), 10000);
    }

    /** The media search, opened by the music hub's search button. */
    static android.app.Activity mediaSearch(start.SignedIn me) throws Exception {
        android.app.Activity hub = hub(me);
        me.launcher.tap(hub.findViewById(com.lantazo.ringagent.R.id.news_portal_search));
        return me.launcher.untilShown(com.lantazo.newsfeed.media.view.MediaSearchParentActivity.class.getName(), 10000);
    }

    /** Types the words into the screen's media search box (MediaSearchParentActivity) and presses the keyboard's search key. */
    static void searchFor(start.Launcher launcher, android.app.Activity a, String words) throws Exception {
        android.widget.EditText box = ((androidx.appcompat.widget.SearchView) a.findViewById(com.lantazo.ringagent.R.id.mediaSearchView))
                .findViewById(androidx.appcompat.R.id.search_src_text);
        launcher.until("the search box", 10000, box::isShown);
        launcher.type(box, words);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        launcher.step();
    }

    /** Scrolls the lists that hold the view, as a finger would, until the view is wholly in them; returns it. */
    static View reveal(start.Launcher launcher, View v) throws Exception {
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
            if (p instanceof androidx.recyclerview.widget.RecyclerView
                    && ((androidx.recyclerview.widget.RecyclerView) p).getLayoutManager().canScrollVertically()) {
                androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) p;
                android.graphics.Rect r = new android.graphics.Rect();
                v.getDrawingRect(r);
                list.offsetDescendantRectToMyCoords(v, r);
                int dy = r.top < 0 ? r.top : Math.max(0, r.bottom - list.getHeight());
                if (dy != 0) {
                    list.scrollBy(0, dy);
                    launcher.step();
                }
            }
        return v;
    }

    /**
     * Whether the view is wholly on the screen (a page that slides in has stopped). The window is
     * drawn first, as the screen's next frame would: a pager's slide moves on only as frames draw.
     */
    static boolean wholly(View v) {
        if (v == null)
            return false;
        View root = v.getRootView();
        if (root.getWidth() > 0 && root.getHeight() > 0)
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        android.graphics.Rect r = new android.graphics.Rect();
        return v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
    }

    /** Whether the view with this id on the screen is shown with all these texts (a list's rows done sliding or fading in). */
    static boolean shows(android.app.Activity a, int id, String... texts) {
        View v = a.findViewById(id);
        return v != null && v.isShown() && !(v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).isAnimating())
                && texts(v).containsAll(java.util.Arrays.asList(texts));
    }

    /** Every text shown under this view (none when there is no such view yet, none of a view not yet faded in). */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v != null)
            collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) // a row still fading in is not seen yet
            return;
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
