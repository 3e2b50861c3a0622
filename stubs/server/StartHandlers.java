package server;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import static server.AppServer.json;
import static server.AppServer.log;
import static server.AppServer.phone;

/**
 * STAND-IN for the app's server (not the real service): the answers for the account's own keys
 * (password recovery by phone or e-mail code, password change, the account's e-mail), built from
 * what clients sent before. Where the real service sends a code by SMS, call or e-mail, this prints
 * it ({@link AppServer#codeFor} for a number, {@link #emailCodeFor} for an e-mail address).
 */
public final class StartHandlers {

    private static final Map<AppServer, StartHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    final AppServer s;
    /** The e-mail address of each account (ring id), once verified (317). */
    final Map<Long, String> emails = new ConcurrentHashMap<>();
    /** An e-mail address waiting for its code (317), by ring id. */
    final Map<Long, String> pendingEmails = new ConcurrentHashMap<>();
    /** The last code sent to each e-mail address. */
    final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    /** Recovery in progress (217 sent a code; 218 proved it), by the "hcd" handed out. */
    final Map<String, Recovery> recoveries = new ConcurrentHashMap<>();

    static final class Recovery {
        long ringId;
        String target;
        boolean proved;
    }

    private StartHandlers(AppServer s) {
        this.s = s;
    }

    static StartHandlers of(AppServer s) {
        return BY_SERVER.computeIfAbsent(s, StartHandlers::new);
    }

    /** The last code "sent" to this e-mail address (null when none). */
    public static String emailCodeFor(AppServer server, String email) {
        return of(server).emailCodes.get(email.trim().toLowerCase());
    }

    /** What the server keeps of an account's session and settings: "presence", "mood", "session" (open or not), and the settings. */
    public static JSONObject account(AppServer server, String ringId) throws Exception {
        AppServer.Account a = server.byRingId.get(Handlers.parseLong(ringId));
        if (a == null)
            return null;
        JSONObject o = new JSONObject(a.settings.toString());
        AppServer.put(o, "presence", a.presence);
        AppServer.put(o, "mood", a.mood);
        AppServer.put(o, "session", a.sessionId != null && server.bySession.containsKey(a.sessionId));
        return o;
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        StartHandlers a = of(s);
        // password recovery (SignInPasswordActivity, AccountSettingsFragment, RecoverPasswordActivity,
        // RingOTPActivity and RingEmailOTPActivity with work id 2)
        h.put(222, a::suggestions);
        h.put(217, a::recoveryCode);
        h.put(218, a::recoveryCheck);
        h.put(219, a::resetPassword);
        // the signed-in account (PasswordChangeActivity, AccountSettingsFragment)
        h.put(130, a::changePassword);
        h.put(317, a::email);
    }

    // ---- password recovery ----

    /** 222: where a code can be sent for this ring id ("sgtnsM": "5" the id, "1" the number, "2" the e-mail). */
    private void suggestions(AppServer.Req r) {
        AppServer.Account a = s.byRingId.get(Handlers.parseLong(r.json.optString("rb")));
        if (a == null) {
            r.fail("There is no account with this ID.");
            return;
        }
        JSONObject options = json("5", "" + a.ringId);
        if (!a.mobile.isEmpty())
            AppServer.put(options, "1", a.dialingCode + " " + a.mobile);
        if (emails.containsKey(a.ringId))
            AppServer.put(options, "2", emails.get(a.ringId));
        r.reply(json("sucs", true, "sgtnsM", options));
    }

    /** 217: a code to the account's number ("rb" "dialing code:number", "lt" 2) or e-mail ("lt" 3). */
    private void recoveryCode(AppServer.Req r) {
        AppServer.Account a = s.byRingId.get(Handlers.parseLong(r.json.optString("uId")));
        String target = target(a, r.json.optInt("lt"), r.json.optString("rb"));
        if (target == null) {
            r.fail(r.json.optInt("lt") == 3 ? "This e-mail is not the account's." : "This number is not the account's.");
            return;
        }
        String code = s.newCode();
        if (target.contains("@")) {
            emailCodes.put(target, code);
            log("e-mail to " + target + ": your code is " + code);
        } else {
            s.codes.put(target, code);
            log((r.json.optInt("sb", 1) == 2 ? "call to +" : "SMS to +") + target + ": your code is " + code);
        }
        Recovery rec = new Recovery();
        rec.ringId = a.ringId;
        rec.target = target;
        String hcd = s.randomText(20);
        recoveries.put(hcd, rec);
        r.reply(json("sucs", true, "hcd", hcd));
    }

    /** 218: the code ("vc") for the recovery begun with "hcd"; hands out the proof (a new "hcd") that 219 takes. */
    private void recoveryCheck(AppServer.Req r) {
        Recovery rec = recoveries.get(r.json.optString("hcd"));
        String vc = r.json.optString("vc").trim();
        String sent = rec == null ? null : (rec.target.contains("@") ? emailCodes : s.codes).get(rec.target);
        if (rec == null || rec.proved || sent == null || !sent.equals(vc)) {
            r.fail("The code is not correct.");
            return;
        }
        (rec.target.contains("@") ? emailCodes : s.codes).remove(rec.target);
        recoveries.remove(r.json.optString("hcd"));
        rec.proved = true;
        String proof = s.randomText(20);
        recoveries.put(proof, rec);
        AppServer.Account a = s.byRingId.get(rec.ringId);
        r.reply(json("sucs", true, "hcd", proof, "mblDc", a.dialingCode, "mbl", a.mobile));
    }

    /** 219: the new password ("nPw") for the account whose code was proved ("hcd"). */
    private void resetPassword(AppServer.Req r) {
        Recovery rec = recoveries.get(r.json.optString("hcd"));
        String password = r.json.optString("nPw");
        if (rec == null || !rec.proved || rec.ringId != Handlers.parseLong(r.json.optString("uId")) || password.isEmpty()) {
            r.fail("Verify the account first.");
            return;
        }
        recoveries.remove(r.json.optString("hcd"));
        s.byRingId.get(rec.ringId).password = password;
        log("new password for " + rec.ringId);
        r.reply(json("sucs", true));
    }

    /** The phone (digits) or e-mail that recovery codes go to, when "rb" is the account's. */
    private String target(AppServer.Account a, int type, String rb) {
        if (a == null)
            return null;
        if (type == 3) {
            String email = emails.get(a.ringId);
            return email != null && email.equalsIgnoreCase(rb.trim()) ? email : null;
        }
        String[] parts = rb.split(":", 2);
        String given = parts.length == 2 ? phone(parts[0], parts[1]) : phone("", rb);
        return !a.mobile.isEmpty() && given.equals(phone(a.dialingCode, a.mobile)) ? given : null;
    }

    // ---- the signed-in account ----

    /**
     * 130: a new password ("nPw") in place of the old one ("oPw"). The answer still goes with the
     * old password, the key the app holds until it reads this answer.
     */
    private void changePassword(AppServer.Req r) {
        AppServer.Account a = r.account;
        if (!a.password.equals(r.json.optString("oPw"))) {
            r.fail("The old password is not correct.");
            return;
        }
        String password = r.json.optString("nPw");
        if (password.isEmpty()) {
            r.fail("Give a new password.");
            return;
        }
        r.reply(json("sucs", true));
        a.password = password;
    }

    /**
     * 317: an e-mail address for the account ("el"); without "evc" a code is sent to it (the answer
     * says so in "mg"), with "evc" the code is checked and the address becomes the account's.
     */
    private void email(AppServer.Req r) {
        long ringId = r.account.ringId;
        String email = r.json.optString("el").trim().toLowerCase();
        String code = r.json.optString("evc", "");
        if (code.isEmpty()) {
            if (!email.contains("@")) {
                r.fail("Give an e-mail address.");
                return;
            }
            String sent = s.newCode();
            pendingEmails.put(ringId, email);
            emailCodes.put(email, sent);
            log("e-mail to " + email + ": your code is " + sent);
            r.reply(json("sucs", true, "mg", "A code was sent to " + email + "."));
            return;
        }
        if (!email.equals(pendingEmails.get(ringId)) || !code.trim().equals(emailCodes.get(email))) {
            r.fail("The code is not correct.");
            return;
        }
        pendingEmails.remove(ringId);
        emailCodes.remove(email);
        emails.put(ringId, email);
        r.reply(json("sucs", true));
    }
}
