package jobs.start;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import java.io.File;

import com.lantazo.utils.SimpleEncryption;

import org.json.JSONObject;

import server.AppServer;
import server.FrameClient;
import start.Launcher;

/**
 * The first steps of a fresh install for the sign-in and sign-up tests: the program starts from
 * its launcher against a stand-in, the user picks the first language and lands on the
 * password-less sign-in screen, where a number asks for a code (the one the stand-in printed).
 */
final class FirstRun {
    final AppServer server;
    final Launcher launcher;
    Activity signIn;

    FirstRun(String job) throws Exception {
        server = AppServer.start(0, 0);
        System.setProperty("constants.url", server.constantsUrl());
        launcher = new Launcher(new File("target/jobs/" + job));
        launcher.launch("com.lantazo.ring.SplashScreen");
        Activity languages = launcher.untilShown("com.lantazo.utils.localization.LanguageSelectionActivity", 20000);
        RecyclerView list = languages.findViewById(R.id.recyclerView);
        launcher.until("language rows", 10000, () -> list.getChildCount() > 0);
        launcher.tap(list.getChildAt(0));
        signIn = launcher.untilShown("com.lantazo.ring.PasswordLessSignInActivity", 20000);
    }

    /** Gives the number, waits for the code page and enters the code the stand-in sent. */
    void codeFor(String dialingCode, String mobile) throws Exception {
        launcher.type(signIn.findViewById(R.id.rng_new_signin_LoginCountryDialCode), dialingCode);
        launcher.type(signIn.findViewById(R.id.rng_new_signin_LoginPhoneEditText), mobile);
        launcher.tap(signIn.findViewById(R.id.btn_phn_user_next));
        TextView codeFor = signIn.findViewById(R.id.plsa_code_for_phone_TV);
        launcher.until("the code page", 20000, () -> codeFor.getText().toString().equals(dialingCode + " " + mobile)
                && server.codeFor(dialingCode + mobile) != null);
        launcher.run(500); // the answer that sent the code reaches the app after the code is printed
        launcher.type(signIn.findViewById(R.id.edt_txt_password_phn_no), server.codeFor(dialingCode + mobile));
        launcher.tap(signIn.findViewById(R.id.btn_phn_user_done));
    }

    /**
     * An account made earlier over the protocol, as another phone would (getinfo, 100 code, 126
     * with a password, SHA-1 hex as the app's SimpleEncryption makes it); returns its ring id.
     */
    static String account(AppServer server, String dialingCode, String mobile, String name, String password) throws Exception {
        try (FrameClient c = new FrameClient(server)) {
            String ringId = c.http(server.baseUrl() + "ac/comports/getinfo", "mblDc", dialingCode, "mbl", mobile).getString("ringID");
            JSONObject phone = new JSONObject().put("uId", ringId).put("mblDc", dialingCode).put("mbl", mobile).put("sb", 1);
            c.call(100, phone, false);
            c.call(100, new JSONObject(phone.toString()).put("vc", server.codeFor(dialingCode + mobile)), false);
            return c.call(126, new JSONObject(phone.toString()).put("nm", name)
                    .put("usrPw", SimpleEncryption.getEncryptedPassword(password)), false).getString("uId");
        }
    }

    /** A new account with this name and password, signed in with its ring id and password (J007's way); returns the ring id. */
    String passwordSignIn(String name, String password) throws Exception {
        String ringId = account(server, "+44", newMobile(), name, password);
        launcher.tap(signIn.findViewById(R.id.tv_signin_password));
        Activity screen = launcher.untilShown("com.lantazo.ring.SignInPasswordActivity", 10000);
        launcher.type(screen.findViewById(R.id.et_ringid), ringId);
        launcher.type(screen.findViewById(R.id.et_password), password);
        launcher.tap(screen.findViewById(R.id.btn_phn_user_next));
        launcher.untilShown("com.lantazo.ringme.HomeActivity", 30000);
        return ringId;
    }

    static String newMobile() {
        return "7700" + (100000 + java.util.concurrent.ThreadLocalRandom.current().nextInt(900000));
    }
}
