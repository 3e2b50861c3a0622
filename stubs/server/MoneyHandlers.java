package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static server.AppServer.json;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server (not the real service): the wallet, coins and payments
 * (com.lantazo.wallet, walletgold, walletcash), lottery, investment and community work of
 * {@link AppServer}. Every balance is the sum of a ledger of what clients did: payments a gateway
 * reported paid and the app had validated (570, 540), transfers and gifts between accounts (1040,
 * 3065), conversions, purchases paid from a wallet, cash-outs. A new account holds nothing.
 * <p>
 * What the real service's operators set up or book without a client action (the coin bundles on
 * sale, lotteries and their draws, investment bundles, membership plans, a deposit booked by the
 * back office) has no client action here either: the operator calls below ({@code operator...})
 * set them, and tests call them; the app never does. Reply fields are the ones the app's handler
 * for each action reads (named where used).
 */
public final class MoneyHandlers {

    /** Wallets of an account. */
    public static final String COIN = "coin", GIFT_COIN = "giftCoin", GOLD = "gold", CASH = "cash", CASHBACK = "cashback",
            BIT = "bit", INVESTMENT = "investment";
    /** The one currency this server books cash in (the SDK is always asked for BDT, MobileBankingPaymentHandler). */
    static final String CURRENCY = "BDT";
    /** Gateways that have a stand-in SDK or a flow inside the app here (PaymentGateway codes). */
    static final int SSL = 1, CASH_WALLET = 10, AGENT = 28, SHURJO_PAY = 33;

    private static final Map<AppServer, MoneyHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    final AppServer s;
    final List<Entry> ledger = new CopyOnWriteArrayList<>();
    /** Purchases waiting for the gateway's payment, by transaction id. */
    final Map<String, Payment> payments = new ConcurrentHashMap<>();
    /** Coin (1) and gold coin (2) bundles the operator put on sale ("coinBundle" rows). */
    final List<JSONObject> bundles = new CopyOnWriteArrayList<>();
    final AtomicLong ids = new AtomicLong(9001);
    /** Each account's referrer (1036), and when it was added. */
    final Map<Long, long[]> referrers = new ConcurrentHashMap<>();
    /** Coins put on sale to other users (1206), by sale id. */
    final Map<Long, CoinSale> coinSales = new ConcurrentHashMap<>();
    /** Customers' orders of coins from an agent (2110). */
    final List<CoinOrder> coinOrders = new CopyOnWriteArrayList<>();

    /** One booking on one wallet of one account. */
    static final class Entry {
        final UUID id = UUID.randomUUID();
        long utId, other;
        String wallet, what;
        double amount;
        boolean gift;
        final long time = System.currentTimeMillis();
    }

    /** A purchase that a gateway is to be paid for. */
    static final class Payment {
        String tranId, wallet, what;
        long utId;
        double quantity, price;
        int gateway;
        boolean paid;
    }

    /** Coins a customer ordered from an agent; the agent's price ("prc") is 0 until the agent names it. */
    static final class CoinOrder {
        String tranId;
        long buyer, agent;
        int coinType;
        double coins, price;
        int status;
        final long time = System.currentTimeMillis();
    }

    /** Coins a user put on sale; they are held off the seller's coin wallet while on sale. */
    static final class CoinSale {
        long id, seller;
        long coins;
        double price;
        String currency = CURRENCY, country = "";
        int methods;
        long time = System.currentTimeMillis();
    }

    private MoneyHandlers(AppServer s) {
        this.s = s;
    }

    static MoneyHandlers of(AppServer s) {
        return BY_SERVER.computeIfAbsent(s, MoneyHandlers::new);
    }

    // ---- operator calls (tests; the app never sends these) ----

    /** The back office books an amount on an account's wallet (a deposit made outside the app). */
    public static void operatorCredit(AppServer server, long utId, String wallet, double amount) {
        of(server).book(utId, wallet, amount, 0, "Deposit", false);
    }

    /** The user table id of the account with this ring id (0 when there is none). */
    public static long utIdOf(AppServer server, String ringId) {
        AppServer.Account a = server.byRingId.get(Handlers.parseLong(ringId));
        return a == null ? 0 : a.utId;
    }

    /** An account's balance of one wallet, summed from the ledger. */
    public static double balance(AppServer server, long utId, String wallet) {
        return of(server).balanceOf(utId, wallet);
    }

    /** Puts a bundle of coins (COIN) or gold coins (GOLD) on sale for a price; returns its id. */
    public static long operatorOfferBundle(AppServer server, String wallet, long quantity, double price) {
        MoneyHandlers m = of(server);
        long id = m.ids.incrementAndGet();
        int coinId = GOLD.equals(wallet) ? 2 : 1;
        m.bundles.add(json("coinId", coinId, "coinBundleId", id, "coinQuantity", quantity, "bundlePrice", price,
                "exchangeRate", quantity == 0 ? 0 : price / quantity, "currencyISOCode", CURRENCY,
                "coinName", coinId == 1 ? "Coin" : "Gold coin", "active", true));
        return id;
    }

    /** The transaction id of an account's latest purchase that no gateway has reported paid yet, or null. */
    public static String unpaidPurchase(AppServer server, long utId) {
        String last = null;
        for (Payment p : of(server).payments.values())
            if (p.utId == utId && !p.paid && (last == null || p.tranId.compareTo(last) > 0))
                last = p.tranId;
        return last;
    }

    // ---- the ledger ----

    Entry book(long utId, String wallet, double amount, long other, String what, boolean gift) {
        Entry e = new Entry();
        e.utId = utId;
        e.wallet = wallet;
        e.amount = amount;
        e.other = other;
        e.what = what;
        e.gift = gift;
        ledger.add(e);
        AppServer.log("ledger " + utId + " " + wallet + " " + (amount >= 0 ? "+" : "") + amount + " (" + what + ")");
        return e;
    }

    double balanceOf(long utId, String wallet) {
        double sum = 0;
        for (Entry e : ledger)
            if (e.utId == utId && e.wallet.equals(wallet))
                sum += e.amount;
        return sum;
    }

    /** Moves an amount between two accounts' wallets; false when the payer has too little. */
    boolean move(long from, String fromWallet, long to, String toWallet, double amount, String what, boolean gift) {
        synchronized (ledger) {
            if (amount <= 0 || balanceOf(from, fromWallet) < amount)
                return false;
            book(from, fromWallet, -amount, to, what, gift);
            book(to, toWallet, amount, from, what, gift);
            return true;
        }
    }

    /** Takes an amount from a wallet (paid to the service); false when there is too little. */
    boolean spend(long utId, String wallet, double amount, String what) {
        synchronized (ledger) {
            if (amount < 0 || balanceOf(utId, wallet) < amount)
                return false;
            book(utId, wallet, -amount, 0, what, false);
            return true;
        }
    }

    String nameOf(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        return a == null ? "" : a.name;
    }

    static JSONArray page(List<JSONObject> all, int from, int limit) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + (limit <= 0 ? 20 : limit); i++)
            a.put(all.get(i));
        return a;
    }

    // ---- the answers ----

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        MoneyHandlers m = of(s);
        // wallet home (WalletHomeFragment and the screens that show a balance)
        h.put(1026, m::coinWallet);
        h.put(3050, m::goldWallet);
        h.put(1045, r -> r.reply(json("sucs", true, "rulesList", new JSONArray())));
        // buying coins through a gateway (WalletPaymentGatewayActivity, WalletPurchaseActivity)
        h.put(1067, m::paymentMethods);
        h.put(3052, m::paymentMethods);
        h.put(1043, r -> m.purchase(r, COIN));
        h.put(3053, r -> m.purchase(r, GOLD));
        h.put(570, m::validatePayment);
        h.put(540, m::validatePayment);
        // sending coins (TransferCoinActivity) and the account summary (1088)
        h.put(1040, m::transferCoins);
        h.put(1088, m::history);
        // the cash wallet: buying coins with cash (WalletCashExchangeActivity)
        h.put(1073, m::coinsForCash);
        // buying coins through an agent (WalletPurchaseThroughAgentActivity); the history is 2114 (AgentHandlers.sellHistory)
        h.put(2110, m::orderFromAgent);
        // coins for sale between users (CoinExchangeHomeActivity, WalletCoinsSellActivity)
        h.put(1206, m::putOnSale);
        h.put(1208, m::takeOffSale);
        h.put(1201, m::coinsForSale);
        // refer and earn (AddReferrerActivity, WalletHomeFragment, ReferralListFragment)
        h.put(1036, m::addReferrer);
        h.put(1041, m::referralSummary);
        h.put(1042, m::referrals);
        // the token ("bit") wallet (EasyWalletActivity, RingbitTransferActivity); there is no price feed here (3100)
        h.put(3000, m::bitWallet);
        h.put(3012, m::transferBits);
        h.put(3100, r -> r.reply(json("sucs", true, "baseCoinImgUrl", "", "cryptoCoinList", new JSONArray(), "seq", "1/1")));
    }

    /** 3000: the bit wallet ("bitWallet": avBlnc, balance, blnc, mtrdBlnc, agntBlnc, unBlnc; "rate", "trnsfrChrg", "mxTrnsfrAmnt"). */
    private void bitWallet(AppServer.Req r) {
        double bits = balanceOf(r.account.utId, BIT);
        r.reply(json("sucs", true, "bitWallet", json("avBlnc", bits, "balance", bits, "blnc", bits, "mtrdBlnc", bits, "agntBlnc", 0, "unBlnc", 0),
                "rate", new JSONArray(), "trnsfrChrg", 0, "mxTrnsfrAmnt", bits, "ut", System.currentTimeMillis()));
    }

    /** 3012: sends bits ("coinAmount") to another account ("toUtId", or the one whose ring id ends with "rid"). */
    private void transferBits(AppServer.Req r) {
        AppServer.Account to = s.byUtId.get(r.json.optLong("toUtId"));
        String rid = AppServer.digits(r.json.optString("rid"));
        for (AppServer.Account a : s.byUtId.values())
            if (to == null && !rid.isEmpty() && ("" + a.ringId).endsWith(rid))
                to = a;
        double amount = r.json.optDouble("coinAmount", 0);
        if (to == null || to.utId == r.account.utId)
            r.reply(json("sucs", false, "mg", "Choose someone to send to."));
        else if (!move(r.account.utId, BIT, to.utId, BIT, amount, "Bit transfer", false))
            r.reply(json("sucs", false, "mg", "You do not have enough bits."));
        else
            r.reply(json("sucs", true, "mg", amount + " bits are sent to " + to.name + "."));
    }

    /** 1036: names the account whose ring id ends with "rfrrId" as the user's referrer (once). */
    private void addReferrer(AppServer.Req r) {
        String id = AppServer.digits(r.json.optString("rfrrId"));
        AppServer.Account referrer = null;
        for (AppServer.Account a : s.byUtId.values())
            if (!id.isEmpty() && ("" + a.ringId).endsWith(id))
                referrer = a;
        long me = r.account.utId;
        if (referrer == null || referrer.utId == me) {
            r.reply(json("sucs", false, "mg", "There is no other user with this ID."));
        } else if (referrers.putIfAbsent(me, new long[]{referrer.utId, System.currentTimeMillis()}) != null) {
            r.reply(json("sucs", false, "mg", "You have a referrer already."));
        } else {
            r.reply(json("sucs", true, "mg", referrer.name + " is your referrer now."));
        }
    }

    /** 1041: whether the user may still add a referrer ("addPrmtd") and the referrer's id ("myRefSts": refId). */
    private void referralSummary(AppServer.Req r) {
        long[] mine = referrers.get(r.account.utId);
        r.reply(json("sucs", true, "addPrmtd", mine == null, "rfrWy", 0, "referFieldHintMsg", "",
                "myRefSts", json("refId", mine == null ? 0 : mine[0])));
    }

    /** 1042: the users who named this user their referrer ("reflist": accepted, utId, uId, fn, addTime), from "st" on, at most "lmt". */
    private void referrals(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : referrers.entrySet()) {
            AppServer.Account a = s.byUtId.get(e.getKey());
            if (e.getValue()[0] == r.account.utId && a != null)
                rows.add(json("accepted", true, "utId", a.utId, "uId", "" + a.ringId, "fn", a.name, "addTime", e.getValue()[1]));
        }
        r.reply(json("sucs", true, "reflist", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)), "seq", "1/1"));
    }

    /** 1206: puts coins ("coinAmount") on sale for a price ("productPrice", "curnIso", "cntrIso"); the coins are held. */
    private void putOnSale(AppServer.Req r) {
        long coins = r.json.optLong("coinAmount");
        double price = r.json.optDouble("productPrice", 0);
        long me = r.account.utId;
        if (coins <= 0 || price <= 0) {
            r.reply(json("sucs", false, "mg", "Enter the coins and the price."));
            return;
        }
        CoinSale c = new CoinSale();
        c.id = ids.incrementAndGet();
        if (!move(me, COIN, me, "coinsOnSale", coins, "Coins on sale", false)) {
            r.reply(json("sucs", false, "mg", "You do not have enough coins."));
            return;
        }
        c.seller = me;
        c.coins = coins;
        c.price = price;
        c.currency = r.json.optString("curnIso", CURRENCY);
        c.country = r.json.optString("cntrIso", "");
        c.methods = r.json.optInt("type");
        coinSales.put(c.id, c);
        r.reply(json("sucs", true, "id", c.id, "mg", "Your coins are on sale."));
    }

    /** 1208: takes the seller's own sale ("id") off sale; the coins go back. */
    private void takeOffSale(AppServer.Req r) {
        CoinSale c = coinSales.get(r.json.optLong("id"));
        if (c == null || c.seller != r.account.utId) {
            r.reply(json("sucs", false, "mg", "There is no such sale."));
            return;
        }
        coinSales.remove(c.id);
        move(c.seller, "coinsOnSale", c.seller, COIN, c.coins, "Coins off sale", false);
        r.reply(json("sucs", true, "id", c.id));
    }

    /**
     * 1201: the other users' coins on sale ("invoiceList": id, type, coinAmount, curnIso,
     * productPrice, cntrIso, ut; "ttl"), ordered by date (1), coin amount (2) or price ("orderBy",
     * "isDesc"), after the sale "pvtid" (0: from the start), at most "lmt".
     */
    private void coinsForSale(AppServer.Req r) {
        List<CoinSale> list = new ArrayList<>();
        for (CoinSale c : coinSales.values())
            if (c.seller != r.account.utId)
                list.add(c);
        int by = r.json.optInt("orderBy", 1);
        list.sort((a, b) -> by == 1 ? Long.compare(a.time, b.time) : by == 2 ? Long.compare(a.coins, b.coins) : Double.compare(a.price, b.price));
        if (r.json.optBoolean("isDesc"))
            Collections.reverse(list);
        List<JSONObject> rows = new ArrayList<>();
        long pivot = r.json.optLong("pvtid");
        boolean after = pivot == 0;
        for (CoinSale c : list) {
            if (after)
                rows.add(json("id", c.id, "type", c.methods, "coinAmount", c.coins, "curnIso", c.currency, "productPrice", c.price,
                        "cntrIso", c.country, "ut", c.time));
            after |= c.id == pivot;
        }
        r.reply(json("sucs", true, "ttl", list.size(), "invoiceList", page(rows, 0, r.json.optInt("lmt", 10))));
    }

    /** 2110: orders coins ("coinAmount", "cnTyp" 1 coin, 2 gold coin) from an agent ("agentId", an agent's user table id). */
    private void orderFromAgent(AppServer.Req r) {
        long agent = r.json.optLong("agentId");
        double coins = r.json.optDouble("coinAmount", 0);
        if (AgentHandlers.status(s, agent, AgentHandlers.COUNTRYWIDE) < 1 || agent == r.account.utId) {
            r.reply(json("sucs", false, "mg", "Choose an agent."));
        } else if (coins <= 0) {
            r.reply(json("sucs", false, "mg", "Choose a bundle."));
        } else {
            CoinOrder o = new CoinOrder();
            o.tranId = "AO" + ids.incrementAndGet();
            o.buyer = r.account.utId;
            o.agent = agent;
            o.coinType = r.json.optInt("cnTyp", 1);
            o.coins = coins;
            coinOrders.add(o);
            AppServer.log("coin order " + o.tranId + " from " + o.buyer + " to agent " + agent + ": " + coins);
            r.reply(json("sucs", true, "mg", "Your order is sent to " + nameOf(agent) + "."));
        }
    }

    /**
     * 2114 (AgentHandlers answers it): coin orders of one coin type ("cnTyp") that the account
     * placed (the other side in "usrInfo" is the agent) or received as an agent (the customer),
     * newest first, from "st" on, at most "lmt" ("transLst": cnAmnt, prc, transId, transState,
     * tranSts, tm, curnIso, usrInfo nm/utId/rid).
     */
    void coinOrders(AppServer.Req r) {
        long me = r.account.utId;
        List<JSONObject> rows = new ArrayList<>();
        for (CoinOrder o : coinOrders) {
            if ((o.buyer != me && o.agent != me) || o.coinType != r.json.optInt("cnTyp", o.coinType))
                continue;
            AppServer.Account other = s.byUtId.get(o.buyer == me ? o.agent : o.buyer);
            JSONObject row = json("cnAmnt", o.coins, "prc", o.price, "transId", o.tranId, "transState", o.status == 0 ? "Pending" : "Done",
                    "tranSts", o.status, "tm", o.time, "curnIso", CURRENCY);
            if (other != null)
                put(row, "usrInfo", json("nm", other.name, "utId", other.utId, "rid", "" + other.ringId));
            rows.add(row);
        }
        Collections.reverse(rows);
        r.reply(json("sucs", true, "cnTyp", r.json.optInt("cnTyp"), "transLst", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)),
                "seq", "1/1"));
    }

    /** The coin bundles on sale of one coin type (1038 and 3051 for payments through a gateway, AgentHandlers.bundles). */
    void bundles(AppServer.Req r, int coinId) {
        JSONArray list = new JSONArray();
        for (JSONObject b : bundles)
            if (b.optInt("coinId") == coinId)
                list.put(b);
        r.reply(json("sucs", true, "coinBundle", list));
    }

    /**
     * 1026: coins ("info": myCoin, giftCoin, totalCoin, cashOutLimit, chRP), the "banner" the
     * parser needs, and the cash wallet ("cashLst": balance, cashOutLimit, minCashOutLimit, currency).
     */
    private void coinWallet(AppServer.Req r) {
        long me = r.account.utId;
        long coins = (long) balanceOf(me, COIN), gift = (long) balanceOf(me, GIFT_COIN);
        double cash = balanceOf(me, CASH);
        JSONObject info = json("myCoin", coins, "giftCoin", gift, "totalCoin", coins + gift, "cashOutLimit", coins + gift, "chRP", 0);
        JSONObject cashWallet = json("balance", (long) cash, "cashOutLimit", (long) cash, "minCashOutLimit", cash > 0 ? 1 : 0,
                "currency", CURRENCY);
        r.reply(json("sucs", true, "info", info, "banner", json("cash", json("img", "", "header", "", "body", "")),
                "cashLst", new JSONArray().put(cashWallet), "transferCharge", 0, "mxTrnfrCnAmnt", coins + gift));
    }

    /** 3050: gold coins ("info": totalCoin, maxCashOutLimit, minCashOutLimit, chRP; "rate"). */
    private void goldWallet(AppServer.Req r) {
        double gold = balanceOf(r.account.utId, GOLD);
        JSONObject info = json("totalCoin", gold, "maxCashOutLimit", (long) gold, "minCashOutLimit", gold > 0 ? 1 : 0, "chRP", 0);
        r.reply(json("sucs", true, "info", info, "rate", new JSONArray(), "transferCharge", 0, "mxTrnfrCnAmnt", (long) gold));
    }

    /** 1067/3052: the gateways this server can settle ("paymentMethods": name, id, groupId, shortDesc, sortOrder). */
    private void paymentMethods(AppServer.Req r) {
        JSONArray list = new JSONArray();
        int order = 0;
        for (Object[] g : new Object[][]{{SHURJO_PAY, "ShurjoPay"}, {SSL, "Mobile or net banking"}, {AGENT, "Through an agent"}}) {
            list.put(json("id", g[0], "name", g[1], "groupId", g[0], "shortDesc", "", "isEmailMandatory", false,
                    "sortOrder", ++order));
        }
        r.reply(json("sucs", true, "paymentMethods", list));
    }

    /**
     * 1043/3053: a purchase of a bundle ("cnReBnId") through a gateway ("pmntGtwyType"): the
     * answer gives the transaction id ("tranId") the gateway is paid for; nothing is booked until
     * the app validates the payment (570/540).
     */
    private void purchase(AppServer.Req r, String wallet) {
        long bundleId = r.json.optLong("cnReBnId");
        JSONObject bundle = null;
        for (JSONObject b : bundles)
            if (b.optLong("coinBundleId") == bundleId)
                bundle = b;
        int gateway = r.json.optInt("pmntGtwyType");
        if (bundle == null) {
            r.reply(json("sucs", false, "mg", "This bundle is not on sale."));
            return;
        }
        if (gateway != SSL && gateway != SHURJO_PAY) {
            r.reply(json("sucs", false, "mg", "This payment method is not available on this server."));
            return;
        }
        Payment p = new Payment();
        p.tranId = "TX" + ids.incrementAndGet();
        p.utId = r.account.utId;
        p.wallet = wallet;
        p.quantity = bundle.optDouble("coinQuantity");
        p.price = bundle.optDouble("bundlePrice");
        p.gateway = gateway;
        p.what = (long) p.quantity + (GOLD.equals(wallet) ? " gold coins" : " coins") + " bought";
        payments.put(p.tranId, p);
        AppServer.log("purchase " + p.tranId + " by " + p.utId + ": " + p.what + " for " + p.price);
        r.reply(json("sucs", true, "tranId", p.tranId));
    }

    /**
     * 570 (ShurjoPay) / 540 (SSLCommerz): the gateway's id of a paid transaction ("valId", the
     * transaction id the app gave the gateway, after the merchant's order prefix) books what was bought.
     */
    private void validatePayment(AppServer.Req r) {
        String valId = r.json.optString("valId", "");
        Payment p = null;
        for (Payment x : payments.values())
            if (!valId.isEmpty() && valId.endsWith(x.tranId) && x.utId == r.account.utId)
                p = x;
        if (p == null) {
            r.reply(json("sucs", false, "rc", 306, "mg", "This payment is not known."));
            return;
        }
        synchronized (p) {
            if (p.paid) {
                r.reply(json("sucs", false, "rc", 305, "mg", "This payment is booked already."));
                return;
            }
            p.paid = true;
        }
        book(p.utId, p.wallet, p.quantity, 0, p.what, false);
        r.reply(json("sucs", true, "mg", "Your payment is received."));
    }

    /** 1073: buys a bundle of coins ("cnBnId") with the cash wallet; the answer gives the cash left ("mcad": balance, currency). */
    private void coinsForCash(AppServer.Req r) {
        JSONObject bundle = null;
        for (JSONObject b : bundles)
            if (b.optLong("coinBundleId") == r.json.optLong("cnBnId") && b.optInt("coinId") == 1)
                bundle = b;
        long me = r.account.utId;
        if (bundle == null) {
            r.reply(json("sucs", false, "mg", "This bundle is not on sale."));
            return;
        }
        long coins = bundle.optLong("coinQuantity");
        if (!spend(me, CASH, bundle.optDouble("bundlePrice"), coins + " coins bought")) {
            r.reply(json("sucs", false, "mg", "You do not have enough cash."));
            return;
        }
        book(me, COIN, coins, 0, coins + " coins bought with cash", false);
        r.reply(json("sucs", true, "mg", "You bought " + coins + " coins.",
                "mcad", new JSONArray().put(json("balance", (long) balanceOf(me, CASH), "currency", CURRENCY))));
    }

    /** 1040: sends coins ("cnQntt") to another account ("toUtId"). */
    private void transferCoins(AppServer.Req r) {
        long to = r.json.optLong("toUtId");
        double amount = r.json.optDouble("cnQntt", 0);
        if (s.byUtId.get(to) == null || to == r.account.utId) {
            r.reply(json("sucs", false, "mg", "Choose someone to send coins to."));
        } else if (!move(r.account.utId, COIN, to, COIN, amount, "Coin transfer", false)) {
            r.reply(json("sucs", false, "mg", "You do not have enough coins."));
        } else {
            r.reply(json("sucs", true, "mg", (long) amount + " coins are sent to " + nameOf(to) + "."));
        }
    }

    /**
     * 1088: the account's bookings, newest first, of cash ("fltrTyp" 1, "cashAmount") or coins (2,
     * "coinAmount"): "trns" rows with fn (the other side or what it was), logId, tm, utId,
     * toOrFrom (1 received, 2 sent), isGift.
     */
    private void history(AppServer.Req r) {
        int filter = r.json.optInt("fltrTyp");
        long me = r.account.utId;
        List<JSONObject> rows = new ArrayList<>();
        for (Entry e : ledger) {
            boolean wanted = filter == 1 ? e.wallet.equals(CASH) : e.wallet.equals(COIN) || e.wallet.equals(GIFT_COIN);
            if (e.utId != me || !wanted)
                continue;
            String name = e.other != 0 ? nameOf(e.other) : e.what;
            JSONObject row = json("fn", name, "logId", e.id.toString(), "tm", e.time, "utId", e.other,
                    "toOrFrom", e.amount >= 0 ? 1 : 2, "isGift", e.gift, "pType", 1);
            put(row, filter == 1 ? "cashAmount" : "coinAmount", (long) Math.abs(e.amount));
            if (filter == 1)
                put(row, "currency", CURRENCY);
            rows.add(row);
        }
        Collections.reverse(rows);
        int from = 0;
        if (r.json.has("pvtUUID")) {
            String pivot = r.json.optString("pvtUUID");
            for (int i = 0; i < rows.size(); i++)
                if (rows.get(i).optString("logId").equals(pivot))
                    from = i + 1;
        }
        JSONArray list = page(rows, from, r.json.optInt("lmt", 20));
        r.reply(json("sucs", true, "trns", list, "seq", "1/1"));
    }
}
