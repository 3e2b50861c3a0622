package jobs.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ExploreTest extends FeedJob {
    static void dump(View v, String indent, StringBuilder sb) {
        String id;
        try { id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "?"; }
        android.graphics.Rect r = new android.graphics.Rect();
        boolean vis = v.getGlobalVisibleRect(r);
        sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id)
          .append(v.isShown() ? " shown" : " hidden").append(' ').append(v.getWidth()).append('x').append(v.getHeight())
          .append(vis ? " " + r.toShortString() : " offscreen").append(v.hasOnClickListeners() ? " CLICK" : "").append(v.getAlpha() != 1f ? " alpha=" + v.getAlpha() : "");
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
    }
    static void dump(Activity a, String name) throws Exception {
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), "", sb);
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/i26/" + name + ".txt"), sb.toString().getBytes());
    }

    static void spy(View v) {
        String id;
        try { id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "?"; }
        final String name = v.getClass().getSimpleName() + " " + id;
        v.setOnTouchListener((x, e) -> { if (e.getAction() == 0) System.out.println("TMPDBG touch " + name + " at " + e.getX() + "," + e.getY()); return false; });
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) spy(((ViewGroup) v).getChildAt(i));
    }

    @Test
    public void explore() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904101", "Farhana Akter"); Member self = self()) {
            self.befriend(friend);
            friend.post("Fresh mangoes at Karwan Bazar today");
        }
        me.signIn();
        Activity wall = Routes.profile(me, "Farhana Akter");
        androidx.recyclerview.widget.RecyclerView rv = wall.findViewById(com.lantazo.ringagent.R.id.rvfeedList);
        me.launcher.until("posts", 15000, () -> rv.getAdapter().getItemCount() > 2);
        me.launcher.run(2000);
        dump(wall, "wall0");
        for (int k = 0; k < 4; k++) {
            System.out.println("TMPDBG before offset=" + rv.computeVerticalScrollOffset() + " state=" + rv.getScrollState());
            try { Ui.scrollTo(me.launcher, wall, rv, "NOPE" + k); } catch (AssertionError e) { }
            System.out.println("TMPDBG after offset=" + rv.computeVerticalScrollOffset() + " state=" + rv.getScrollState() + " lastVisible=" + ((androidx.recyclerview.widget.LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() + " count=" + rv.getAdapter().getItemCount());
        }
        System.out.println("TMPDBG offset=" + rv.computeVerticalScrollOffset() + " range=" + rv.computeVerticalScrollRange() + " state=" + rv.getScrollState());
        dump(wall, "wall1");
    }
}
