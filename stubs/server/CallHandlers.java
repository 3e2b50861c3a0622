package server;

import org.json.JSONObject;

import java.util.Map;

import static server.AppServer.json;

/**
 * STAND-IN for the app's server (not the real service): call signalling. 174 (RequestSender.
 * sendFriendCallAuthSignalRequest) asks to call a user; the caller gets where the call's media go
 * and who the callee is (RingOutgoingCallService.onReceivedMessage), and the callee, when signed in,
 * hears 374 about the caller (PacketQueueProcessor.processCallSignal). The media address is this
 * server's own: the call itself is the business of the native call library, whose stand-in connects
 * nowhere.
 */
final class CallHandlers {

    private CallHandlers() {
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        h.put(174, r -> {
            AppServer.Account callee = s.byUtId.get(r.json.optLong("futId"));
            if (callee == null || callee == r.account) {
                r.fail("No such user.");
                return;
            }
            String callId = r.json.optString("callID");
            int callType = r.json.optInt("calT", 1);
            AppServer.log("call " + callId + ": " + r.account.utId + " -> " + callee.utId);
            r.reply(call(s, callee, callId, callType));
            s.push(callee, 374, call(s, r.account, callId, callType));
        });
    }

    /** The other side of a call, as both readers want it ("psnc" is the presence: 1 offline, 2 online). */
    private static JSONObject call(AppServer s, AppServer.Account other, String callId, int callType) {
        return json("sucs", true, "futId", other.utId, "callID", callId, "calT", callType, "swIp", s.host,
                "swPr", s.udpPort(), "fn", other.name, "prIm", other.profileImage, "psnc", other.presence, "mood", other.mood,
                "dvc", 2, "tm", System.currentTimeMillis());
    }
}
