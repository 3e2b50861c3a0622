package jobs.agent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

import server.AppServer;
import server.FrameClient;
import start.SignedIn;

/**
 * Another account for the agent tests (a customer, a candidate, a voter), or the app's own account
 * before the app signs in, driven over the app's protocol through {@link FrameClient}: it signs up
 * (getinfo, 100, 126) or uses the account made for the app, gets its password by a sign-in code
 * (1100), opens a session (20) and then sends requests as the app does, with its session id.
 */
final class Client implements AutoCloseable {
    final FrameClient client;
    final String ringId, name;
    String sessionId;
    long utId;

    private Client(FrameClient client, String ringId, String name) {
        this.client = client;
        this.ringId = ringId;
        this.name = name;
    }

    /** A new account with this name, signed in. */
    static Client join(AppServer server, String name) throws Exception {
        String mobile = "7702" + (100000 + ThreadLocalRandom.current().nextInt(900000));
        FrameClient c = new FrameClient(server);
        return new Client(c, c.signUp("+44", mobile, name), name).login(server, "+44" + mobile);
    }

    /** The account made for the app's user (not yet signed in by the app), to act for it beforehand. */
    static Client of(SignedIn me) throws Exception {
        me.account();
        return new Client(new FrameClient(me.server), me.ringId, me.name).login(me.server, me.dialingCode + me.mobile);
    }

    private Client login(AppServer server, String phone) throws Exception {
        client.call(1100, new JSONObject().put("uId", ringId), false);
        JSONObject checked = client.call(1100, new JSONObject().put("uId", ringId).put("vc", server.codeFor(phone)), false);
        JSONObject login = client.call(20, new JSONObject().put("uId", ringId).put("pw", checked.getString("usrPw"))
                .put("did", "client-" + ringId), false);
        sessionId = login.getString("sId");
        utId = login.getLong("utId");
        return this;
    }

    /** A request of this account's session, as the app sends it; returns the server's answer. */
    JSONObject call(int action, JSONObject body) throws Exception {
        return client.call(action, body.put("sId", sessionId), false);
    }

    /** Applies for the countrywide programme in a district and upazila (508, as AgentRegistrationFragment sends it). */
    JSONObject apply(String agentName, int[] districtAndUpazila, String zone) throws Exception {
        return call(508, new JSONObject().put("nm", agentName).put("mblDc", "+44").put("mbl", "7700900123")
                .put("distId", districtAndUpazila[0]).put("subDistId", districtAndUpazila[1]).put("area", zone).put("agntTyp", 1));
    }

    /** Asks an agent to pay out cash from the community wallet (607 with method 14, as the cash-out dialog sends it). */
    JSONObject cashout(long agentUtId, double amount, String mobile) throws Exception {
        JSONArray fields = new JSONArray()
                .put(new JSONObject().put("fieldId", 1).put("value", mobile))
                .put(new JSONObject().put("fieldId", 2).put("value", "" + amount));
        return call(607, new JSONObject().put("paymentMethodId", 14).put("type", 1).put("agentId", agentUtId).put("fields", fields));
    }

    /** Buys one of a marketplace product through an agent, to pay the agent in cash (4197, as MarketProductDetailsActivity sends it); returns the order id. */
    String order(long agentUtId, String productId) throws Exception {
        return call(4197, new JSONObject().put("prodId", productId).put("agntId", agentUtId).put("paymentMethodId", 29)).getString("ordrId");
    }

    /** Orders coins (coin type 1) from an agent (2110, as WalletPurchaseThroughAgentActivity sends it). */
    JSONObject coinOrder(long agentUtId, long coins) throws Exception {
        return call(2110, new JSONObject().put("coinAmount", coins).put("cnTyp", 1).put("agentId", agentUtId));
    }

    /** Buys an investment bundle through an agent (530 with the agent gateway, as BuyNewInvestmentActivity sends it); returns the request id. */
    long invest(long agentUtId, long bundleId) throws Exception {
        return call(530, new JSONObject().put("productId", bundleId).put("paymentMethodTypeId", 28).put("rmk", "SOCIAL_INVESTMENT")
                .put("pmntIntrfc", 18).put("agentId", agentUtId)).getLong("id");
    }

    @Override
    public void close() {
        client.close();
    }
}
