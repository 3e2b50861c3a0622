package server;

import org.json.JSONObject;

import java.util.Map;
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

    final AppServer s;
    /** The e-mail address of each account (ring id), once verified (317). */
    final Map<Long, String> emails = new ConcurrentHashMap<>();
    /** An e-mail address waiting for its code (317), by ring id. */
    final Map<Long, String> pendingEmails = new ConcurrentHashMap<>();
    /** The last code sent to each e-mail address. */
    final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    /** A second number waiting for its code (318), by ring id: {dialing code, number}. */
    final Map<Long, String[]> pendingPhones = new ConcurrentHashMap<>();
    /** The newest app version code the service offers (298 "avsrn"); 0 until an operator releases one. */
    volatile int latestVersion;
    /** Accounts closed by their owner (316); they can't sign in again (comports, 20). */
    final java.util.Set<Long> deactivated = ConcurrentHashMap.newKeySet();
    /** The push (FCM) token each account's app registered last (205, or "dt" at sign-in), by ring id. */
    final Map<Long, String> deviceTokens = new ConcurrentHashMap<>();
    /** Reasons for closing an account, as the service's operators set them (id: text). */
    final Map<Integer, String> reasons = new java.util.concurrent.ConcurrentSkipListMap<>();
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
        return s.area(StartHandlers.class, StartHandlers::new);
    }

    /** The last code "sent" to this e-mail address (null when none). */
    public static String emailCodeFor(AppServer server, String email) {
        return of(server).emailCodes.get(email.trim().toLowerCase());
    }

    /** Operator call: a new app version (its version code) is out; 298 tells the apps. */
    public static void release(AppServer server, int versionCode) {
        of(server).latestVersion = versionCode;
    }

    /** Operator call: a reason users may give for closing their account (321 lists them); returns its id. */
    public static int deactivateReason(AppServer server, String text) {
        StartHandlers a = of(server);
        synchronized (a.reasons) {
            int id = a.reasons.size() + 1;
            a.reasons.put(id, text);
            return id;
        }
    }

    /**
     * What the server keeps of an account: "name", "email", "presence", "mood", "session" (open or
     * not), "deactivated", "deviceToken" (the push token its app registered), and the settings.
     */
    public static JSONObject account(AppServer server, String ringId) throws Exception {
        AppServer.Account a = server.byRingId.get(Handlers.parseLong(ringId));
        if (a == null)
            return null;
        JSONObject o = new JSONObject(a.settings.toString());
        AppServer.put(o, "name", a.name);
        AppServer.put(o, "email", of(server).emails.getOrDefault(a.ringId, ""));
        AppServer.put(o, "deactivated", of(server).deactivated.contains(a.ringId));
        AppServer.put(o, "deviceToken", of(server).deviceTokens.getOrDefault(a.ringId, ""));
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
        h.put(221, a::primaryEmail);
        h.put(315, a::ownNumber);
        h.put(318, a::secondNumber);
        // settings (GeneralSettingsFragment, PrivacySettingsFragment, AccountDeactivateActivity)
        h.put(507, a::toggle);
        h.put(25, a::profileSetting);
        h.put(321, a::deactivateWarning);
        h.put(316, a::deactivate);
        // the device's push token (MyFirebaseMessagingService.onNewToken, FcmTokenHelper)
        h.put(205, a::deviceToken);
    }

    /** A closed account's refusal at sign-in, or null for an open one (Handlers: comports and 20). */
    String closed(AppServer.Account a) {
        return a != null && deactivated.contains(a.ringId) ? "This account was closed by its owner." : null;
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

    /**
     * 221: the account's e-mail ("el"): without "vc" a code is sent there, with "vc" the code is
     * checked and the address becomes the account's. The code has 4 digits, the cells of the app's
     * entry (PinEntryView). Both answers give the address ("el").
     */
    private void primaryEmail(AppServer.Req r) {
        long ringId = r.account.ringId;
        String code = r.json.optString("vc", "");
        if (code.isEmpty()) {
            String email = r.json.optString("el").trim().toLowerCase();
            if (!email.contains("@")) {
                r.fail("Give an e-mail address.");
                return;
            }
            String sent = s.newCode().substring(2);
            pendingEmails.put(ringId, email);
            emailCodes.put(email, sent);
            log("e-mail to " + email + ": your code is " + sent);
            r.reply(json("sucs", true, "el", email));
            return;
        }
        String email = pendingEmails.get(ringId);
        if (email == null || !code.trim().equals(emailCodes.get(email))) {
            r.fail("The code is not correct.");
            return;
        }
        pendingEmails.remove(ringId);
        emailCodes.remove(email);
        emails.put(ringId, email);
        r.reply(json("sucs", true, "el", email));
    }

    /** 315: a code to the account's own number ("vc" absent) or its check; both answers name the number. */
    private void ownNumber(AppServer.Req r) {
        AppServer.Account a = r.account;
        String phone = phone(a.dialingCode, a.mobile);
        String vc = r.json.optString("vc", "");
        if (vc.isEmpty()) {
            String code = s.newCode();
            s.codes.put(phone, code);
            log((r.json.optInt("sb", 1) == 2 ? "call to +" : "SMS to +") + phone + ": your code is " + code);
        } else if (!vc.trim().equals(s.codes.get(phone))) {
            r.fail("The code is not correct.");
            return;
        } else {
            s.codes.remove(phone);
        }
        r.reply(json("sucs", true, "mblDc", a.dialingCode, "mbl", a.mobile));
    }

    /** 318: a second number ("mblDc", "mbl"): a code to it, then its check ("vc"). */
    private void secondNumber(AppServer.Req r) {
        String dialingCode = r.json.optString("mblDc"), mobile = r.json.optString("mbl");
        String phone = phone(dialingCode, mobile);
        String vc = r.json.optString("vc", "");
        if (phone.isEmpty()) {
            r.fail("Give a mobile number.");
            return;
        }
        if (vc.isEmpty()) {
            String code = s.newCode();
            s.codes.put(phone, code);
            pendingPhones.put(r.account.ringId, new String[]{dialingCode, mobile});
            log((r.json.optInt("sb", 1) == 2 ? "call to +" : "SMS to +") + phone + ": your code is " + code);
        } else {
            String[] pending = pendingPhones.get(r.account.ringId);
            if (pending == null || !phone(pending[0], pending[1]).equals(phone) || !vc.trim().equals(s.codes.get(phone))) {
                r.fail("The code is not correct.");
                return;
            }
            s.codes.remove(phone);
            pendingPhones.remove(r.account.ringId);
            AppServer.put(r.account.settings, "scndMbl", dialingCode + mobile);
        }
        r.reply(json("sucs", true, "mblDc", dialingCode, "mbl", mobile));
    }

    // ---- settings ----

    /** 507: an on/off setting ("sn", "tglV"); number 15 is "calls allowed" (28 gives it back as "gblClAcs"). */
    private void toggle(AppServer.Req r) {
        int sn = r.json.optInt("sn");
        if (sn != 15) {
            r.fail("Unknown setting.");
            return;
        }
        boolean value = r.json.optBoolean("tglV");
        AppServer.put(r.account.settings, "gblClAcs", value);
        r.reply(json("sucs", true, "sn", sn, "tglV", value));
    }

    /** 25: one profile setting, its name and value as the key of the request ("nvldt", "slvl"); 28 gives it back. */
    private void profileSetting(AppServer.Req r) {
        java.util.Set<String> request = new java.util.HashSet<>(java.util.Arrays.asList("actn", "sId", "pckId", "ttlHds", "pType", "svcutId"));
        int set = 0;
        for (String key : r.json.keySet()) {
            if (!request.contains(key)) {
                AppServer.put(r.account.settings, key, r.json.opt(key));
                set++;
            }
        }
        if (r.json.has("fn")) { // a new name (NewAboutEditInfo): what others see of the account from now on
            r.account.name = r.json.optString("fn");
            r.account.updateTime = System.currentTimeMillis();
        }
        if (set == 0)
            r.fail("No setting given.");
        else
            r.reply(json("sucs", true));
    }

    /** 321: before closing the account: its friends, its channels (none kept here) and the reasons to choose from. */
    private void deactivateWarning(AppServer.Req r) {
        org.json.JSONArray friends = new org.json.JSONArray();
        for (long utId : new java.util.ArrayList<>(r.account.friends)) {
            AppServer.Account f = s.byUtId.get(utId);
            if (f != null)
                friends.put(json("utId", f.utId, "uId", "" + f.ringId, "fn", f.name, "prIm", f.profileImage));
        }
        org.json.JSONArray list = new org.json.JSONArray();
        for (Map.Entry<Integer, String> e : reasons.entrySet())
            list.put(json("id", e.getKey(), "desc", e.getValue()));
        r.reply(json("sucs", true, "frnds", friends, "ttlFrnds", friends.length(), "chnlList", new org.json.JSONArray(),
                "ttlChnl", 0, "rsns", list));
    }

    /** 316: the account is closed for the reason given ("rsnid"); its session ends. */
    private void deactivate(AppServer.Req r) {
        if (!reasons.containsKey(r.json.optInt("rsnid"))) {
            r.fail("Choose a reason.");
            return;
        }
        AppServer.Account a = r.account;
        r.reply(json("sucs", true, "mg", "Your account is closed."));
        deactivated.add(a.ringId);
        s.bySession.remove(a.sessionId);
        log("account " + a.ringId + " closed (reason " + r.json.optInt("rsnid") + ")");
    }

    /** 205: the push token of the device ("dt"), kept for the account; PacketQueueProcessor reads "sucs". */
    private void deviceToken(AppServer.Req r) {
        String token = r.json.optString("dt", "").trim();
        if (token.isEmpty()) {
            r.fail("No device token given.");
            return;
        }
        deviceTokens.put(r.account.ringId, token);
        r.reply(json("sucs", true, "dt", deviceTokens.get(r.account.ringId)));
    }
}
