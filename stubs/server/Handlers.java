package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.AppServer.array;
import static server.AppServer.json;
import static server.AppServer.log;
import static server.AppServer.phone;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server: the answers of {@link AppServer}, one per action the app sends,
 * with the fields the app's handler for that action reads (named where each is used).
 */
final class Handlers {

    /** Actions the app sends before it has a session (no "sId"). */
    static final Set<Integer> SESSIONLESS = new HashSet<>(Arrays.asList(20, 100, 126, 1100, 1251, 4000, 4500, 1998));

    private Handlers() {
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        // sign-in (PasswordLessSignInActivity, VerificationProcessor, OtpVerificationType)
        h.put(1251, r -> r.reply(authDetails(s, r.json.optString("mblDc"), r.json.optString("mbl"))));
        h.put(1100, r -> code(s, r, true));
        h.put(100, r -> code(s, r, false));
        h.put(126, r -> signUp(s, r));
        h.put(20, r -> login(s, r));
        // after login (PacketQueueProcessor, App.startRequiredProcessAfterResume)
        h.put(550, r -> r.reply(json("sucs", true, "type", r.json.optInt("type"), "srvrIP", s.host, "srvrPrt", s.udpPort())));
        h.put(549, r -> r.reply(json("sucs", true, "type", r.json.optInt("type"), "srvrIP", s.host, "srvrPrt", s.udpPort())));
        AppServer.Handler registration = r -> r.reply(json("sucs", true, "dataPort", s.udpPort()));
        h.put(4000, registration);
        h.put(4500, registration);
        h.put(1998, registration);
        h.put(190, r -> away(r));
        h.put(21, r -> r.reply(profile(r.account, true)));
        h.put(95, r -> {
            AppServer.Account a = s.byUtId.get(r.json.optLong("utId"));
            if (a == null) r.fail("No such user."); else r.reply(FriendHandlers.of(s).userDetails(r.account, a));
        });
        h.put(28, r -> {
            JSONObject o = new JSONObject(r.account.settings.toString());
            put(o, "sucs", true);
            put(o, "shwDntDstrbBtn", true); // do-not-disturb is offered (PrivacySettingsFragment)
            if (!o.has("gblClAcs"))
                put(o, "gblClAcs", true); // calls are allowed until the user mutes them (507)
            r.reply(o);
        });
        h.put(193, r -> {
            r.account.mood = r.json.optInt("mood", 1);
            r.reply(json("sucs", true, "mood", r.account.mood));
        });
        h.put(216, r -> toggleSetting(r));
        // session check: a valid session needs no answer but the ACK (an answer 76 means "invalid")
        h.put(76, r -> r.ack());
        // version check: the newest version code out ("avsrn", AboutRingActivity)
        h.put(298, r -> r.reply(json("sucs", true, "avsrn", "" + StartHandlers.of(s).latestVersion)));
        // contacts: id list (29) and details (23, 24), as "ProtoBuf" TLV (PacketParser.parsePacket)
        h.put(29, r -> contactIds(s, r));
        h.put(23, r -> contactDetails(s, r));
        h.put(24, r -> {
            AppServer.Account a = s.byUtId.get(r.json.optLong("utId"));
            List<AppServer.Account> list = new ArrayList<>();
            if (a != null) list.add(a);
            r.sendProto(contacts(s, r.account, list));
        });
        // home tabs: marketplace (the account's own figures); the agent dashboard and income tabs are in AgentHandlers
        h.put(4124, r -> MarketHandlers.of(s).customerType(r)); // the customer type the operator gave (MarketHandlers keeps it)
        h.put(4140, r -> MarketHandlers.of(s).cartCount(r)); // the cart's count (MarketHandlers keeps the carts)
        h.put(4203, r -> MarketHandlers.of(s).currentOffer(r)); // the store's current offer (MarketHandlers)
        Chats.register(s, h);
    }

    // ---- HTTP ----

    static JSONObject constants(AppServer s) {
        String b = s.baseUrl();
        return json("sucs", true, "ac", b + "ac/", "ims", b + "ims/", "imsres", b + "imsres/", "stmapi", b + "stmapi/",
                "stmres", b + "stmres/", "vodapi", b + "vodapi/", "vodres", b + "vodres/", "web", b + "web/",
                "pmntUrl", b + "pmnt/", "teamFlags", "teamflags/", "adsc", b + "adsc/", "utId", 0, "dd", 8,
                "cv", AppServer.CONSTANT_VERSION, "productShareUrlPrefix", b + "web/product/", "productShareUrlPostfix", "",
                "categoryImageUrlPrefix", b + "imsres/category/", "productImageUrlPrefix", b + "imsres/product/");
    }

    /** {@code <ac>comports/getinfo}: which verification a number takes, and for whom (AuthResponseParser.parseAuthDetails). */
    static JSONObject getinfo(AppServer s, Map<String, String> p) {
        return authDetails(s, p.get("mblDc"), p.get("mbl"));
    }

    private static JSONObject authDetails(AppServer s, String dialingCode, String mobile) {
        String phone = phone(dialingCode, mobile);
        if (phone.isEmpty())
            return json("success", false, "rc", 1, "mg", "Enter a mobile number.");
        AppServer.Account a = s.byPhone.get(phone);
        long ringId;
        int actionType;
        if (a != null) {
            ringId = a.ringId;
            actionType = 1;
        } else {
            AppServer.Signup u = s.signups.computeIfAbsent(phone, k -> {
                AppServer.Signup n = new AppServer.Signup();
                n.ringId = s.newRingId();
                n.dialingCode = dialingCode;
                n.mobile = mobile;
                s.signupPhoneByRingId.put(n.ringId, k);
                return n;
            });
            ringId = u.ringId;
            actionType = 2;
        }
        // vm 0: the code comes from this server (not Firebase)
        return json("success", true, "ringID", "" + ringId, "vm", 0, "actionType", actionType,
                "authServerIP", s.host, "comPort", s.udpPort());
    }

    /** {@code <ac>comports}: where the auth server is, for a number (lt 2) or an id (lt 1). */
    static JSONObject comports(AppServer s, Map<String, String> p) {
        if (p.containsKey("cv") && !p.get("cv").equals("" + AppServer.CONSTANT_VERSION))
            return json("success", false, "rc", 404, "mg", "Constants changed.");
        AppServer.Account a;
        if ("1".equals(p.get("lt")))
            a = s.byRingId.get(parseLong(p.get("ringID")));
        else
            a = s.byPhone.get(phone(p.get("mblDc"), p.get("mbl")));
        if (a == null)
            return json("success", false, "rc", 1, "mg", "There is no account for this number.");
        String closed = StartHandlers.of(s).closed(a);
        if (closed != null)
            return json("success", false, "rc", 1, "mg", closed);
        return json("success", true, "ringID", "" + a.ringId, "authServerIP", s.host, "comPort", s.udpPort());
    }

    // ---- sign-in and sign-up ----

    /**
     * 1100 (sign-in) and 100 (sign-up): without "vc" a code is sent to the number (here: printed);
     * with "vc" the code is checked. "sb" 2 asks for a call instead of an SMS.
     */
    private static void code(AppServer s, AppServer.Req r, boolean signIn) {
        long ringId = parseLong(r.json.optString("uId"));
        AppServer.Account a = s.byRingId.get(ringId);
        String phone;
        if (signIn) {
            phone = a != null ? phone(a.dialingCode, a.mobile) : s.signupPhoneByRingId.get(ringId);
        } else {
            phone = phone(r.json.optString("mblDc"), r.json.optString("mbl"));
            AppServer.Signup u = s.signups.get(phone);
            if (u == null || u.ringId != ringId) {
                r.fail("Ask for a code for this number first.");
                return;
            }
        }
        if (phone == null || phone.isEmpty()) {
            r.fail("Unknown account.");
            return;
        }
        if (r.json.optInt("idgt") == 1) {
            r.fail("This server sends its own codes.");
            return;
        }
        String vc = r.json.optString("vc", null);
        if (vc == null) {
            String code = s.newCode();
            s.codes.put(phone, code);
            log((r.json.optInt("sb", 1) == 2 ? "call to +" : "SMS to +") + phone + ": your code is " + code);
            r.reply(json("sucs", true, "cve", true));
            return;
        }
        if (!vc.trim().equals(s.codes.get(phone))) {
            r.reply(json("sucs", false, "rc", 1, "mg", "The code is not correct."));
            return;
        }
        s.codes.remove(phone);
        AppServer.Signup u = s.signups.get(phone);
        if (u != null)
            u.verified = true;
        String dialingCode = a != null ? a.dialingCode : u.dialingCode;
        String mobile = a != null ? a.mobile : u.mobile;
        JSONObject o = json("sucs", true, "mblDc", dialingCode, "mbl", mobile);
        if (signIn)
            put(o, "usrPw", a != null ? a.password : "");
        r.reply(o);
    }

    /** 126: a verified number becomes an account with the given name (PasswordlessSignUpConfirmationActivity). */
    private static void signUp(AppServer s, AppServer.Req r) {
        long ringId = parseLong(r.json.optString("uId"));
        String phone = s.signupPhoneByRingId.get(ringId);
        AppServer.Signup u = phone == null ? null : s.signups.get(phone);
        if (u == null || !u.verified) {
            r.fail("Verify the mobile number first.");
            return;
        }
        AppServer.Account a = new AppServer.Account();
        a.ringId = ringId;
        a.utId = s.newUtId();
        a.name = r.json.optString("nm", "");
        a.dialingCode = u.dialingCode;
        a.mobile = u.mobile;
        String chosen = r.json.optString("usrPw", "");
        a.password = chosen.isEmpty() ? s.randomText(40) : chosen;
        s.signups.remove(phone);
        s.signupPhoneByRingId.remove(ringId);
        s.byPhone.put(phone, a);
        s.byRingId.put(a.ringId, a);
        s.byUtId.put(a.utId, a);
        log("new account " + a.ringId + " (" + a.name + ", +" + phone + ")");
        r.reply(json("sucs", true, "uId", "" + a.ringId, "nm", a.name, "mbl", a.mobile, "mblDc", a.dialingCode, "usrPw", a.password));
    }

    /** 20: the password ("pw" at sign-in, "usrPw" at re-login) opens a session (PacketQueueProcessor.handleSignInResponse). */
    private static void login(AppServer s, AppServer.Req r) {
        AppServer.Account a = s.byRingId.get(parseLong(r.json.optString("uId")));
        if (a == null)
            a = s.byPhone.get(phone(r.json.optString("mblDc"), r.json.optString("mbl")));
        String password = r.json.optString("pw", r.json.optString("usrPw", ""));
        if (a == null || !a.password.equals(password)) {
            r.reply(json("sucs", false, "rc", 24, "mg", "The ID or password is not correct."));
            return;
        }
        String closed = StartHandlers.of(s).closed(a);
        if (closed != null) {
            r.reply(json("sucs", false, "rc", 1, "mg", closed));
            return;
        }
        String device = r.json.optString("did", "");
        if (a.sessionId != null && !device.equals(a.deviceId)) {
            // signed in on another device: the old session ends there (HomeActivity, action 76 rc 21);
            // a new sign-in from the same device keeps the old session id usable for what is in flight
            s.bySession.remove(a.sessionId);
            s.push(a, 76, json("sucs", false, "rc", 21, "uId", "" + a.ringId, "mg", "You signed in on another device."));
        }
        a.deviceId = device;
        if (!r.json.optString("dt", "").isEmpty()) // the device's push token, when the app has one
            StartHandlers.of(s).deviceTokens.put(a.ringId, r.json.optString("dt"));
        a.sessionId = s.randomText(24);
        a.address = r.from;
        a.presence = 2;
        s.bySession.put(a.sessionId, a);
        JSONObject srv = json("srvrIP", s.host, "srvrPrt", s.udpPort());
        JSONObject o = json("sucs", true, "sId", a.sessionId, "uId", "" + a.ringId, "utId", a.utId, "fn", a.name,
                "mbl", a.mobile, "mblDc", a.dialingCode, "pw", a.password, "usrPw", a.password, "imnv", 1, "lot", a.lastOnline, "mood", a.mood,
                "oIP", s.host, "oPrt", s.udpPort(), "srvrMp", json("12", srv, "13", srv, "14", srv));
        if (!a.profileImage.isEmpty())
            put(o, "prIm", a.profileImage);
        log("login " + a.ringId + " session " + a.sessionId);
        r.reply(o);
    }

    /** 0: the session id, every 15 s. */
    static void keepAlive(AppServer s, AppServer.Req r) {
        String sId = new String(r.payload, StandardCharsets.UTF_8).trim();
        AppServer.Account a = s.bySession.get(sId);
        if (a != null) {
            a.address = r.from;
            a.presence = 2;
        }
    }

    /** 190: the app goes away ("lsts" 3). */
    private static void away(AppServer.Req r) {
        if (r.account != null) {
            r.account.presence = r.json.optInt("lsts", 3);
            r.account.lastOnline = System.currentTimeMillis();
        }
    }

    /** The names under which action 28 gives back what 216 set ("sn" number: key), as PacketQueueProcessor reads them. */
    private static final String[] SETTING_KEYS = {null, "wle", "ple", "cfs", "pns", "cls", "cla", "chta", "fda", "anc", "ancht",
            "aifr", "afam", "aaf", null, null, "lnt", "gstStgs", "frndCll", "nnFrndCll"};

    /** 216: one setting ("sn" number, "sv" value); number 20 is the app language ("lngISO"). */
    private static void toggleSetting(AppServer.Req r) {
        int sn = r.json.optInt("sn");
        if (sn == 20) {
            put(r.account.settings, "lngISO", r.json.optString("lngISO"));
            r.reply(json("sucs", true, "sn", sn, "lngISO", r.json.optString("lngISO")));
            return;
        }
        if (sn <= 0 || sn >= SETTING_KEYS.length || SETTING_KEYS[sn] == null) {
            r.fail("Unknown setting.");
            return;
        }
        int sv = r.json.optInt("sv");
        put(r.account.settings, SETTING_KEYS[sn], sv);
        r.reply(json("sucs", true, "sn", sn, "sv", sv));
    }

    private static JSONObject profile(AppServer.Account a, boolean own) {
        JSONObject o = json("sucs", true, "utId", a.utId, "uId", "" + a.ringId, "fn", a.name, "prIm", a.profileImage,
                "ut", a.updateTime);
        if (own)
            put(o, "svcutId", 0);
        return FriendHandlers.about(a, o);
    }

    // ---- contacts ----

    /** 29: the ids of the friends, 11 bytes each (8 id, 1 unused, matched-by, friendship status). */
    private static void contactIds(AppServer s, AppServer.Req r) {
        ByteArrayOutputStream ids = new ByteArrayOutputStream();
        // friends and both sides of open friend requests, each with its status (FriendHandlers.status)
        FriendHandlers friends = FriendHandlers.of(s);
        for (AppServer.Account a : friends.contacts(r.account)) {
            ids.write(AppServer.number(a.utId, 8), 0, 8);
            ids.write(0);
            ids.write(friends.matchedBy(r.account, a));
            ids.write(friends.status(r.account, a));
        }
        Tlv t = new Tlv().flag(20, true).num(4, 1, 1).num(5, 0, 1).bytes2(19, ids.toByteArray()).num(53, 1, 1);
        r.sendProto(t.bytes());
    }

    /** 23: details of the asked ids ("utIDs": the ids' bytes, as signed numbers). */
    private static void contactDetails(AppServer s, AppServer.Req r) {
        JSONArray b = r.json.optJSONArray("utIDs");
        byte[] raw = new byte[b == null ? 0 : b.length()];
        for (int i = 0; i < raw.length; i++)
            raw[i] = (byte) b.optInt(i);
        List<AppServer.Account> list = new ArrayList<>();
        for (int i = 0; i + 8 <= raw.length; i += 8) {
            AppServer.Account a = s.byUtId.get(AppServer.number(raw, i, 8));
            if (a != null)
                list.add(a);
        }
        r.sendProto(contacts(s, r.account, list));
    }

    private static byte[] contacts(AppServer s, AppServer.Account me, List<AppServer.Account> list) {
        Tlv t = new Tlv().flag(20, true);
        for (AppServer.Account a : list) {
            boolean friend = me != null && me.friends.contains(a.utId);
            // an official account is contact type 3 in the others' lists (FriendListProcessor)
            boolean official = me != null && me.utId != a.utId && FriendHandlers.of(s).official(a);
            int status = me == null ? 0 : FriendHandlers.of(s).status(me, a);
            int access = me == null ? 1 : FriendHandlers.of(s).access(me, a);
            Tlv c = new Tlv().num(7, a.utId, 8).str(16, "" + a.ringId).str(17, a.name).str(151, a.profileImage)
                    .num(102, official ? 3 : friend ? 1 : 0, 1).num(104, status, 1).num(160, a.updateTime, 8)
                    .num(110, access, 1).num(111, access, 1).num(112, access, 1);
            t.bytes2(101, c.bytes());
        }
        return t.bytes();
    }

    /** Two-byte tags, one-byte lengths (tags 19 and 101: two-byte lengths), as PacketParser.parsePacket reads. */
    static final class Tlv {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Tlv num(int tag, long v, int size) {
            return raw(tag, AppServer.number(v, size));
        }

        Tlv flag(int tag, boolean v) {
            return num(tag, v ? 1 : 0, 1);
        }

        Tlv str(int tag, String v) {
            byte[] b = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            return raw(tag, Arrays.copyOf(b, Math.min(b.length, 255)));
        }

        Tlv raw(int tag, byte[] v) {
            out.write(tag >> 8);
            out.write(tag);
            out.write(v.length);
            out.write(v, 0, v.length);
            return this;
        }

        Tlv bytes2(int tag, byte[] v) {
            out.write(tag >> 8);
            out.write(tag);
            out.write(v.length >> 8);
            out.write(v.length);
            out.write(v, 0, v.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
