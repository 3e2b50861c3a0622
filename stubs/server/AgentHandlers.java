package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static server.AppServer.json;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server (not the real service): the answers for the agent's own tools
 * (com.lantazo.ringagent: dashboard, balances, customer requests, income, account, readiness, agent
 * search) and the agent programmes (com.lantazo.ring.agent and nrbagent: apply, vote, voters). Each
 * answer carries the fields the app's handler for that action reads, built from what clients sent
 * before: registrations (508), votes (1034), referrers (516), customers' cash-out requests and
 * investments through an agent (607, 530), updates of those requests (631), purchases from the
 * agent's cash balance (3071), deposits paid through a gateway (526), cash-outs (541), the agent's
 * prices of customers' coin orders (2111). The agent's income (2117) is computed from these.
 * <p>
 * What the real service's operators configure (the district/upazila and country/city lists, the
 * programmes' names and registration fees, the security-money products, the agent coin bundles, the
 * commissions and the cash-out limits) and what its back office books (a deposit paid at a bank
 * counter) have no client action: the operator calls below (area, city, programme, fee, product,
 * bundle, commission, cashoutLimits, credit) set them, and the server keeps them in memory like
 * everything else.
 */
public final class AgentHandlers {

    /** Agent types (com.lantazo.ring.nrbagent.AgentType). */
    public static final int COUNTRYWIDE = 1, NRB = 2;
    /** Coin types of the balances (2106 "cnTyp"): coin stock, gold coin, cash (security) balance. */
    public static final int COIN = 1, GOLD_COIN = 2, CASH = 5;
    /** Product type of a customer's cash-out request through an agent (OrderRequestListActivity). */
    public static final int CASHOUT = 100;
    /** Cash-out method "through an agent" of a community-wallet cash-out (607 "paymentMethodId"). */
    public static final int AGENT_CASHOUT_METHOD = 14;
    /** The fields of that method (607 "fields": "fieldId" and "value"): the mobile number and the amount. */
    public static final int FIELD_MOBILE = 1, FIELD_AMOUNT = 2;
    /** Bundle list of agent stock (1038/3051 "cnBnType") and its payment from the agent's cash balance ("paymentMethodTypeId"). */
    static final int AGENT_COIN_BUNDLE = 3, AGENT_WALLET = 29;
    /** Payment gateway "through an agent" of a purchase (530 "paymentMethodTypeId"). */
    static final int AGENT_GATEWAY = 28;
    /** States of a customer's coin order (2114 "tranSts"): waiting for the agent's price, waiting for the customer's payment, paid. */
    static final int SALE_RATE = 102, SALE_PAYMENT = 103, SALE_PAID = 104;
    /** Votes each user may give per agent programme (1032 "mxVtCnt"). */
    static final int VOTES_PER_USER = 1;
    /**
     * Status of an application whose registration fee is paid: AgentRegistrationActivity and
     * NrbAgentRegistrationActivity mark the second step done, and the interview step still
     * offers the votes (statuses 1 to 3); 2 shows the payment pending.
     */
    static final int FEE_PAID = 3;
    /**
     * An application's status (0 to 5) in the words the app's registration steps show for it
     * (AgentRegistrationActivity, NrbAgentRegistrationActivity: Application, Registration fee with
     * Pay the fee and Payment pending, Interview with Get approved; 5 all steps done).
     */
    static final String[] STATUS_WORDS = {"Not applied", "Registration fee: pay the fee", "Registration fee: payment pending",
            "Registration fee: paid", "Interview: get approved", "Approved"};

    final AppServer s;
    /** Registrations by user and programme ("utId/type"). */
    final Map<String, Agent> agents = new ConcurrentHashMap<>();
    final Map<Long, Ledger> ledgers = new ConcurrentHashMap<>();
    final List<Area> areas = new CopyOnWriteArrayList<>();
    final List<Order> orders = new CopyOnWriteArrayList<>();
    final List<JSONObject> products = new CopyOnWriteArrayList<>();
    final List<JSONObject> bundles = new CopyOnWriteArrayList<>();
    /** Each programme's registration fee (the security money an applicant pays), by agent type. */
    final Map<Integer, JSONObject> fees = new ConcurrentHashMap<>();
    /** Candidates each user voted for, by "voterUtId/type". */
    final Map<String, Set<Long>> votes = new ConcurrentHashMap<>();
    /** Each applicant's referrer (516), the referrer's user table id by "utId/type". */
    final Map<String, Long> referrers = new ConcurrentHashMap<>();
    /** The programmes' names by agent type, the commission percentages by kind (2117 field), the cash-out limits of the cash balance. */
    final Map<Integer, String> programmes = new ConcurrentHashMap<>();
    final Map<String, Double> commissions = new ConcurrentHashMap<>();
    volatile long minCashout = 1, maxCashout = Long.MAX_VALUE;
    private final AtomicLong ids = new AtomicLong(7001);

    static final class Agent {
        long utId;
        int type, status, distId, subDistId;
        String name = "", dialingCode = "", mobile = "", area = "", countryIso = "";
        long since = System.currentTimeMillis();
        /** The security deposit paid: the registration fees paid through a gateway (526). */
        double security;
    }

    static final class Ledger {
        final Map<Integer, Double> balance = new ConcurrentHashMap<>();
        /** Coins sold to customers and still waiting for their payment, by coin type. */
        final Map<Integer, Double> pendingSale = new ConcurrentHashMap<>();
        final Map<Integer, Double> sold = new ConcurrentHashMap<>();
        final List<JSONObject> purchases = new CopyOnWriteArrayList<>();

        double of(int coinType) {
            return balance.getOrDefault(coinType, 0d);
        }

        void add(int coinType, double amount) {
            balance.merge(coinType, amount, Double::sum);
        }
    }

    /** A district (subDistId 0) or upazila of a district; for NRB a country (distId 0) or a city of it. */
    static final class Area {
        int type, distId, subDistId;
        String name = "", countryIso = "";
    }

    /** A customer's request handled by an agent (630/631 on the agent's side, 619 on the customer's). */
    static final class Order {
        long id, requester, agent, prodId;
        int prodTyp, status;
        double price;
        String tranId = "", prodNm = "", phone = "", subMethod = "", currency = "BDT", remark = "";
        long requested = System.currentTimeMillis();
    }

    private AgentHandlers(AppServer s) {
        this.s = s;
    }

    static AgentHandlers of(AppServer s) {
        return s.area(AgentHandlers.class, AgentHandlers::new);
    }

    // ---- operator calls (what the real service configures or books without a client action) ----

    /** Adds a district with one upazila (countrywide programme); returns {distId, subDistId}. */
    public static int[] area(AppServer server, String district, String upazila) {
        AgentHandlers a = of(server);
        Area d = null;
        for (Area x : a.areas)
            if (x.type == COUNTRYWIDE && x.subDistId == 0 && x.name.equals(district))
                d = x;
        if (d == null) {
            d = new Area();
            d.type = COUNTRYWIDE;
            d.distId = (int) a.ids.incrementAndGet();
            d.name = district;
            a.areas.add(d);
        }
        Area u = new Area();
        u.type = COUNTRYWIDE;
        u.distId = d.distId;
        u.subDistId = (int) a.ids.incrementAndGet();
        u.name = upazila;
        a.areas.add(u);
        return new int[]{d.distId, u.subDistId};
    }

    /** Adds a country (ISO code) with one city (NRB programme); returns the city id. */
    public static int city(AppServer server, String countryIso, String country, String city) {
        AgentHandlers a = of(server);
        boolean known = false;
        for (Area x : a.areas)
            known |= x.type == NRB && x.distId == 0 && x.countryIso.equalsIgnoreCase(countryIso);
        if (!known) {
            Area c = new Area();
            c.type = NRB;
            c.countryIso = countryIso;
            c.name = country;
            a.areas.add(c);
        }
        Area t = new Area();
        t.type = NRB;
        t.countryIso = countryIso;
        t.distId = (int) a.ids.incrementAndGet();
        t.name = city;
        a.areas.add(t);
        return t.distId;
    }

    /** The back office books a deposit (or takes one back) on a user's balance of one coin type; it shows in the account summary. */
    public static void credit(AppServer server, long utId, int coinType, double amount) {
        AgentHandlers a = of(server);
        Ledger l = a.ledger(utId);
        l.add(coinType, amount);
        l.purchases.add(json("cnTyp", coinType, "cnAmnt", amount, "prc", amount, "transId", "D" + a.ids.incrementAndGet(),
                "tm", System.currentTimeMillis(), "curnIso", "BDT"));
    }

    /** Names a programme (agent type 1 countrywide, 2 NRB), as the dashboard and the readiness details show it. */
    public static void programme(AppServer server, int type, String name) {
        of(server).programmes.put(type, name);
    }

    /** The commission an agent earns, in percent of what clients did through the agent, for one kind (a 2117 field: cshOutCom, invstmentCom, coinSaleCom, goldCoinSaleCom, prdSaleCom). */
    public static void commission(AppServer server, String kind, double percent) {
        of(server).commissions.put(kind, percent);
    }

    /**
     * The smallest and largest amount that may be cashed out at once: of an agent's cash balance
     * (541), and of the wallets (1098; the limits that 1026, 3030, 3050 and 602 give, the largest
     * no more than the balance).
     */
    public static void cashoutLimits(AppServer server, long min, long max) {
        AgentHandlers a = of(server);
        a.minCashout = min;
        a.maxCashout = max;
    }

    /** A user's balance of one coin type as this server keeps it. */
    public static double balance(AppServer server, long utId, int coinType) {
        return of(server).ledger(utId).of(coinType);
    }

    /** Offers a bundle of agent coin stock (coin type 1 or 2) for a price from the cash balance; returns its id. */
    public static long bundle(AppServer server, int coinType, double coins, double price) {
        AgentHandlers a = of(server);
        long id = a.ids.incrementAndGet();
        a.bundles.add(json("coinId", coinType, "coinBundleId", id, "coinQuantity", (long) coins, "bundlePrice", price,
                "exchangeRate", coins == 0 ? 0 : price / coins, "currencyISOCode", "BDT", "coinName", coinType == COIN ? "Coin" : "Gold coin",
                "active", true, "paymentMethodTypeId", AGENT_WALLET));
        return id;
    }

    /** Offers a security-money product (the agent's deposit) for a payment method type; returns its id. */
    public static long product(AppServer server, int paymentMethodType, String name, double price) {
        AgentHandlers a = of(server);
        long id = a.ids.incrementAndGet();
        a.products.add(json("productId", id, "price", price, "name", name, "currencyISO", "BDT", "productCategory", 1067,
                "paymentMethodTypeId", paymentMethodType));
        return id;
    }

    /**
     * Sets a programme's registration fee (agent type 1 countrywide, 2 NRB): the security money an
     * applicant pays (509 "prdct", 526), which moves the application on and is held as its
     * security deposit; returns its product id.
     */
    public static long fee(AppServer server, int type, String name, double price) {
        AgentHandlers a = of(server);
        long id = a.ids.incrementAndGet();
        a.fees.put(type, json("productId", id, "price", price, "name", name, "currencyISO", "BDT", "productCategory", 1067));
        return id;
    }

    /** The user table id of the account with this ring id (0 when there is none). */
    public static long utIdOf(AppServer server, String ringId) {
        AppServer.Account a = server.byRingId.get(Handlers.parseLong(ringId));
        return a == null ? 0 : a.utId;
    }

    /** A user's registration in a programme as this server keeps it: status, or -1 when not registered. */
    public static int status(AppServer server, long utId, int type) {
        Agent g = of(server).agents.get(utId + "/" + type);
        return g == null ? -1 : g.status;
    }

    /** The security deposit a user paid in a programme (the registration fees, 526), as 509 answers it. */
    public static double security(AppServer server, long utId, int type) {
        Agent g = of(server).agents.get(utId + "/" + type);
        return g == null ? 0 : g.security;
    }

    /** The registration's district (countrywide) or city (NRB) id, its upazila id and its area text. */
    public static Object[] registration(AppServer server, long utId, int type) {
        Agent g = of(server).agents.get(utId + "/" + type);
        return g == null ? null : new Object[]{g.name, g.distId, g.subDistId, g.area, g.countryIso};
    }

    /** The user table id of a user's referrer in a programme (516), or 0. */
    public static long referrer(AppServer server, long utId, int type) {
        return of(server).referrers.getOrDefault(utId + "/" + type, 0L);
    }

    /** The status of a customer's request (0 pending, 1 canceled, 2 accepted, 3 received), or -1. */
    public static int orderStatus(AppServer server, long orderId) {
        Order o = of(server).order(orderId);
        return o == null ? -1 : o.status;
    }

    // ---- the answers ----

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        AgentHandlers a = of(s);
        // programmes: status, apply, locations, cancel, search, votes
        h.put(509, a::status);
        h.put(508, a::apply);
        h.put(510, a::locations);
        h.put(517, a::cancel);
        h.put(998, a::search);
        h.put(1032, a::myAgents);
        h.put(1034, a::vote);
        h.put(1033, a::voters);
        // agent work: dashboard and balances
        h.put(2100, a::dashboard);
        h.put(2101, r -> {
            int accepted = a.voterList(r.account.utId, a.agentType(r.account.utId)).size();
            r.reply(json("sucs", true, "acptdVt", accepted, "rjctVt", 0, "vtCnt", accepted));
        });
        h.put(2102, a::balances);
        h.put(2106, a::coinBalance);
        h.put(2104, a::details);
        h.put(2105, a::edit);
        h.put(2116, a::readiness);
        h.put(2117, a::income);
        // customers' requests
        h.put(632, a::orderCounts);
        h.put(630, a::orderList);
        h.put(631, a::updateOrder);
        h.put(619, a::pendingOrders);
        h.put(530, a::buyThroughAgent);
        AppServer.Handler cashout = h.get(607);
        h.put(607, r -> a.cashoutThroughAgent(r, cashout));
        // stock: bundles, purchase from the cash balance, sell history, sell rate, purchase summary
        AppServer.Handler goldBundles = h.get(3051), coinBundles = h.get(1038);
        h.put(1038, r -> a.bundles(r, COIN, coinBundles));
        h.put(3051, r -> a.bundles(r, GOLD_COIN, goldBundles));
        h.put(3071, a::buyStock);
        h.put(2109, a::products);
        h.put(2114, a::sellHistory);
        h.put(2111, a::sellRate);
        h.put(2115, a::purchaseSummary);
        // the cash balance: cash-out (1097 lists the methods, MoneyHandlers), deposits paid through a gateway, the referrer
        h.put(541, a::cashout);
        h.put(526, a::buyDeposit);
        h.put(516, a::addReferrer);
    }

    private Ledger ledger(long utId) {
        return ledgers.computeIfAbsent(utId, k -> new Ledger());
    }

    /** Pays an amount from a user's cash balance (it shows in the account summary); false when the balance is not enough. */
    synchronized boolean payFromCash(long utId, double amount, String transId) {
        Ledger l = ledger(utId);
        if (l.of(CASH) < amount)
            return false;
        l.add(CASH, -amount);
        l.purchases.add(json("cnTyp", CASH, "cnAmnt", -amount, "prc", amount, "transId", transId, "tm", System.currentTimeMillis(), "curnIso", "BDT"));
        return true;
    }

    private Order order(long id) {
        for (Order o : orders)
            if (o.id == id)
                return o;
        return null;
    }

    /** The programme a user is registered in (the furthest along), countrywide when none. */
    private int agentType(long utId) {
        Agent c = agents.get(utId + "/" + COUNTRYWIDE), n = agents.get(utId + "/" + NRB);
        return n != null && (c == null || n.status > c.status) ? NRB : COUNTRYWIDE;
    }

    private Agent agent(long utId) {
        return agents.get(utId + "/" + agentType(utId));
    }

    private String areaName(int type, int distId, int subDistId, String countryIso) {
        for (Area x : areas)
            if (x.type == type && x.distId == distId && x.subDistId == subDistId
                    && (type == COUNTRYWIDE || distId != 0 || x.countryIso.equalsIgnoreCase(countryIso)))
                return x.name;
        return "";
    }

    // ---- programmes ----

    /**
     * 509: the user's status in a programme (RingAgentHomeActivity, AgentRegistrationActivity): 0
     * not applied; the cash balance, the security deposit paid and the programme's registration fee.
     */
    private void status(AppServer.Req r) {
        int type = r.json.optInt("agntTyp", COUNTRYWIDE);
        Agent g = agents.get(r.account.utId + "/" + type);
        JSONObject o = json("sucs", true, "sts", g == null ? 0 : g.status);
        if (g != null) {
            int voters = voterList(r.account.utId, type).size();
            put(o, "vtrCntMsg", voters + " voted for you");
            Ledger l = ledger(r.account.utId);
            put(o, "cashAmnt", l.of(CASH));
            put(o, "scrtyBlnc", g.security);
            JSONObject fee = fees.get(type);
            if (fee != null)
                put(o, "prdct", json("productId", fee.optLong("productId"), "prc", fee.optDouble("price"), "productPrice", fee.optDouble("price")));
        }
        r.reply(o);
    }

    /** 508: applies for a programme with a name, mobile number and a known district and upazila (or country and city). */
    private void apply(AppServer.Req r) {
        int type = r.json.optInt("agntTyp", COUNTRYWIDE);
        int distId = r.json.optInt("distId"), subDistId = r.json.optInt("subDistId");
        String iso = r.json.optString("cntrIso", "");
        String place = type == NRB ? areaName(NRB, distId, 0, iso) : areaName(COUNTRYWIDE, distId, subDistId, "");
        if (r.json.optString("nm").trim().isEmpty() || r.json.optString("mbl").trim().isEmpty()) {
            r.reply(json("sucs", false, "mg", "Enter your name and mobile number."));
            return;
        }
        if (place.isEmpty()) {
            r.reply(json("sucs", false, "mg", type == NRB ? "Choose your country and city." : "Choose your district and upazila."));
            return;
        }
        Agent g = agents.get(r.account.utId + "/" + type);
        if (g != null && g.status > 0) {
            r.reply(json("sucs", false, "mg", "You have applied already."));
            return;
        }
        g = new Agent();
        g.utId = r.account.utId;
        g.type = type;
        g.status = 1;
        g.name = r.json.optString("nm").trim();
        g.dialingCode = r.json.optString("mblDc");
        g.mobile = r.json.optString("mbl");
        g.distId = distId;
        g.subDistId = subDistId;
        g.countryIso = iso;
        g.area = r.json.optString("area", "");
        agents.put(g.utId + "/" + type, g);
        AppServer.log("agent application " + g.utId + " type " + type + " (" + g.name + ", " + place + ")");
        r.reply(json("sucs", true, "sts", g.status, "mg", "Your application is received."));
    }

    /**
     * 510: countrywide: the districts ("distId" 0) or the upazilas of one district; NRB: the
     * countries (no "cntrIso") or the cities of one country ("lctnLst": distId, subDistId, lctnNm, cntrIso).
     */
    private void locations(AppServer.Req r) {
        int type = r.json.optInt("agntTyp", COUNTRYWIDE);
        int distId = r.json.optInt("distId");
        String iso = r.json.optString("cntrIso", "");
        JSONArray list = new JSONArray();
        for (Area x : areas) {
            if (x.type != type)
                continue;
            boolean wanted = type == COUNTRYWIDE ? (distId == 0 ? x.subDistId == 0 : x.distId == distId && x.subDistId != 0)
                    : (iso.isEmpty() ? x.distId == 0 : x.distId != 0 && x.countryIso.equalsIgnoreCase(iso));
            // AgentArea counts two places equal when their district ids, upazila ids or ISO codes
            // match, so an upazila carries only its own id and a city no ISO code
            if (wanted)
                list.put(json("distId", x.subDistId != 0 ? 0 : x.distId, "subDistId", x.subDistId, "lctnNm", x.name,
                        "cntrIso", type == NRB && x.distId != 0 ? "" : x.countryIso));
        }
        JSONObject o = json("sucs", true, "lctnLst", list, "distId", type == COUNTRYWIDE ? distId : 0, "seq", "1/1");
        if (type == NRB && !iso.isEmpty())
            put(o, "cntrIso", iso);
        r.reply(o);
    }

    /** 517: withdraws an application (back to status 0). */
    private void cancel(AppServer.Req r) {
        Agent g = agents.remove(r.account.utId + "/" + r.json.optInt("agntTyp", COUNTRYWIDE));
        r.reply(g == null ? json("sucs", false, "mg", "There is no application to cancel.") : json("sucs", true));
    }

    /**
     * 998: agents found by name or id ("schPm"), district and upazila (0: any), from "st" on,
     * at most "lmt". MarketUtils.parseAgentList reads the list under a key that the first commit
     * of the app leaves empty, so the list goes under ""; each row carries the agent's user id
     * ("uId"), table id ("utId"), name ("fn") and picture.
     */
    private void search(AppServer.Req r) {
        String text = r.json.optString("schPm", "").trim().toLowerCase();
        int distId = r.json.optInt("distId"), subDistId = r.json.optInt("subDistId");
        int from = Math.max(0, r.json.optInt("st")), limit = r.json.optInt("lmt", 20);
        List<JSONObject> found = new ArrayList<>();
        for (Agent g : agents.values()) {
            AppServer.Account a = s.byUtId.get(g.utId);
            if (g.type != COUNTRYWIDE || g.status < 1 || a == null)
                continue;
            if (!text.isEmpty() && !g.name.toLowerCase().contains(text) && !("" + a.ringId).contains(text))
                continue;
            if ((distId != 0 && distId != g.distId) || (subDistId != 0 && subDistId != g.subDistId))
                continue;
            found.add(json("uId", "" + a.ringId, "prIm", a.profileImage, "utId", a.utId, "fn", g.name));
        }
        List<JSONObject> page = from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + limit));
        if (page.isEmpty()) {
            r.reply(json("sucs", false, "mg", "No agent found."));
            return;
        }
        r.reply(json("sucs", true, "", AppServer.array(page), "seq", "1/1"));
    }

    /** 1032: the candidates the user voted for ("usrLst"), the votes given ("tr") and allowed ("mxVtCnt"). */
    private void myAgents(AppServer.Req r) {
        int type = r.json.optInt("agntTyp", COUNTRYWIDE);
        JSONArray list = new JSONArray();
        Set<Long> mine = votes.getOrDefault(r.account.utId + "/" + type, Collections.emptySet());
        for (long c : mine) {
            AppServer.Account a = s.byUtId.get(c);
            Agent g = agents.get(c + "/" + type);
            if (a != null)
                list.put(json("utId", a.utId, "uId", "" + a.ringId, "nm", g != null ? g.name : a.name, "prIm", a.profileImage));
        }
        r.reply(json("sucs", true, "usrLst", list, "tr", mine.size(), "mxVtCnt", VOTES_PER_USER, "seq", "1/1"));
    }

    /** 1034: a vote for the candidate whose id ends with "rid" and who applied for this programme. */
    private void vote(AppServer.Req r) {
        int type = r.json.optInt("agntTyp", COUNTRYWIDE);
        String rid = AppServer.digits(r.json.optString("rid"));
        Agent candidate = null;
        for (Agent g : agents.values()) {
            AppServer.Account a = s.byUtId.get(g.utId);
            if (g.type == type && g.status >= 1 && a != null && !rid.isEmpty() && ("" + a.ringId).endsWith(rid))
                candidate = g;
        }
        Set<Long> mine = votes.computeIfAbsent(r.account.utId + "/" + type, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        if (candidate == null)
            r.reply(json("sucs", false, "mg", "There is no agent candidate with this ID."));
        else if (candidate.utId == r.account.utId)
            r.reply(json("sucs", false, "mg", "You cannot vote for yourself."));
        else if (mine.contains(candidate.utId))
            r.reply(json("sucs", false, "mg", "You have voted for this candidate already."));
        else if (mine.size() >= VOTES_PER_USER)
            r.reply(json("sucs", false, "mg", "You have no vote left."));
        else {
            mine.add(candidate.utId);
            AppServer.log("vote from " + r.account.utId + " for agent candidate " + candidate.utId);
            r.reply(json("sucs", true, "mg", "Your vote for " + candidate.name + " is counted."));
        }
    }

    private List<Long> voterList(long candidate, int type) {
        List<Long> list = new ArrayList<>();
        for (Map.Entry<String, Set<Long>> e : votes.entrySet())
            if (e.getKey().endsWith("/" + type) && e.getValue().contains(candidate))
                list.add(Long.parseLong(e.getKey().substring(0, e.getKey().indexOf('/'))));
        return list;
    }

    /** 1033: who voted for the user ("usrLst": accepted, utId, uId, nm, addTime, prIm), from "st" on, at most "lmt". */
    private void voters(AppServer.Req r) {
        int type = r.json.optInt("agntTyp", COUNTRYWIDE);
        int from = Math.max(0, r.json.optInt("st")), limit = r.json.optInt("lmt", 10);
        List<Long> voters = voterList(r.account.utId, type);
        JSONArray list = new JSONArray();
        for (int i = from; i < voters.size() && i < from + limit; i++) {
            AppServer.Account a = s.byUtId.get(voters.get(i));
            if (a != null)
                list.put(json("accepted", true, "utId", a.utId, "uId", "" + a.ringId, "nm", a.name, "addTime", a.updateTime,
                        "prIm", a.profileImage));
        }
        if (list.length() == 0)
            r.reply(json("sucs", false, "mg", "No voter yet."));
        else
            r.reply(json("sucs", true, "usrLst", list, "seq", "1/1"));
    }

    // ---- agent work ----

    /** 2100: the agent's status ("agntDtls": sts, agntTyp, agntTypDesc the programme's name, statusBodyMsg). */
    private void dashboard(AppServer.Req r) {
        Agent g = agent(r.account.utId);
        JSONObject d = json("sts", g == null ? 0 : g.status, "agntTyp", g == null ? 0 : g.type,
                "agntTypDesc", g == null ? "" : programmes.getOrDefault(g.type, ""), "statusBodyMsg", "");
        r.reply(json("sucs", true, "agntDtls", d));
    }

    /** 2102: all balances (coin, gold coin, cash/security). */
    private void balances(AppServer.Req r) {
        Ledger l = ledger(r.account.utId);
        r.reply(json("sucs", true, "gldCnBlnc", l.of(GOLD_COIN), "invstmntBlnc", 0, "scrtyBlnc", l.of(CASH), "cnBlnc", (long) l.of(COIN),
                "exchRt", 1, "curnIso", "BDT"));
    }

    /** 2106: one balance ("cnTyp"): balance, sold, waiting sales; the cash balance with its cash-out limits. */
    private void coinBalance(AppServer.Req r) {
        int type = r.json.optInt("cnTyp");
        Ledger l = ledger(r.account.utId);
        JSONObject o = json("sucs", true, "cnTyp", type, "blnc", l.of(type), "ttlSle", l.sold.getOrDefault(type, 0d),
                "lcCnBlnc", l.pendingSale.getOrDefault(type, 0d), "exchRt", 1, "rt2day", 1, "curnIso", "BDT");
        if (type == CASH) {
            put(o, "minCshLmt", minCashout);
            put(o, "maxCshLmt", Math.min(maxCashout, (long) l.of(CASH)));
        }
        r.reply(o);
    }

    private JSONObject agentDetails(Agent g) {
        return json("agntTyp", g.type, "nm", g.name, "distId", g.distId, "subDistId", g.subDistId, "area", g.area,
                "distNm", g.type == NRB ? areaName(NRB, 0, 0, g.countryIso) : areaName(COUNTRYWIDE, g.distId, 0, ""),
                "subDistNm", g.type == NRB ? areaName(NRB, g.distId, 0, g.countryIso) : areaName(COUNTRYWIDE, g.distId, g.subDistId, ""),
                "cntrIso", g.countryIso);
    }

    /** 2104: the agent's registration ("agntDtls", UserAccountActivity). */
    private void details(AppServer.Req r) {
        Agent g = agent(r.account.utId);
        r.reply(g == null ? json("sucs", false, "mg", "You are not an agent.") : json("sucs", true, "agntDtls", agentDetails(g)));
    }

    /**
     * 2105: edits the agent's district and upazila (or city) and area text. Its "nm" is the
     * person's profile name (UserAccountActivity sends it from the profile), not the name the
     * agent registered under, which stays.
     */
    private void edit(AppServer.Req r) {
        int type = r.json.optInt("agntTyp", COUNTRYWIDE);
        Agent g = agents.get(r.account.utId + "/" + type);
        int distId = r.json.optInt("distId"), subDistId = r.json.optInt("subDistId");
        String iso = r.json.optString("cntrIso", g == null ? "" : g.countryIso);
        String place = type == NRB ? areaName(NRB, distId, 0, iso) : areaName(COUNTRYWIDE, distId, subDistId, "");
        if (g == null) {
            r.reply(json("sucs", false, "mg", "You are not an agent."));
        } else if (place.isEmpty()) {
            r.reply(json("sucs", false, "mg", "Choose a known place."));
        } else {
            g.distId = distId;
            g.subDistId = subDistId;
            g.countryIso = iso;
            g.area = r.json.optString("area", g.area);
            r.reply(json("sucs", true, "mg", "Your account is saved.", "agntDtls", agentDetails(g)));
        }
    }

    /** 2116: readiness: the agent's registered name and status, and one entry per programme the user applied for ("agntTypesDtls": its name, the place). */
    private void readiness(AppServer.Req r) {
        JSONArray types = new JSONArray();
        for (int type : new int[]{COUNTRYWIDE, NRB}) {
            Agent g = agents.get(r.account.utId + "/" + type);
            if (g == null)
                continue;
            JSONObject d = agentDetails(g);
            String place = d.optString("subDistNm") + ", " + d.optString("distNm");
            types.put(json("type", type, "nm", programmes.getOrDefault(type, ""), "desc", place, "bnfts", new JSONArray()));
        }
        Agent g = agent(r.account.utId);
        int votes = g == null ? 0 : voterList(g.utId, g.type).size();
        String status = g == null ? STATUS_WORDS[0] : STATUS_WORDS[g.status] + ". " + votes + (votes == 1 ? " vote" : " votes");
        r.reply(json("sucs", true, "dtls", json("ttl", g == null ? r.account.name : g.name, "sts", status, "agntTypesDtls", types)));
    }

    /**
     * 2117: the agent's commissions, each the operator's percentage ({@link #commission}) of what
     * clients did through this agent: cash-outs they received (631), investments the agent
     * accepted (530), coin and gold coin orders they paid (2110, 2111), product orders the agent
     * took payment for (4197, MarketHandlers); "totalCom" is their sum.
     */
    private void income(AppServer.Req r) {
        long me = r.account.utId;
        Map<String, Double> done = new java.util.HashMap<>();
        for (Order o : orders)
            if (o.agent == me && o.status == (o.prodTyp == CASHOUT ? 3 : 2))
                done.merge(o.prodTyp == CASHOUT ? "cshOutCom" : o.prodTyp == 0 ? "srcSaleCom" : "invstmentCom", o.price, Double::sum);
        for (MoneyHandlers.CoinOrder c : MoneyHandlers.of(s).coinOrders)
            if (c.agent == me && c.status == SALE_PAID)
                done.merge(c.coinType == COIN ? "coinSaleCom" : "goldCoinSaleCom", c.price, Double::sum);
        done.put("prdSaleCom", MarketHandlers.of(s).paidThroughAgent(me));
        JSONObject d = json("crncy", "BDT");
        double total = 0;
        for (String kind : new String[]{"comMemCom", "invstmentCom", "premiumClubCom", "cshOutCom", "coinSaleCom", "goldCoinSaleCom", "prdSaleCom", "srcSaleCom"}) {
            double commission = done.getOrDefault(kind, 0d) * commissions.getOrDefault(kind, 0d) / 100;
            put(d, kind, commission);
            total += commission;
        }
        put(d, "totalCom", total);
        r.reply(json("sucs", true, "dtls", d));
    }

    // ---- customers' requests ----

    /**
     * 607 (community-wallet cash-out): with method 14 and an agent's "agentId" it becomes a cash-out
     * request to that agent (amount and mobile number from the method's fields); other cash-outs go
     * to the handler that was there before.
     */
    private void cashoutThroughAgent(AppServer.Req r, AppServer.Handler before) throws Exception {
        if (r.json.optInt("paymentMethodId") != AGENT_CASHOUT_METHOD || r.json.optLong("agentId") <= 0) {
            if (before != null)
                before.handle(r);
            else
                r.fail("This cash-out method is not available on this server.");
            return;
        }
        long agentId = r.json.optLong("agentId");
        Agent g = agent(agentId);
        double amount = 0;
        String phone = "";
        JSONArray fields = r.json.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject f = fields.optJSONObject(i);
            if (f != null && f.optInt("fieldId") == FIELD_AMOUNT)
                amount = parseDouble(f.optString("value"));
            if (f != null && f.optInt("fieldId") == FIELD_MOBILE)
                phone = f.optString("value");
        }
        if (g == null || g.status < 1) {
            r.reply(json("sucs", false, "mg", "This agent does not take cash-out requests."));
        } else if (amount <= 0) {
            r.reply(json("sucs", false, "mg", "Enter an amount."));
        } else {
            Order o = new Order();
            o.id = ids.incrementAndGet();
            o.tranId = "T" + o.id;
            o.requester = r.account.utId;
            o.agent = agentId;
            o.prodTyp = CASHOUT;
            o.prodNm = "Cash-out";
            o.price = amount;
            o.phone = phone;
            o.subMethod = r.json.optInt("subPmntMtd") > 0 ? "" + r.json.optInt("subPmntMtd") : "";
            orders.add(o);
            AppServer.log("cash-out request " + o.id + " from " + o.requester + " to agent " + agentId + ": " + amount);
            r.reply(json("sucs", true, "mg", "Your cash-out request is sent to the agent.", "id", o.id));
        }
    }

    private JSONObject orderJson(Order o, long otherSide) {
        AppServer.Account a = s.byUtId.get(otherSide);
        JSONObject j = json("id", o.id, "tranId", o.tranId, "prc", o.price, "reqTm", o.requested, "agntId", o.agent, "sts", o.status,
                "prodTyp", o.prodTyp, "prodId", o.prodId, "prodNm", o.prodNm, "rqstrUtId", o.requester, "curnc", o.currency,
                "phnNo", o.phone, "subCshOutMtdNm", o.subMethod);
        if (a != null)
            put(j, "usrInfo", json("nm", a.name, "utId", a.utId, "rid", "" + a.ringId, "prIm", a.profileImage, "pType", 1));
        return j;
    }

    /** 632: the agent's request counts: service ("0") and cash-out ("100"): pending, canceled, accepted, received. */
    private void orderCounts(AppServer.Req r) {
        long[][] c = new long[2][4];
        for (Order o : orders)
            if (o.agent == r.account.utId && o.status >= 0 && o.status < 4)
                c[o.prodTyp == CASHOUT ? 1 : 0][o.status]++;
        r.reply(json("sucs", true, "cntMap", json(
                "0", json("pndng", c[0][0], "cncld", c[0][1], "acptd", c[0][2]),
                "100", json("pndng", c[1][0], "cncld", c[1][1], "acptd", c[1][2], "rcvd", c[1][3]))));
    }

    /**
     * 630: the agent's requests: one ("id"), or those of a status ("sts") and product type ("pt": 100
     * cash-out, else service) whose customer's id holds "rid", from "st" on, at most "lmt" ("list").
     */
    private void orderList(AppServer.Req r) {
        long one = r.json.optLong("id");
        int status = r.json.optInt("sts"), type = r.json.optInt("pt") == CASHOUT ? CASHOUT : 0;
        String rid = r.json.optString("rid", "");
        int from = Math.max(0, r.json.optInt("st")), limit = r.json.optInt("lmt", 20);
        List<JSONObject> found = new ArrayList<>();
        for (Order o : orders) {
            if (o.agent != r.account.utId)
                continue;
            AppServer.Account c = s.byUtId.get(o.requester);
            if (one > 0 ? o.id != one
                    : o.status != status || (o.prodTyp == CASHOUT ? CASHOUT : 0) != type
                    || (!rid.isEmpty() && (c == null || !("" + c.ringId).contains(rid))))
                continue;
            found.add(orderJson(o, o.requester));
        }
        Collections.reverse(found);
        List<JSONObject> page = one > 0 ? found : from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + limit));
        r.reply(json("sucs", true, "list", AppServer.array(page), "seq", "1/1"));
    }

    /**
     * 631: the agent accepts ("ut" 2) or cancels ("ut" 1) a pending request, or its customer cancels
     * it ("ut" 1, "svcId" or "id"); the customer confirms receiving an accepted cash-out ("ut" 3).
     */
    private void updateOrder(AppServer.Req r) {
        long id = r.json.has("id") ? r.json.optLong("id") : r.json.optLong("svcId");
        int ut = r.json.optInt("ut");
        Order o = order(id);
        long me = r.account.utId;
        if (o == null || (o.agent != me && o.requester != me)) {
            r.reply(json("sucs", false, "mg", "There is no such request."));
        } else if (ut == 3 ? o.requester != me || o.status != 2 || o.prodTyp != CASHOUT
                : ut == 2 ? o.agent != me || o.status != 0 : ut != 1 || o.status != 0) {
            r.reply(json("sucs", false, "mg", "This request cannot be changed now."));
        } else {
            o.status = ut;
            o.remark = r.json.optString("rmk", o.remark);
            AppServer.log("request " + id + " -> status " + ut + " by " + me);
            r.reply(json("sucs", true, "mg", ut == 1 ? "The request is canceled." : ut == 2 ? "The request is accepted." : "Thank you.",
                    "id", id, "sts", ut));
        }
    }

    /** 619: the customer's own pending requests to agents of one type ("type": the investment type; "list" with the agent's usrInfo). */
    private void pendingOrders(AppServer.Req r) {
        int type = r.json.optInt("type");
        int from = Math.max(0, r.json.optInt("st")), limit = r.json.optInt("lmt", 20);
        List<JSONObject> found = new ArrayList<>();
        for (Order o : orders)
            if (o.requester == r.account.utId && o.status == 0 && o.prodTyp == type)
                found.add(orderJson(o, o.agent));
        List<JSONObject> page = from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + limit));
        r.reply(json("sucs", true, "list", AppServer.array(page), "seq", "1/1"));
    }

    /**
     * 530 (buy a product) paid through an agent ("paymentMethodTypeId" 28 with "agentId"): an
     * investment ("rmk" SOCIAL_INVESTMENT or NRB_INVESTMENT) in a bundle on sale ("productId",
     * MoneyHandlers) becomes a request to that agent, of the investment's type, at the bundle's
     * price. An agent's payment for a customer's product order ("paymentMethodTypeId" 29 with
     * "ordrId", AgentOrderDeatilsActivity) goes to MarketHandlers; other purchases to MoneyHandlers.
     */
    private void buyThroughAgent(AppServer.Req r) {
        long agentId = r.json.optLong("agentId");
        String purpose = r.json.optString("rmk");
        int type = purpose.equals("SOCIAL_INVESTMENT") ? 1 : purpose.equals("NRB_INVESTMENT") ? 2 : 0;
        Agent g = agentId > 0 ? agent(agentId) : null;
        MoneyHandlers.Product bundle = MoneyHandlers.of(s).products.get(r.json.optLong("productId"));
        if (r.json.optInt("paymentMethodTypeId") == AGENT_WALLET && r.json.has("ordrId")) {
            MarketHandlers.of(s).payByAgent(r);
        } else if (r.json.optInt("paymentMethodTypeId") != AGENT_GATEWAY || type == 0) {
            MoneyHandlers.of(s).buyProduct(r); // paid through a gateway (money)
        } else if (g == null || g.status < 1) {
            r.reply(json("sucs", false, "mg", "Choose an agent.", "paymentMethodTypeId", AGENT_GATEWAY));
        } else if (bundle == null || !bundle.kind.equals(MoneyHandlers.INVESTMENT) || bundle.type != type) {
            r.reply(json("sucs", false, "mg", "This is not on sale.", "paymentMethodTypeId", AGENT_GATEWAY));
        } else {
            Order o = new Order();
            o.id = ids.incrementAndGet();
            o.tranId = "T" + o.id;
            o.requester = r.account.utId;
            o.agent = agentId;
            o.prodTyp = type;
            o.prodId = bundle.id;
            o.prodNm = bundle.title;
            o.price = bundle.price;
            orders.add(o);
            AppServer.log("investment request " + o.id + " from " + o.requester + " to agent " + agentId + ": " + o.price);
            r.reply(json("sucs", true, "mg", "Your order is sent to the agent.", "paymentMethodTypeId", AGENT_GATEWAY, "id", o.id));
        }
    }

    // ---- stock ----

    /** 1038 (coin) / 3051 (gold coin) for agent stock paid from the cash balance: the operator's bundles ("coinBundle"); others as before. */
    private void bundles(AppServer.Req r, int coinType, AppServer.Handler before) throws Exception {
        if (r.json.optInt("cnBnType") != AGENT_COIN_BUNDLE || r.json.optInt("paymentMethodTypeId") != AGENT_WALLET) {
            if (before != null)
                before.handle(r);
            else
                MoneyHandlers.of(s).bundles(r, coinType); // the bundles on sale through a gateway (money)
            return;
        }
        JSONArray list = new JSONArray();
        for (JSONObject b : bundles)
            if (b.optInt("coinId") == coinType)
                list.put(b);
        r.reply(json("sucs", true, "coinBundle", list));
    }

    /** 3071: buys a bundle of stock ("cnReBnId") with the cash balance. */
    private void buyStock(AppServer.Req r) {
        long bundleId = r.json.optLong("cnReBnId");
        JSONObject bundle = null;
        for (JSONObject b : bundles)
            if (b.optLong("coinBundleId") == bundleId)
                bundle = b;
        Ledger l = ledger(r.account.utId);
        if (bundle == null) {
            r.reply(json("sucs", false, "mg", "This bundle is not offered."));
        } else if (l.of(CASH) < bundle.optDouble("bundlePrice")) {
            r.reply(json("sucs", false, "mg", "Your cash balance is not enough."));
        } else {
            int coinType = bundle.optInt("coinId");
            long coins = bundle.optLong("coinQuantity");
            l.add(CASH, -bundle.optDouble("bundlePrice"));
            l.add(coinType, coins);
            l.purchases.add(json("cnTyp", coinType, "cnAmnt", coins, "prc", bundle.optDouble("bundlePrice"),
                    "transId", "P" + ids.incrementAndGet(), "tm", System.currentTimeMillis(), "curnIso", "BDT"));
            l.purchases.add(json("cnTyp", CASH, "cnAmnt", -bundle.optDouble("bundlePrice"), "prc", bundle.optDouble("bundlePrice"),
                    "transId", "P" + ids.get(), "tm", System.currentTimeMillis(), "curnIso", "BDT"));
            AppServer.log("agent " + r.account.utId + " bought " + coins + " of coin type " + coinType);
            r.reply(json("sucs", true, "mg", "You bought " + coins + " coins."));
        }
    }

    /** 2109: the security-money products for a payment method type ("prdctLst"). */
    private void products(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject p : products)
            list.put(p);
        r.reply(json("sucs", true, "prdctLst", list));
    }

    /** 2114: coin orders between customers and agents (the customers' orders are booked by MoneyHandlers, 2110). */
    private void sellHistory(AppServer.Req r) {
        MoneyHandlers.of(s).coinOrders(r);
    }

    /** The text of a coin order's state (2114, 2111 "transState"), as both sides show it. */
    static String saleState(int status) {
        return status == SALE_RATE ? "Pending" : status == SALE_PAYMENT ? "Waiting for payment" : "Paid";
    }

    /**
     * 2111: the agent names the price ("prc") of a customer's coin order waiting for one, found by
     * its transaction id ("tranId") and customer ("byrId"). The coins are held off the agent's
     * stock, and the order waits for the customer to pay that price through a gateway under its
     * transaction id: the payment (570/540, MoneyHandlers) moves the coins to the customer's
     * wallet and the price to the agent's cash balance.
     */
    private void sellRate(AppServer.Req r) {
        MoneyHandlers m = MoneyHandlers.of(s);
        MoneyHandlers.CoinOrder o = null;
        for (MoneyHandlers.CoinOrder c : m.coinOrders)
            if (c.tranId.equals(r.json.optString("tranId")) && c.buyer == r.json.optLong("byrId") && c.agent == r.account.utId)
                o = c;
        double price = r.json.optDouble("prc", 0);
        Ledger l = ledger(r.account.utId);
        if (o == null || o.status != SALE_RATE) {
            r.reply(json("sucs", false, "mg", "There is no such sale."));
        } else if (price <= 0) {
            r.reply(json("sucs", false, "mg", "Enter a price."));
        } else if (l.of(o.coinType) < o.coins) {
            r.reply(json("sucs", false, "mg", "You do not have enough coins."));
        } else {
            MoneyHandlers.CoinOrder sale = o;
            sale.price = price;
            sale.status = SALE_PAYMENT;
            l.add(sale.coinType, -sale.coins);
            l.pendingSale.merge(sale.coinType, sale.coins, Double::sum);
            m.expectPayment(sale.tranId, sale.buyer, price, (long) sale.coins + " coins from " + m.nameOf(sale.agent), () -> {
                sale.status = SALE_PAID;
                l.pendingSale.merge(sale.coinType, -sale.coins, Double::sum);
                l.sold.merge(sale.coinType, sale.coins, Double::sum);
                l.add(CASH, price);
                m.book(sale.buyer, sale.coinType == COIN ? MoneyHandlers.COIN : MoneyHandlers.GOLD, sale.coins, sale.agent, "Coins from an agent", false);
            });
            AppServer.log("coin order " + sale.tranId + " priced " + price + " by agent " + sale.agent);
            r.reply(json("sucs", true, "mg", m.nameOf(sale.buyer) + " is asked to pay " + price + " BDT.", "tranSts", SALE_PAYMENT,
                    "transState", saleState(SALE_PAYMENT)));
        }
    }

    /** 2115: the agent's purchases and deposits of one coin type ("transLst"), from "st" on, at most "lmt". */
    private void purchaseSummary(AppServer.Req r) {
        int type = r.json.optInt("cnTyp");
        int from = Math.max(0, r.json.optInt("st")), limit = r.json.optInt("lmt", 20);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : ledger(r.account.utId).purchases)
            if (p.optInt("cnTyp") == type)
                found.add(p);
        Collections.reverse(found);
        List<JSONObject> page = from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + limit));
        r.reply(json("sucs", true, "cnTyp", type, "transLst", AppServer.array(page), "seq", "1/1"));
    }

    /**
     * 541: the agent cashes an amount ("amnt") out of the cash balance to a mobile number ("mbl",
     * "mblDc") by a method offered for it (1097 "type" 3, "paymentMethodId"), within the cash-out
     * limits ({@link #cashoutLimits}); the amount leaves the balance and shows in the account summary.
     */
    private void cashout(AppServer.Req r) {
        long amount = r.json.optLong("amnt");
        if (!MoneyHandlers.of(s).cashoutMethodOffered(r.json.optInt("type"), r.json.optInt("paymentMethodId"))) {
            r.reply(json("sucs", false, "mg", "This cash-out method is not offered."));
        } else if (r.json.optString("mbl").trim().isEmpty()) {
            r.reply(json("sucs", false, "mg", "Enter a mobile number."));
        } else if (amount < minCashout || amount > maxCashout) {
            r.reply(json("sucs", false, "mg", "You can cash out " + minCashout + " to " + maxCashout + " BDT at once."));
        } else if (!payFromCash(r.account.utId, amount, "C" + ids.incrementAndGet())) {
            r.reply(json("sucs", false, "mg", "Your cash balance is not enough."));
        } else {
            AppServer.log("agent " + r.account.utId + " cashed out " + amount);
            r.reply(json("sucs", true, "mg", amount + " BDT is sent to " + r.json.optString("mblDc") + r.json.optString("mbl") + "."));
        }
    }

    /**
     * 526: buys a security-money product ("productId", 2109) or a programme's registration fee
     * (509 "prdct") through a gateway ("paymentMethodTypeId" SSLCommerz or ShurjoPay): the answer
     * gives the transaction id and the price ("tranId", "cashAmnt") the gateway is to be paid; once
     * the gateway reports it paid and the app has it validated (570/540, MoneyHandlers), a
     * security-money product is booked on the user's cash balance, and a registration fee on the
     * application's security deposit, moving it on to {@link #FEE_PAID}. The fee of an application
     * whose fee is paid is refused ("mg", which the app shows as the payment's failure) and books
     * nothing. Other products go to MoneyHandlers.
     */
    private void buyDeposit(AppServer.Req r) {
        JSONObject product = null;
        for (JSONObject p : products)
            if (p.optLong("productId") == r.json.optLong("productId"))
                product = p;
        boolean fee = false;
        Agent applicant = null;
        for (Map.Entry<Integer, JSONObject> f : fees.entrySet())
            if (f.getValue().optLong("productId") == r.json.optLong("productId")) {
                product = f.getValue();
                fee = true;
                applicant = agents.get(r.account.utId + "/" + f.getKey());
            }
        int gateway = r.json.optInt("paymentMethodTypeId");
        if (product == null) {
            MoneyHandlers.of(s).buyProduct(r);
        } else if (gateway != MoneyHandlers.SSL && gateway != MoneyHandlers.SHURJO_PAY) {
            r.reply(json("sucs", false, "mg", "This payment method is not available on this server.", "paymentMethodTypeId", gateway));
        } else if (fee && applicant == null) {
            r.reply(json("sucs", false, "mg", "Apply for the programme first.", "paymentMethodTypeId", gateway));
        } else if (fee && applicant.status >= FEE_PAID) {
            // refused before the gateway is opened (the app opens it only on this answer's transaction id): nothing is charged or booked
            r.reply(json("sucs", false, "mg", "Your registration fee is paid already.", "paymentMethodTypeId", gateway));
        } else {
            long me = r.account.utId;
            double price = product.optDouble("price");
            String tranId = "SD" + ids.incrementAndGet();
            Agent g = applicant;
            MoneyHandlers.of(s).expectPayment(tranId, me, price, product.optString("name"), g == null ? () -> credit(s, me, CASH, price) : () -> {
                g.security += price;
                g.status = Math.max(g.status, FEE_PAID);
                AppServer.log("registration fee of " + me + " paid: status " + g.status);
            });
            AppServer.log("deposit " + tranId + " by " + me + ": " + price);
            r.reply(json("sucs", true, "tranId", tranId, "cashAmnt", price, "paymentMethodTypeId", gateway));
        }
    }

    /** 516: names the applicant's referrer in a programme ("agntTyp"): the account whose ring id ends with "rfrrId", once. */
    private void addReferrer(AppServer.Req r) {
        String id = AppServer.digits(r.json.optString("rfrrId"));
        AppServer.Account referrer = null;
        for (AppServer.Account a : s.byUtId.values())
            if (!id.isEmpty() && ("" + a.ringId).endsWith(id))
                referrer = a;
        if (referrer == null || referrer.utId == r.account.utId)
            r.reply(json("sucs", false, "mg", "There is no other user with this ID."));
        else if (referrers.putIfAbsent(r.account.utId + "/" + r.json.optInt("agntTyp", COUNTRYWIDE), referrer.utId) != null)
            r.reply(json("sucs", false, "mg", "You have a referrer already."));
        else
            r.reply(json("sucs", true, "mg", referrer.name + " is your referrer now."));
    }

    private static double parseDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
