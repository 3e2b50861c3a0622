package jobs.feed;


import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ring.pages.PagesListSearchActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J079: the search button of the news portals screen opens PagesListSearchActivity; a word typed
 * there (34 with the page type) lists the portal whose name has it and not the other one, and
 * following it from the result (296) makes this account its follower on the stand-in (204).
 */
public class J079SearchPagesTest extends FeedJob {

    @Test
    public void findAPortalByNameAndFollowIt() throws Exception {
        try (Member editor = Member.join(server, "+44", "7700907901", "Search Desk")) {
            long found = page(editor, "Sylhet Tea Times");
            page(editor, "Barisal Bulletin");
            Routes.ownPost(me);
            me.signIn();
            BannerHandlers.operatorBanner(server, 3, 11, 0, "News portals", "");
            jobs.money.Wallet.banner(me);
            PageBaseActivity pages = me.launcher.untilShown(PageBaseActivity.class.getName(), 10000);
            me.launcher.tap(pages.findViewById(R.id.page_search));

            PagesListSearchActivity search = me.launcher.untilShown(PagesListSearchActivity.class.getName(), 10000);
            android.widget.EditText field = Ui.find(search.findViewById(R.id.pages_search_view), android.widget.EditText.class);
            me.launcher.type(field, "tea");
            field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            me.launcher.until("the portal found", 15000, () -> Ui.shows(search, "Sylhet Tea Times"));
            org.junit.Assert.assertFalse(Ui.shows(search, "Barisal Bulletin"));
            me.launcher.tap(Ui.row(search, "Sylhet Tea Times").findViewById(R.id.page_follow_RL));
            me.launcher.until("the follow", 10000, () -> editor.ask(204, "utId", found).optJSONObject("userDetails").optJSONObject("npDTO").optInt("subCount") == 1);
        }
    }

    private static long page(Member editor, String name) throws Exception {
        return editor.call(FeedAdmin.ACTION, new JSONObject().put("kind", "page").put("item", new JSONObject().put("pType", 15)
                .put("fn", name).put("owner", editor.utId))).getJSONObject("item").getLong("utId");
    }
}
