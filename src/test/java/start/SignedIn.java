package start;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.ThreadLocalRandom;

import server.AppServer;
import server.FrameClient;

/**
 * A signed-in program for job tests: a stand-in server (its own, or one given), a new account on
 * it made through {@link FrameClient} (a fresh number each time), and the sign-in through the
 * app's own screens as a new user does it (J001): SplashScreen, language choice,
 * PasswordLessSignInActivity with the number and the code the stand-in printed, HomeActivity.
 * <p>
 * As a rule: {@code @Rule public SignedIn me = new SignedIn("J024");} signs in before each test
 * ({@code me.home}, {@code me.launcher}, {@code me.server}) and stops its own server afterwards.
 * Or by hand: {@code SignedIn me = new SignedIn("J024", server).signIn();} (call {@link #account()}
 * first to let other accounts befriend it before it signs in). Screenshots go to target/jobs/&lt;job&gt;.
 */
public class SignedIn extends ExternalResource {
    public final String job;
    public AppServer server;
    public String dialingCode = "+44", mobile, name, ringId;
    public Launcher launcher;
    public FragmentActivity home;
    private boolean ownServer;

    public SignedIn(String job) {
        this(job, null);
    }

    public SignedIn(String job, AppServer server) {
        this.job = job;
        this.server = server;
    }

    @Override
    protected void before() throws Throwable {
        try {
            signIn();
        } catch (Throwable t) {
            after();
            throw t;
        }
    }

    @Override
    protected void after() {
        try {
            if (launcher != null)
                launcher.finish();
        } catch (Exception e) {
            Launcher.log("last screenshot failed: " + e);
        }
        if (ownServer)
            server.stop();
    }

    /** For a test that signs in by hand: closes its other clients, then stops what signIn started. */
    public void stop(AutoCloseable... clients) throws Exception {
        for (AutoCloseable c : clients)
            if (c != null)
                c.close();
        after();
    }

    /** The stand-in (started here if none was given) and a new account on it, made by an earlier client. */
    public SignedIn account() throws Exception {
        if (server == null) {
            server = AppServer.start(0, 0);
            ownServer = true;
        }
        System.setProperty("constants.url", server.constantsUrl());
        if (ringId == null) {
            mobile = "7700" + (100000 + ThreadLocalRandom.current().nextInt(900000));
            name = "User " + mobile.substring(6);
            try (FrameClient earlier = new FrameClient(server)) {
                ringId = earlier.signUp(dialingCode, mobile, name);
            }
        }
        return this;
    }

    /** What the account does on another client before the app signs it in (a friend, a post). */
    public interface Earlier {
        void run(SignedIn me) throws Exception;
    }

    private Earlier earlier;

    /** Has the account do this on another client once it is made, before the app signs it in (in {@link #signIn}). */
    public SignedIn first(Earlier earlier) {
        this.earlier = earlier;
        return this;
    }

    /** Launches the program and signs the account in through its screens, up to HomeActivity. */
    public SignedIn signIn() throws Exception {
        account();
        if (earlier != null)
            earlier.run(this);
        earlier = null;
        launcher = new Launcher(new File("target/jobs/" + job));
        launcher.launch("com.lantazo.ring.SplashScreen");

        // first run: no language chosen yet
        Activity languages = launcher.untilShown("com.lantazo.utils.localization.LanguageSelectionActivity", 20000);
        RecyclerView list = languages.findViewById(R.id.recyclerView);
        launcher.until("language rows", 10000, () -> list.getChildCount() > 0);
        launcher.tap(list.getChildAt(0));

        Activity signIn = launcher.untilShown("com.lantazo.ring.PasswordLessSignInActivity", 20000);
        launcher.type(signIn.findViewById(R.id.rng_new_signin_LoginCountryDialCode), dialingCode);
        launcher.type(signIn.findViewById(R.id.rng_new_signin_LoginPhoneEditText), mobile);
        launcher.tap(signIn.findViewById(R.id.btn_phn_user_next));

        // the code page names the number once the server has sent the code
        TextView codeFor = signIn.findViewById(R.id.plsa_code_for_phone_TV);
        launcher.until("the code page", 20000, () -> codeFor.getText().toString().equals(dialingCode + " " + mobile)
                && server.codeFor(dialingCode + mobile) != null);
        // the app has handled the code answer once its resend countdown runs
        TextView countdown = signIn.findViewById(R.id.plsa_otp_SendCodeTime_TV);
        launcher.until("the code answer", 20000, () -> countdown.getText().toString().matches("[1-9][0-9]*"));
        launcher.type(signIn.findViewById(R.id.edt_txt_password_phn_no), server.codeFor(dialingCode + mobile));
        launcher.tap(signIn.findViewById(R.id.btn_phn_user_done));

        home = launcher.untilShown("com.lantazo.ringme.HomeActivity", 30000);
        return this;
    }
}
