package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.jobs.JobRegistrationActivity;
import com.lantazo.ring.jobs.JobsHomeActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J118: the jobs screen (JobsHomeActivity, from the feature hub's type 23, which the store's banner opens) lists the job
 * categories of the job server (4502), here added by a stand-in admin call with their option
 * lists; the user registers a job-seeker profile for one (4511), sees it shown back when opening
 * it again (4518) and updates it (4519).
 */
public class J118JobCategoriesTest extends FeedJob {

    @Test
    public void registersAndUpdatesAJobSeekerProfile() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700911801", "Service Staff");
             Member agent = Member.join(server, "+44", "7700911802", "Bob Agent")) {
            int electrician = staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "profession")
                    .put("item", new JSONObject().put("nm", "Electrician").put("desc", "House wiring and repairs").put("wgt", 1))).getJSONObject("item").getInt("id");
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "profession")
                    .put("item", new JSONObject().put("nm", "Delivery rider").put("desc", "Parcels across the city").put("wgt", 2)));
            String[][] options = {{"expertise", "House wiring"}, {"expertise", "Solar panels"}, {"experience", "Five years"},
                    {"status", "Looking for work"}, {"education", "Trade diploma"}};
            for (String[] o : options)
                staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "job-option")
                        .put("item", new JSONObject().put("profId", electrician).put("list", o[0]).put("nm", o[1])));

            Routes.ownPost(me);
            me.signIn();
            Routes.feature(me, 23, "Jobs");
            JobsHomeActivity jobs = me.launcher.untilShown(JobsHomeActivity.class.getName(), 10000);
            me.launcher.until("the job categories", 15000, () -> Ui.shows(jobs, "Electrician") && Ui.shows(jobs, "Delivery rider"));

            // a new registration, from what the user chooses and types
            JobRegistrationActivity form = open(jobs, "Electrician");
            me.launcher.type(form.findViewById(R.id.salary_et), "25000");
            me.launcher.tap(reveal(form.findViewById(R.id.expertise_cardview)));
            pick("House wiring");
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
            choose(form, R.id.experience_cardview, "Five years");
            for (int i = 0; i < 2; i++) { // the current choice, tapped again, stays chosen
                me.launcher.tap(reveal(form.findViewById(R.id.experience_cardview)));
                View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                me.launcher.until("Five years offered", 10000, () -> Ui.row(list, "Five years") != null);
                assertEquals(View.VISIBLE, Ui.row(list, "Five years").findViewById(R.id.selected_iv).getVisibility());
                me.launcher.tap(Ui.row(list, "Five years"));
            }
            choose(form, R.id.status_cardview, "Looking for work");
            choose(form, R.id.education_cardview, "Trade diploma");
            me.launcher.tap(reveal(form.findViewById(R.id.agent_cardview)));
            Activity search = me.launcher.untilShown("com.lantazo.wallet.ReferrerSearchActivity", 10000);
            me.launcher.type(search.findViewById(R.id.searchEt), "Bob");
            RecyclerView found = search.findViewById(R.id.add_contact_recyclerview);
            me.launcher.until("the agent found", 10000, () -> found.getChildCount() > 0);
            me.launcher.tap(found.getChildAt(0).findViewById(R.id.friend_visible_layout));
            me.launcher.untilShown(JobRegistrationActivity.class.getName(), 10000);
            String agentId = String.valueOf(Long.parseLong(((TextView) form.findViewById(R.id.agent_tv)).getText().toString().replace(" ", "")));
            submit(form);

            // opened again, it shows what was registered; the salary is changed
            form = open(jobs, "Electrician");
            JobRegistrationActivity again = form;
            me.launcher.until("the saved profile", 15000, () -> Ui.shows(again, "House wiring") && Ui.shows(again, "Five years")
                    && Ui.shows(again, "Looking for work") && Ui.shows(again, "Trade diploma") && Ui.shows(again, agentId));
            assertEquals("25000.0", ((TextView) form.findViewById(R.id.salary_et)).getText().toString());
            View send = reveal(form.findViewById(R.id.submit_btn));
            me.launcher.until("submit enabled", 10000, send::isEnabled);
            me.launcher.type(form.findViewById(R.id.salary_et), "");
            assertFalse("submit stays enabled with the salary cleared", send.isEnabled());
            me.launcher.type(form.findViewById(R.id.salary_et), "30000");
            submit(form);

            JobRegistrationActivity updated = open(jobs, "Electrician");
            me.launcher.until("the updated salary", 15000, () -> ((TextView) updated.findViewById(R.id.salary_et)).getText().toString().equals("30000.0")
                    && Ui.shows(updated, "House wiring"));
        }
    }

    private JobRegistrationActivity open(Activity jobs, String category) throws Exception {
        me.launcher.untilShown(JobsHomeActivity.class.getName(), 10000);
        me.launcher.tap(Ui.row(jobs, category));
        return me.launcher.untilShown(JobRegistrationActivity.class.getName(), 10000);
    }

    /** Opens a choice list from its card and taps the option in it. */
    private void choose(Activity form, int card, String option) throws Exception {
        me.launcher.tap(reveal(form.findViewById(card)));
        pick(option);
    }

    private void pick(String option) throws Exception {
        me.launcher.until(option + " offered", 10000, () -> Ui.inWindows(option) != null);
        me.launcher.tap(Ui.row(Ui.inWindows(option)));
    }

    private void submit(Activity form) throws Exception {
        View button = reveal(form.findViewById(R.id.submit_btn));
        me.launcher.until("submit enabled", 10000, button::isEnabled);
        me.launcher.tap(button);
        me.launcher.until("the answer", 15000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_single) != null);
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_single));
    }

    /** Scrolls the form to the view, as a person scrolls to it. */
    private View reveal(View v) throws Exception {
        me.launcher.layout(v.getRootView());
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        me.launcher.step();
        return v;
    }
}
