package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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
    public static final String MEMBERSHIP = "membership", COMMUNITY_CASH = "communityCash";
    public static final String COIN = "coin", GIFT_COIN = "giftCoin", GOLD = "gold", CASH = "cash", CASHBACK = "cashback",
            BIT = "bit", INVESTMENT = "investment";
    /** The one currency this server books cash in (the SDK is always asked for BDT, MobileBankingPaymentHandler). */
    static final String CURRENCY = "BDT";
    /** Gateways that have a stand-in SDK or a flow inside the app here (PaymentGateway codes). */
    static final int SSL = 1, CASH_WALLET = 10, AGENT = 28, SHURJO_PAY = 33;

    final AppServer s;
    final List<Entry> ledger = new CopyOnWriteArrayList<>();
    /** Purchases waiting for the gateway's payment, by transaction id. */
    final Map<String, Payment> payments = new ConcurrentHashMap<>();
    /** Coin (1) and gold coin (2) bundles the operator put on sale ("coinBundle" rows). */
    final List<JSONObject> bundles = new CopyOnWriteArrayList<>();
    final AtomicLong ids = new AtomicLong(9001);
    /** What the operator sells for a payment through a gateway (530): investment bundles, membership plans, coupons. */
    final Map<Long, Product> products = new ConcurrentHashMap<>();
    /** The member zone's member types (1 VIP, 2 VVIP, 3 silver, 4 bronze): name and benefits. */
    final Map<Integer, String> memberTypes = new ConcurrentHashMap<>();
    final Map<Integer, List<String>> memberBenefits = new ConcurrentHashMap<>();
    /** Work the operator offers to members (watching an ad), and what each pays. */
    final List<Product> works = new CopyOnWriteArrayList<>();
    /** Each account's community membership (a paid plan). */
    final Map<Long, Membership> memberships = new ConcurrentHashMap<>();
    /** The rules of community work and its commissions the operator wrote (609): title and text. */
    final List<String[]> workRules = new CopyOnWriteArrayList<>();
    /** The secret key of each work ad served to a member (605 "secKey"): the key to the work's id and the member. */
    final Map<String, long[]> workKeys = new ConcurrentHashMap<>();
    /** The video of each work's ad (by work id) that the operator put up, and the ad each member saw last. */
    final Map<Long, byte[]> workVideos = new ConcurrentHashMap<>();
    final Map<Long, Long> lastWorkAd = new ConcurrentHashMap<>();
    /** Lotteries the operator set up (by lottery id) and the tickets bought. */
    final Map<Long, Lottery> lotteries = new ConcurrentHashMap<>();
    final List<Ticket> tickets = new CopyOnWriteArrayList<>();
    /** Each account's referrer (1036), and when it was added. */
    final Map<Long, long[]> referrers = new ConcurrentHashMap<>();
    /** Coins put on sale to other users (1206), by sale id. */
    final Map<Long, CoinSale> coinSales = new ConcurrentHashMap<>();
    /** Customers' orders of coins from an agent (2110). */
    final List<CoinOrder> coinOrders = new CopyOnWriteArrayList<>();
    /**
     * The methods the operator pays cash out through (1097), by the wallet type they cash out of
     * (1097 "type"; ALL_WALLETS: every type): id, name, and the field type of the account (1 mobile, 2 mail).
     */
    final Map<Integer, List<Product>> cashoutMethods = new ConcurrentHashMap<>();
    static final int ALL_WALLETS = -1;

    /** One booking on one wallet of one account. */
    static final class Entry {
        final UUID id = UUID.randomUUID();
        long utId, other;
        String wallet, what;
        double amount;
        boolean gift;
        final long time = System.currentTimeMillis();
    }

    /** A product on sale for a payment through a gateway. */
    static final class Product {
        long id;
        String kind, title, description = "";
        int type, units;
        double price;
        final long since = System.currentTimeMillis();
    }

    /** A community membership of a plan type. */
    static final class Membership {
        long id;
        int type;
        String name, referCode;
        /** The member whose code this member added (603); 0 until one is added. */
        long referrer;
        final long since = System.currentTimeMillis();
    }

    /** A purchase that a gateway is to be paid for. */
    static final class Payment {
        Runnable onPaid;
        long productId;
        String tranId, wallet, what;
        long utId;
        double quantity, price;
        int gateway;
        boolean paid;
        long paidAt;
    }

    /** Coins a customer ordered from an agent; the agent's price ("prc") is 0 until the agent names it (2111, AgentHandlers). */
    static final class CoinOrder {
        String tranId;
        long buyer, agent;
        int coinType;
        double coins, price;
        int status = AgentHandlers.SALE_RATE;
        final long time = System.currentTimeMillis();
    }

    /** Coins a user put on sale; they are held off the seller's coin wallet while on sale (status 1), until a buyer (2 asked, 3 paid) has them (4). */
    static final class CoinSale {
        long id, seller, buyer;
        int status = 1;
        long coins;
        double price;
        String currency = CURRENCY, country = "";
        int methods;
        long time = System.currentTimeMillis();
    }

    /** A lottery run by a page; its ticket is a gift product (of the lottery's package) paid with gold coins. */
    static final class Lottery {
        long id, pageId, ticketId;
        String name;
        double firstPrize, ticketPrice;
        long start = System.currentTimeMillis(), end, draw;
    }

    static final class Ticket {
        String id;
        long lotteryId, owner;
        final long time = System.currentTimeMillis();
    }

    private MoneyHandlers(AppServer s) {
        this.s = s;
    }

    static MoneyHandlers of(AppServer s) {
        return s.area(MoneyHandlers.class, MoneyHandlers::new);
    }

    // ---- operator calls (tests; the app never sends these) ----

    /** The back office books an amount on an account's wallet (a deposit made outside the app). */
    public static void operatorCredit(AppServer server, long utId, String wallet, double amount) {
        operatorCredit(server, utId, wallet, amount, "Deposit");
    }

    /** The same, with what the booking is for. */
    public static void operatorCredit(AppServer server, long utId, String wallet, double amount, String what) {
        of(server).book(utId, wallet, amount, 0, what, false);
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

    /** Puts an investment bundle ("type" 1 social, 2 NRB) of some units on sale for a price; returns its id. */
    public static long operatorInvestmentBundle(AppServer server, int type, String title, int units, double price) {
        MoneyHandlers m = of(server);
        Product p = new Product();
        p.id = m.ids.incrementAndGet();
        p.kind = INVESTMENT;
        p.type = type;
        p.title = title;
        p.units = units;
        p.price = price;
        m.products.put(p.id, p);
        return p.id;
    }

    /**
     * Offers a community membership plan (its type code is the product id the app buys) for a fee,
     * with its name and the description the plan's pages show; returns the type.
     */
    public static int operatorMembershipPlan(AppServer server, int type, String name, String description, double fee) {
        MoneyHandlers m = of(server);
        Product p = new Product();
        p.id = type;
        p.kind = MEMBERSHIP;
        p.type = type;
        p.title = name;
        p.description = description;
        p.price = fee;
        m.products.put(p.id, p);
        return type;
    }

    /**
     * Offers a cash-out method for one wallet type (1097 "type": 3 the agent's cash balance) that
     * asks for a mobile number and an amount (the fields AgentHandlers reads); returns its id.
     */
    public static int operatorCashoutMethod(AppServer server, int walletType, String name) {
        MoneyHandlers m = of(server);
        int id = (int) m.ids.incrementAndGet();
        m.addCashoutMethod(walletType, id, name, AgentHandlers.FIELD_MOBILE);
        return id;
    }

    /** The back office makes an account a member of a plan (a membership paid outside the app). */
    public static void operatorGrantMembership(AppServer server, long utId, int type, String name) {
        MoneyHandlers m = of(server);
        Membership ms = new Membership();
        ms.type = type;
        ms.id = m.ids.incrementAndGet();
        ms.name = name;
        ms.referCode = "M" + ms.id;
        m.memberships.put(utId, ms);
    }

    /** Offers members a piece of work (watching an ad) that pays an amount of community cash; returns its id. */
    public static long operatorWork(AppServer server, String title, double pay) {
        return operatorWork(server, title, pay, 1);
    }

    /** Offers members a piece of work of this type (1 watching an ad, 2 installing suggested apps); returns its id. */
    public static long operatorWork(AppServer server, String title, double pay, int type) {
        MoneyHandlers m = of(server);
        Product w = new Product();
        w.id = m.ids.incrementAndGet();
        w.kind = "work";
        w.type = type;
        w.title = title;
        w.price = pay;
        m.works.add(w);
        return w.id;
    }

    /** Puts up the video of a work's ad (the work is watching it: 497 serves it to members, 605 pays for it). */
    public static void operatorWorkVideo(AppServer server, long workId, byte[] video) {
        of(server).workVideos.put(workId, video);
    }

    /** Writes a rule of community work (609: how work is paid, what a referral earns): a title and its text. */
    public static void operatorWorkRule(AppServer server, String title, String text) {
        of(server).workRules.add(new String[]{title, text});
    }

    /** Names a member-zone member type (1 VIP, 2 VVIP, 3 silver, 4 bronze) and adds a benefit to it. */
    public static void operatorMemberBenefit(AppServer server, int type, String typeName, String benefit) {
        MoneyHandlers m = of(server);
        m.memberTypes.put(type, typeName);
        m.memberBenefits.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(benefit);
    }

    /** The plan type of an account's community membership, or 0. */
    public static int membership(AppServer server, long utId) {
        Membership m = of(server).memberships.get(utId);
        return m == null ? 0 : m.type;
    }

    /** Sets up a lottery of a page (its owner's user table id) with a first prize and a ticket price in gold coins, sold for a day; returns its id. */
    public static long operatorLottery(AppServer server, long pageId, String name, double firstPrize, double ticketPrice) {
        MoneyHandlers m = of(server);
        Lottery l = new Lottery();
        l.id = m.ids.incrementAndGet();
        l.ticketId = m.ids.incrementAndGet();
        l.pageId = pageId;
        l.name = name;
        l.firstPrize = firstPrize;
        l.ticketPrice = ticketPrice;
        l.end = l.start + 24 * 3600 * 1000L;
        l.draw = l.end + 3600 * 1000L;
        m.lotteries.put(l.id, l);
        return l.id;
    }

    /** The tickets an account holds in a lottery. */
    public static int tickets(AppServer server, long utId, long lotteryId) {
        int n = 0;
        for (Ticket t : of(server).tickets)
            if (t.owner == utId && t.lotteryId == lotteryId)
                n++;
        return n;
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
        m.registerWallet(h);
        // refer and earn (AddReferrerActivity, WalletHomeFragment, ReferralListFragment)
        h.put(1036, m::addReferrer);
        h.put(1041, m::referralSummary);
        h.put(1042, m::referrals);
        // the token ("bit") wallet (EasyWalletActivity, RingbitTransferActivity); there is no price feed here (3100)
        h.put(3000, m::bitWallet);
        h.put(3012, m::transferBits);
        h.put(3100, r -> r.reply(json("sucs", true, "baseCoinImgUrl", "", "cryptoCoinList", new JSONArray(), "seq", "1/1")));
        // the cashback wallet (CashbackWalletActivity, CashSummaryActvity)
        h.put(3030, m::cashbackWallet);
        h.put(994, m::cashbackSummary);
        // lotteries (EventLotteryHomeActivity, LotteryPurchaseActivity, MyLotteryActivity); the tickets are gift products (1096)
        h.put(3201, r -> m.lotteryList(r, false));
        h.put(3203, r -> m.lotteryList(r, true));
        h.put(1096, m::giftProducts);
        h.put(1082, m::buyTickets);
        // investments (NewInvestmentHomeActivity, NewInvestmentBundleListActivity, BuyNewInvestmentActivity); 530 comes through AgentHandlers
        h.put(611, m::investmentBundles);
        h.put(613, m::investmentQuote);
        // the older investment screens (InvestmentHomeActivity, InvestmentTransferActivity)
        h.put(535, m::investmentDetails);
        h.put(538, m::investmentTransfer);
        // community work (CommunityWorkMainActivity and its screens)
        h.put(600, m::membershipPlans);
        h.put(601, m::myMembership);
        h.put(602, m::communityWallet);
        // community work: work for members (ComWoWorkListActivity); 605 comes after an ad was watched
        h.put(604, m::workAvailable);
        h.put(610, m::workList);
        h.put(605, m::workDone);
        h.put(609, m::workRules);
        // the ads members watch as work (the app's own ad network, RingIdRewardedVideoMediationAd: 497 an ad, 1080 seen)
        h.put(497, m::workAd);
        h.put(1080, m::workAdSeen);
        // membership: a referrer's code (CommunityReferActivity, ActivatedComMemDetailActivity), upgrades (ComWoMemberTypeListActivity), cancel
        h.put(603, m::addCommunityReferrer);
        h.put(606, m::upgradePlans);
        h.put(621, m::cancelMembership);
        // community earnings (IncomeStatementActivity; ComWoSummeryActivity's cash and gold coin tabs; OnlyCashActivity's cash-outs)
        h.put(620, m::incomeStatement);
        h.put(608, m::communityCashHistory);
        h.put(3064, m::goldHistory);
        h.put(616, m::lastCommunityCashout);
        h.put(618, m::communityCashouts);
        h.put(617, m::cancelCommunityCashout);
        // the member zone (MemberZoneHomeActivity, PurchaseTypeFragment)
        h.put(515, r -> r.reply(json("sucs", true, "mmbrTyp", 0, "mmbrSts", 0, "stsMsg", "")));
        h.put(512, m::memberZoneTypes);
    }

    /** 512: the member types ("mmbrLst": type, nm, img, wgt, ofrLst, bnfts: ttl, desc, img, wgt). */
    private void memberZoneTypes(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> t : memberTypes.entrySet()) {
            JSONArray benefits = new JSONArray();
            int w = 0;
            for (String b : memberBenefits.getOrDefault(t.getKey(), new ArrayList<>()))
                benefits.put(json("ttl", b, "desc", b, "img", "", "wgt", ++w));
            list.put(json("type", t.getKey(), "nm", t.getValue(), "img", "", "wgt", t.getKey(), "webUrl", "", "ofrLst", new JSONArray(),
                    "bnfts", benefits));
        }
        r.reply(json("sucs", true, "mmbrLst", list));
    }

    /** 620: the member's earnings by what they were for ("list": id, ttl, wgt, ttlInc, crncy), the total ("ttlInc") and the fee paid ("mbrFe"). */
    private void incomeStatement(AppServer.Req r) {
        Map<String, Double> byWhat = new java.util.LinkedHashMap<>();
        double total = 0;
        for (Entry e : ledger)
            if (e.utId == r.account.utId && e.wallet.equals(COMMUNITY_CASH) && e.amount > 0) {
                byWhat.merge(e.what, e.amount, Double::sum);
                total += e.amount;
            }
        JSONArray list = new JSONArray();
        int id = 0;
        for (Map.Entry<String, Double> w : byWhat.entrySet())
            list.put(json("id", ++id, "ttl", w.getKey(), "wgt", id, "ttlInc", w.getValue(), "crncy", CURRENCY));
        Membership m = memberships.get(r.account.utId);
        Product plan = m == null ? null : products.get((long) m.type);
        r.reply(json("sucs", true, "list", list, "ttlInc", total, "crncy", CURRENCY, "mbrFe", plan == null ? 0 : plan.price));
    }

    /** 604: whether the user may work now (a member, and there is work). */
    private void workAvailable(AppServer.Req r) {
        boolean member = memberships.containsKey(r.account.utId);
        r.reply(member && !works.isEmpty() ? json("sucs", true)
                : json("sucs", false, "mg", member ? "There is no work now." : "Become a member to work."));
    }

    /** 610: the work on offer ("list": id, ttl, img, bdyMsg, wgt, wrkTyp 1 ad or 2 suggested apps, btnTxt). */
    private void workList(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (Product w : works)
            list.put(json("id", w.id, "ttl", w.title, "img", "", "bdyMsg", "Earn " + w.price + " " + CURRENCY, "wgt", 1, "wrkTyp", w.type,
                    "btnTxt", "Start"));
        r.reply(json("sucs", true, "list", list, "seq", "1/1"));
    }

    /**
     * 605: a piece of work done (an ad watched): the member earns the pay of the work whose ad was
     * served with the secret key sent ("secKey"), once per key.
     */
    private void workDone(AppServer.Req r) {
        long[] key = workKeys.get(r.json.optString("secKey"));
        Product w = null;
        for (Product x : works)
            if (key != null && key[1] == r.account.utId && x.id == key[0])
                w = x;
        if (!memberships.containsKey(r.account.utId) || w == null || workKeys.remove(r.json.optString("secKey")) == null) {
            r.reply(json("sucs", false, "mg", "There is no work for you now."));
            return;
        }
        book(r.account.utId, COMMUNITY_CASH, w.price, 0, w.title, false);
        r.reply(json("sucs", true, "mg", "You earned " + w.price + " " + CURRENCY + "."));
    }

    /** 600: the membership plans ("mmbrTypList": typ, nm, icn, dtlIcn, typDsc, mbrFe, crncy, wgt). */
    private void membershipPlans(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (Product p : products.values())
            if (p.kind.equals(MEMBERSHIP))
                list.put(json("typ", p.type, "nm", p.title, "icn", "", "dtlIcn", "", "typDsc", p.description, "mbrFe", p.price, "crncy", CURRENCY,
                        "wgt", p.type));
        r.reply(json("sucs", true, "mmbrTypList", list, "brndPrmtr", ""));
    }

    /**
     * 601: the user's membership ("dtls": mmbrTyp, nm, crncy, typDsc the plan's description,
     * rfrncCd, mmbrId); none: a failure with a message.
     */
    private void myMembership(AppServer.Req r) {
        Membership m = memberships.get(r.account.utId);
        if (m == null) {
            r.reply(json("sucs", false, "mg", "You are not a member yet.", "showFaq", false));
            return;
        }
        Product plan = products.get((long) m.type);
        String description = plan != null && plan.kind.equals(MEMBERSHIP) ? plan.description : "";
        r.reply(json("sucs", true, "showFaq", false, "isSuspended", false, "cancelCellMsg", "Cancel your " + m.name + " membership.",
                "cancelMsg", "", "dtls", json("mmbrTyp", m.type, "nm", m.name, "icn", "", "dtlIcn", "",
                "smlIcn", "", "crncy", CURRENCY, "typDsc", description, "rfrncCd", m.referCode, "mmbrId", m.id, "shwCancelBtn", true)));
    }

    /** 602: the community wallet ("cmntyWltLst": balance, cashOutLimit, minCashOutLimit, currency), the cash earned by community work. */
    private void communityWallet(AppServer.Req r) {
        double cash = communityCash(r.account.utId);
        Membership m = memberships.get(r.account.utId);
        boolean work = m != null && !works.isEmpty();
        long[] limits = cashoutLimits(cash);
        r.reply(json("sucs", true, "cmntyWltLst", new JSONArray().put(json("balance", cash, "cashOutLimit", limits[1], "minCashOutLimit",
                limits[0], "currency", CURRENCY)), "crncy", CURRENCY, "shwWrkRw", work, "wrkTtl", work ? works.get(0).title : "",
                "wrkDsc", "", "wrkImg", "", "wrkBtnClr", "", "cnAddRfrr", m != null && m.referrer == 0));
    }

    /** The community cash a member holds: what the work earned, less the cash-outs asked of agents (607, AgentHandlers) and not canceled. */
    double communityCash(long utId) {
        double cash = balanceOf(utId, COMMUNITY_CASH);
        for (AgentHandlers.Order o : AgentHandlers.of(s).orders)
            if (o.requester == utId && o.prodTyp == AgentHandlers.CASHOUT && o.status != 1)
                cash -= o.price;
        return cash;
    }

    /** What a plan costs a member: its fee, less the fee of the member's plan when upgrading from a cheaper one. */
    double upgradePrice(long utId, Product plan) {
        Membership m = memberships.get(utId);
        Product now = m == null ? null : products.get((long) m.type);
        return now != null && now.price < plan.price ? plan.price - now.price : plan.price;
    }

    /**
     * 497 ("adType" 11, the community work's rewarded video): the ad of the next work (of type 1,
     * with a video) for a member, with a secret key for it ("ad": campaignId, "videoDetails": adId,
     * url, duration, secKey, ttl); none for others.
     */
    private void workAd(AppServer.Req r) {
        long me = r.account.utId;
        List<Product> ads = new ArrayList<>();
        for (Product w : works)
            if (w.type == 1 && workVideos.containsKey(w.id))
                ads.add(w);
        if (r.json.optInt("adType") != 11 || !memberships.containsKey(me) || ads.isEmpty()) {
            r.reply(json("sucs", false, "rc", 18, "mg", "There is no ad now."));
            return;
        }
        Product w = ads.get(0);
        for (int i = 0; i < ads.size(); i++)
            if (ads.get(i).id == lastWorkAd.getOrDefault(me, 0L))
                w = ads.get((i + 1) % ads.size());
        lastWorkAd.put(me, w.id);
        String key = UUID.randomUUID().toString();
        workKeys.put(key, new long[]{w.id, me});
        r.reply(json("sucs", true, "ad", json("campaignId", w.id, "videoDetails", json("adId", "W" + w.id + "-" + key.substring(0, 8),
                "url", s.baseUrl() + "adsc/work/" + w.id + ".mp4", "duration", "15", "orientation", 0, "secKey", key, "rdrctURL", "", "ttl", w.title))));
    }

    /** 1080: an ad was watched to its end; the reward of the work comes with its secret key (605), so none here ("coinAmount" 0, "tmIntrvl" the wait for the next ad). */
    private void workAdSeen(AppServer.Req r) {
        r.reply(json("sucs", true, "coinAmount", 0, "tmIntrvl", 0, "mg", ""));
    }

    static void registerHttp(AppServer s, Map<String, AppServer.HttpRoute> h) {
        // the videos of the work ads (497 names them)
        h.put("/adsc/work/", c -> {
            byte[] video = null;
            try {
                video = of(s).workVideos.get(Long.parseLong(c.path.replaceAll(".*/", "").replace(".mp4", "")));
            } catch (NumberFormatException e) {
                // no such ad
            }
            if (video == null)
                c.status = 404;
            else
                c.reply("video/mp4", video);
        });
    }

    /** 609: the rules of community work ("list": id, ttl, img, bdyMsg, wgt, cmsnTyp) as the operator wrote them. */
    private void workRules(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (String[] rule : workRules)
            list.put(json("id", list.length() + 1, "ttl", rule[0], "img", "", "bdyMsg", rule[1], "wgt", list.length() + 1, "cmsnTyp", 1));
        r.reply(list.length() == 0 ? json("sucs", false, "mg", "") : json("sucs", true, "list", list, "seq", "1/1"));
    }

    /** 603 ("rfrTyp" 0): a member adds the member code ("nm") of the one who referred them, once. */
    private void addCommunityReferrer(AppServer.Req r) {
        String code = r.json.optString("nm").trim();
        Membership me = memberships.get(r.account.utId);
        long referrer = 0;
        for (Map.Entry<Long, Membership> e : memberships.entrySet())
            if (e.getValue().referCode.equalsIgnoreCase(code))
                referrer = e.getKey();
        if (r.json.optInt("rfrTyp") != 0 || me == null) {
            r.reply(json("sucs", false, "mg", "Become a member to add a referrer."));
        } else if (me.referrer != 0) {
            r.reply(json("sucs", false, "mg", "You have added your referrer already."));
        } else if (referrer == 0) {
            r.reply(json("sucs", false, "mg", "There is no member with the code " + code + "."));
        } else if (referrer == r.account.utId) {
            r.reply(json("sucs", false, "mg", "This is your own code."));
        } else {
            me.referrer = referrer;
            r.reply(json("sucs", true, "mg", nameOf(referrer) + " is your referrer now."));
        }
    }

    /** 606: the plans a member can upgrade to ("mmbrTypList" with "upgrdMap": each plan's type to what the upgrade costs). */
    private void upgradePlans(AppServer.Req r) {
        Membership m = memberships.get(r.account.utId);
        Product now = m == null ? null : products.get((long) m.type);
        JSONArray list = new JSONArray();
        for (Product p : products.values())
            if (now != null && p.kind.equals(MEMBERSHIP) && p.price > now.price)
                list.put(json("typ", p.type, "nm", p.title, "icn", "", "dtlIcn", "", "typDsc", p.description, "crncy", CURRENCY, "wgt", p.type,
                        "upgrdMap", json("" + p.type, upgradePrice(r.account.utId, p))));
        r.reply(now == null ? json("sucs", false, "mg", "You are not a member yet.")
                : list.length() == 0 ? json("sucs", false, "mg", "You have the highest plan.") : json("sucs", true, "mmbrTypList", list));
    }

    /** 621: a member cancels the membership. */
    private void cancelMembership(AppServer.Req r) {
        Membership m = memberships.remove(r.account.utId);
        r.reply(m == null ? json("sucs", false, "mg", "You are not a member.")
                : json("sucs", true, "mg", "Your " + m.name + " membership is canceled."));
    }

    /** 608: the community cash earned and paid, newest first ("trnsList": desc, amnt, oprtnTyp 1 in or 0 out, logId, transId, tm), from "st" on. */
    private void communityCashHistory(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Entry e : ledger)
            if (e.utId == r.account.utId && e.wallet.equals(COMMUNITY_CASH))
                rows.add(json("desc", e.what, "amnt", Math.abs(e.amount), "oprtnTyp", e.amount >= 0 ? 1 : 0, "trnsTyp", 0,
                        "logId", e.id.toString(), "transId", e.id.toString(), "tm", e.time));
        for (AgentHandlers.Order o : AgentHandlers.of(s).orders)
            if (o.requester == r.account.utId && o.prodTyp == AgentHandlers.CASHOUT && o.status != 1)
                rows.add(json("desc", "Cash-out through " + nameOf(o.agent), "amnt", o.price, "oprtnTyp", 0, "trnsTyp", 0,
                        "logId", o.tranId, "transId", o.tranId, "tm", o.requested));
        rows.sort((a, b) -> Long.compare(b.optLong("tm"), a.optLong("tm")));
        JSONArray list = page(rows, r.json.optInt("st"), r.json.optInt("lmt", 20));
        r.reply(list.length() == 0 ? json("sucs", false, "rc", 304, "mg", "")
                : json("sucs", true, "trnsList", list, "tr", rows.size(), "seq", "1/1"));
    }

    /** 3064: the gold coins' bookings, newest first ("trns": fn, coinAmount, logId, tm, utId, toOrFrom 1 in or 2 out, isGift), after "pvtUUID". */
    private void goldHistory(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Entry e : ledger)
            if (e.utId == r.account.utId && e.wallet.equals(GOLD))
                rows.add(json("fn", e.other != 0 ? nameOf(e.other) : e.what, "coinAmount", Math.abs(e.amount), "logId", e.id.toString(), "tm", e.time,
                        "utId", e.other, "toOrFrom", e.amount >= 0 ? 1 : 2, "isGift", e.gift, "pType", 1));
        Collections.reverse(rows);
        int from = 0;
        for (int i = 0; r.json.has("pvtUUID") && i < rows.size(); i++)
            if (rows.get(i).optString("logId").equals(r.json.optString("pvtUUID")))
                from = i + 1;
        JSONArray list = page(rows, from, r.json.optInt("lmt", 20));
        r.reply(list.length() == 0 ? json("sucs", false, "rc", 304, "mg", "") : json("sucs", true, "trns", list, "seq", "1/1"));
    }

    /** A community cash-out asked of an agent, as OnlyCashActivity reads one (desc, amnt, crncy, phnNo, pmntMtdNm, transId, tm, agentId). */
    private JSONObject cashoutJson(AgentHandlers.Order o) {
        String state = o.status == 0 ? "Waiting for the agent" : o.status == 1 ? "Canceled" : o.status == 2 ? "Accepted by the agent" : "Received";
        return json("desc", state, "amnt", o.price, "oprtnTyp", 0, "trnsTyp", 0, "crncy", o.currency, "phnNo", o.phone,
                "pmntMtdNm", "Agent " + nameOf(o.agent), "transId", o.tranId, "tm", o.requested, "agentId", o.agent);
    }

    private List<AgentHandlers.Order> communityCashouts(long utId) {
        List<AgentHandlers.Order> list = new ArrayList<>();
        for (AgentHandlers.Order o : AgentHandlers.of(s).orders)
            if (o.requester == utId && o.prodTyp == AgentHandlers.CASHOUT)
                list.add(0, o);
        return list;
    }

    /** 616: the member's latest community cash-out ("smry"), and what may be done with it: cancel while pending, confirm receipt once accepted. */
    private void lastCommunityCashout(AppServer.Req r) {
        List<AgentHandlers.Order> list = communityCashouts(r.account.utId);
        AgentHandlers.Order o = list.isEmpty() ? null : list.get(0);
        r.reply(o == null || o.status == 1 || o.status == 3 ? json("sucs", false, "mg", "")
                : json("sucs", true, "smry", cashoutJson(o), "cnEdt", false, "cnDlt", o.status == 0, "shwRcvBtn", o.status == 2));
    }

    /** 618: the member's community cash-outs, newest first ("trnsList", "tr" the count), from "st" on. */
    private void communityCashouts(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (AgentHandlers.Order o : communityCashouts(r.account.utId))
            rows.add(cashoutJson(o));
        JSONArray list = page(rows, r.json.optInt("st"), r.json.optInt("lmt", 20));
        r.reply(list.length() == 0 ? json("sucs", false, "rc", 304, "mg", "")
                : json("sucs", true, "trnsList", list, "tr", rows.size(), "seq", "1/1"));
    }

    /** 617 ("reqTyp" 1): the member cancels a community cash-out ("cashoutId") that the agent has not taken yet. */
    private void cancelCommunityCashout(AppServer.Req r) {
        AgentHandlers.Order found = null;
        for (AgentHandlers.Order o : communityCashouts(r.account.utId))
            if (o.tranId.equals(r.json.optString("cashoutId")))
                found = o;
        if (r.json.optInt("reqTyp") != 1 || found == null || found.status != 0) {
            r.reply(json("sucs", false, "mg", "This cash-out cannot be changed now."));
        } else {
            found.status = 1;
            r.reply(json("sucs", true, "mg", "Your cash-out of " + found.price + " " + found.currency + " is canceled."));
        }
    }

    /** 535: the user's investment units ("curBlnc") and what may be done with them; "prdct" is the unit (price per unit). */
    private void investmentDetails(AppServer.Req r) {
        double units = balanceOf(r.account.utId, INVESTMENT), unitPrice = 0;
        for (Product p : products.values())
            if (p.kind.equals(INVESTMENT) && p.units > 0)
                unitPrice = p.price / p.units;
        r.reply(json("sucs", true, "curBlnc", units, "cnBuy", true, "cnCshout", false, "cnExcnge", units > 0 && !cashoutMethods.isEmpty(), "cnTrnsfr", units > 0,
                "curnIso", CURRENCY, "maxTrnsAmnt", units, "trnsfrChrg", 0, "prdct", json("productId", 1, "prc", unitPrice)));
    }

    /** 538 with "toUtId": sends investment units ("invstmntUnts") to another account; without it, an exchange (exchangeUnits). */
    private void investmentTransfer(AppServer.Req r) {
        AppServer.Account to = s.byUtId.get(r.json.optLong("toUtId"));
        double units = r.json.optDouble("invstmntUnts", 0);
        if (!r.json.has("toUtId"))
            exchangeUnits(r);
        else if (to == null || to.utId == r.account.utId)
            r.reply(json("sucs", false, "mg", "Choose someone to send units to."));
        else if (!move(r.account.utId, INVESTMENT, to.utId, INVESTMENT, units, "Investment transfer", false))
            r.reply(json("sucs", false, "mg", "You do not have enough units."));
        else
            r.reply(json("sucs", true, "mg", (long) units + " units are sent to " + to.name + "."));
    }

    /** 611: the investment bundles of a type ("type") on sale ("list": id, ttl, bdyMsg, invstmntTyp, btnTxt, untCnt, prc, curnIso). */
    private void investmentBundles(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (Product p : products.values())
            if (p.kind.equals(INVESTMENT) && p.type == r.json.optInt("type", p.type))
                list.put(json("id", p.id, "ttl", p.title, "img", "", "bdyMsg", p.units + " units", "wgt", 1, "invstmntTyp", p.type,
                        "btnTxt", "Buy", "untCnt", p.units, "prc", p.price, "curnIso", CURRENCY));
        r.reply(json("sucs", true, "list", list, "seq", "1/1"));
    }

    /** 613: the user's investment units as a quote ("nm", "curnIso", "rt2day" and "intlPrc" are the price per unit of the last bundle sold). */
    private void investmentQuote(AppServer.Req r) {
        double unitPrice = 0;
        for (Product p : products.values())
            if (p.kind.equals(INVESTMENT) && p.units > 0)
                unitPrice = p.price / p.units;
        r.reply(json("sucs", true, "nm", "Investment", "curnIso", CURRENCY, "rt2day", unitPrice, "intlPrc", unitPrice, "cnExcnge", false,
                "webUrl", "", "cnvrtMsg", "", "units", balanceOf(r.account.utId, INVESTMENT)));
    }

    /**
     * 530 (AgentHandlers passes on what is not paid through an agent): buys a product ("productId")
     * through a gateway ("paymentMethodTypeId" SSLCommerz or ShurjoPay); the answer gives the
     * transaction id and amount ("tranId", "cashAmnt") the gateway is paid for. What was bought is
     * booked when the app validates the payment (570/540).
     */
    void buyProduct(AppServer.Req r) {
        Product product = products.get(r.json.optLong("productId"));
        int gateway = r.json.optInt("paymentMethodTypeId");
        if (product == null) {
            r.reply(json("sucs", false, "mg", "This is not on sale.", "paymentMethodTypeId", gateway));
        } else if (gateway != SSL && gateway != SHURJO_PAY) {
            r.reply(json("sucs", false, "mg", "This payment method is not available on this server.", "paymentMethodTypeId", gateway));
        } else {
            Payment p = new Payment();
            p.tranId = "TX" + ids.incrementAndGet();
            p.utId = r.account.utId;
            p.productId = product.id;
            p.wallet = product.kind;
            p.quantity = Math.max(1, product.units);
            p.price = product.kind.equals(MEMBERSHIP) ? upgradePrice(r.account.utId, product) : product.price;
            p.gateway = gateway;
            p.what = product.title;
            payments.put(p.tranId, p);
            AppServer.log("purchase " + p.tranId + " by " + p.utId + ": " + p.what + " for " + p.price);
            r.reply(json("sucs", true, "tranId", p.tranId, "cashAmnt", p.price, "paymentMethodTypeId", gateway));
        }
    }

    private JSONObject lotteryJson(Lottery l, long me) {
        AppServer.Account page = s.byUtId.get(l.pageId);
        JSONArray mine = new JSONArray();
        for (Ticket t : tickets)
            if (t.lotteryId == l.id && t.owner == me)
                mine.put(json("tckId", t.id, "ltrId", l.id, "tktURL", "", "tm", t.time));
        boolean drawn = false;
        for (Ticket t : tickets)
            drawn |= t.lotteryId == l.id && prizes.containsKey(t.id);
        // event type 40: a lottery (41 is an event); "drSts" 1 once drawn
        return json("ltrNm", l.name, "pId", l.pageId, "st", l.start, "et", l.end, "dt", l.draw, "frstPrz", (long) l.firstPrize,
                "evntBsURL", "", "przCrncy", CURRENCY, "prIm", page == null ? "" : page.profileImage, "ltrId", l.id, "eTyp", 40, "drSts", drawn ? 1 : 0,
                "ltrUID", "L" + l.id, "pkgId", l.id, "myTktLst", mine);
    }

    /** 3201 (open lotteries) and 3203 (those the user holds tickets in): "ltrPgs" rows with "tm", the server's time. */
    private void lotteryList(AppServer.Req r, boolean mine) {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (Lottery l : lotteries.values())
            if (mine ? tickets(s, r.account.utId, l.id) > 0 : l.end > now)
                list.put(lotteryJson(l, r.account.utId));
        r.reply(json("sucs", true, "ltrPgs", list, "tm", now, "seq", "1/1"));
    }

    /** 1096: the gift products; here the lottery tickets ("lotteryGifts": giftId, name, coinQt, ltrQntt, ltrPrc, pkgId; "lotteryGiftIds"). */
    private void giftProducts(AppServer.Req r) {
        JSONArray gifts = new JSONArray(), ids = new JSONArray();
        for (Lottery l : lotteries.values()) {
            gifts.put(json("giftId", l.ticketId, "name", l.name + " ticket", "coinQt", l.ticketPrice, "wt", 1, "ltrQntt", 1,
                    "ltrPrc", l.ticketPrice, "pkgId", l.id));
            ids.put(l.ticketId);
        }
        r.reply(json("sucs", true, "lotteryGifts", gifts, "lotteryGiftIds", ids, "ut", System.currentTimeMillis()));
    }

    /** 1082: buys tickets of a lottery ("ltrId"; "giftSaleDetail": productId, quantity) with gold coins; the answer is the lottery with the user's tickets ("ltrDtls"). */
    private void buyTickets(AppServer.Req r) {
        Lottery l = lotteries.get(r.json.optLong("ltrId"));
        JSONObject sale = r.json.optJSONArray("giftSaleDetail") == null ? null : r.json.optJSONArray("giftSaleDetail").optJSONObject(0);
        int quantity = sale == null ? 0 : sale.optInt("quantity");
        if (l == null || l.end < System.currentTimeMillis() || sale == null || sale.optLong("productId") != l.ticketId || quantity <= 0) {
            r.reply(json("sucs", false, "mg", "These tickets are not on sale."));
            return;
        }
        if (!spend(r.account.utId, GOLD, l.ticketPrice * quantity, quantity + " " + l.name + " tickets")) {
            r.reply(json("sucs", false, "mg", "You do not have enough gold coins."));
            return;
        }
        for (int i = 0; i < quantity; i++) {
            Ticket t = new Ticket();
            t.id = "T" + l.id + "-" + ids.incrementAndGet();
            t.lotteryId = l.id;
            t.owner = r.account.utId;
            tickets.add(t);
        }
        r.reply(json("sucs", true, "ltrDtls", lotteryJson(l, r.account.utId)));
    }

    /** 3030: the cashback wallet ("cashLst": balance, cashOutLimit, minCashOutLimit, currency, lockedBalance, maturedBalance). */
    private void cashbackWallet(AppServer.Req r) {
        long cash = (long) balanceOf(r.account.utId, CASHBACK);
        long[] limits = cashoutLimits(cash);
        r.reply(json("sucs", true, "cashLst", new JSONArray().put(json("balance", cash, "cashOutLimit", limits[1], "minCashOutLimit", limits[0],
                "currency", CURRENCY, "lockedBalance", 0, "maturedBalance", cash)), "infMsg", ""));
    }

    /** 994: the cashback bookings, newest first, from "st" on, at most "lmt" ("list": tranId, amnt, productName, curnc, tt). */
    private void cashbackSummary(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Entry e : ledger)
            if (e.utId == r.account.utId && e.wallet.equals(CASHBACK))
                rows.add(json("tranId", e.id.toString(), "amnt", e.amount, "productName", e.what, "curnc", CURRENCY, "tt", e.time));
        Collections.reverse(rows);
        r.reply(json("sucs", true, "list", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10))));
    }

    /**
     * 3000: the bit wallet ("bitWallet": avBlnc, balance, blnc, mtrdBlnc, agntBlnc, unBlnc; "rate" the operator's prices,
     * always with one in USD, the app's default currency (RingbitActivity), 0 until the operator sets it;
     * "trnsfrChrg", "mxTrnsfrAmnt"); transfers are open ("trnsfrSts" 1) while there are bits to send.
     */
    private void bitWallet(AppServer.Req r) {
        double bits = balanceOf(r.account.utId, BIT);
        JSONArray rates = new JSONArray();
        Map<String, Double> prices = new java.util.TreeMap<>(bitRates);
        prices.putIfAbsent("USD", 0.0);
        for (Map.Entry<String, Double> e : prices.entrySet())
            rates.put(json("curnIso", e.getKey(), "val", e.getValue(), "str", "", "strFtr", ""));
        r.reply(json("sucs", true, "bitWallet", bitBalances(r.account.utId),
                "rate", rates, "trnsfrChrg", 0, "mxTrnsfrAmnt", bits, "trnsfrSts", bits > 0 ? 1 : 0, "ut", System.currentTimeMillis()));
    }

    JSONObject bitBalances(long utId) {
        double bits = balanceOf(utId, BIT);
        return json("avBlnc", bits, "balance", bits, "blnc", bits, "mtrdBlnc", bits, "agntBlnc", 0, "unBlnc", 0);
    }

    /** 3012: sends bits ("coinAmount") to another account ("toUtId", or the one whose ring id ends with "rid"); the answer gives the bits left ("info"). */
    private void transferBits(AppServer.Req r) {
        AppServer.Account to = recipient(r);
        double amount = r.json.optDouble("coinAmount", 0);
        if (to == null || to.utId == r.account.utId)
            r.reply(json("sucs", false, "mg", "Choose someone to send to."));
        else if (!move(r.account.utId, BIT, to.utId, BIT, amount, "Bit transfer", false))
            r.reply(json("sucs", false, "mg", "You do not have enough bits."));
        else
            r.reply(json("sucs", true, "mg", amount + " bits are sent to " + to.name + ".", "info", bitBalances(r.account.utId)));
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
        if (c == null || c.seller != r.account.utId || c.buyer != 0) {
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
            if (c.seller != r.account.utId && c.buyer == 0)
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
            JSONObject row = json("cnAmnt", o.coins, "prc", o.price, "transId", o.tranId, "transState", AgentHandlers.saleState(o.status),
                    "tranSts", o.status, "tm", o.time, "curnIso", CURRENCY);
            if (other != null)
                put(row, "usrInfo", json("nm", other.name, "utId", other.utId, "rid", "" + other.ringId));
            rows.add(row);
        }
        Collections.reverse(rows);
        r.reply(json("sucs", true, "cnTyp", r.json.optInt("cnTyp"), "transLst", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)),
                "seq", "1/1"));
    }

    /** Whether a cash-out method is offered for a wallet type. */
    boolean cashoutMethodOffered(int walletType, int methodId) {
        for (Product method : cashoutMethods(walletType))
            if (method.id == methodId)
                return true;
        return false;
    }

    /** The cash-out methods offered for a wallet type: its own and those for every wallet. */
    List<Product> cashoutMethods(int walletType) {
        List<Product> list = new ArrayList<>(cashoutMethods.getOrDefault(walletType, new ArrayList<>()));
        if (walletType != ALL_WALLETS)
            list.addAll(cashoutMethods.getOrDefault(ALL_WALLETS, new ArrayList<>()));
        return list;
    }

    private void addCashoutMethod(int walletType, int id, String name, int accountType) {
        Product p = new Product();
        p.id = id;
        p.title = name;
        p.type = accountType;
        cashoutMethods.computeIfAbsent(walletType, k -> new CopyOnWriteArrayList<>()).add(p);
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
     * parser needs, the cash wallet ("cashLst": balance, cashOutLimit, minCashOutLimit, currency), and
     * the least gift coins a conversion takes ("cnCnvMinV").
     */
    private void coinWallet(AppServer.Req r) {
        long me = r.account.utId;
        long coins = (long) balanceOf(me, COIN), gift = (long) balanceOf(me, GIFT_COIN);
        double cash = balanceOf(me, CASH);
        JSONObject info = json("myCoin", coins, "giftCoin", gift, "totalCoin", coins + gift, "cashOutLimit", coins + gift, "chRP", 0);
        long[] limits = cashoutLimits(cash);
        JSONObject cashWallet = json("balance", (long) cash, "cashOutLimit", limits[1], "minCashOutLimit", limits[0],
                "currency", CURRENCY);
        long leastConversion = 0;
        for (long[] b : conversionBundles)
            leastConversion = leastConversion == 0 ? b[1] : Math.min(leastConversion, b[1]);
        r.reply(json("sucs", true, "info", info, "banner", json("cash", json("img", "", "header", "", "body", "")),
                "cashLst", new JSONArray().put(cashWallet), "transferCharge", 0, "mxTrnfrCnAmnt", coins + gift, "cnCnvMinV", leastConversion));
    }

    /**
     * The least and the most that may be cashed out of a balance at once: the operator's cash-out
     * limits ({@link AgentHandlers#cashoutLimits}, as for the agent's cash-out, 541), the most no
     * more than the balance.
     */
    private long[] cashoutLimits(double balance) {
        AgentHandlers a = AgentHandlers.of(s);
        return new long[]{a.minCashout, Math.min(a.maxCashout, (long) balance)};
    }

    /** 3050: gold coins ("info": totalCoin, maxCashOutLimit, minCashOutLimit, chRP; "rate"). */
    private void goldWallet(AppServer.Req r) {
        double gold = balanceOf(r.account.utId, GOLD);
        long[] limits = cashoutLimits(gold);
        JSONObject info = json("totalCoin", gold, "myCoin", gold, "giftCoin", 0, "maxCashOutLimit", limits[1], "minCashOutLimit", limits[0], "chRP", 0);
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
     * 570 (ShurjoPay) / 540 (SSLCommerz): the gateway's id of a paid transaction ("valId") books
     * what was bought, once the gateway's books ({@link PaymentGateways}) show it paid: for the
     * account's purchase whose transaction id the gateway was asked to charge (after the merchant's
     * order prefix), at its price at least. Anything else books nothing.
     */
    private void validatePayment(AppServer.Req r) {
        PaymentGateways.Paid paid = PaymentGateways.paid(r.json.optString("valId", ""));
        Payment p = null;
        for (Payment x : payments.values())
            if (paid != null && paid.tranId.endsWith(x.tranId) && x.utId == r.account.utId && (p == null || x.tranId.length() > p.tranId.length()))
                p = x;
        if (p == null || paid.amount < p.price) {
            AppServer.log("payment " + r.json.optString("valId") + " refused: " + (paid == null ? "not paid" : "no purchase of it or too little"));
            r.reply(json("sucs", false, "rc", 306, "mg", paid == null ? "This payment is not paid." : "This payment is not known."));
            return;
        }
        synchronized (p) {
            if (p.paid) {
                r.reply(json("sucs", false, "rc", 305, "mg", "This payment is booked already."));
                return;
            }
            p.paid = true;
            p.paidAt = System.currentTimeMillis();
        }
        deliver(p);
        r.reply(json("sucs", true, "mg", "Your payment is received.", "id", p.productId, "buyer", p.utId));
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

    /** Another area's purchase (a marketplace order) that a gateway is to be paid for under this transaction id. */
    void expectPayment(String tranId, long utId, double amount, String what, Runnable onPaid) {
        Payment p = new Payment();
        p.tranId = tranId;
        p.utId = utId;
        p.price = amount;
        p.what = what;
        p.onPaid = onPaid;
        payments.put(tranId, p);
    }

    /** What a paid purchase brings: a membership, or an amount on a wallet (coins, gold coins, investment units). */
    void deliver(Payment p) {
        if (p.onPaid != null) {
            p.onPaid.run();
            return;
        }
        Product product = products.get(p.productId);
        if (product != null && product.kind.equals(MEMBERSHIP)) {
            Membership m = memberships.get(p.utId);
            if (m == null) {
                m = new Membership();
                m.id = ids.incrementAndGet();
                m.referCode = "M" + m.id;
            }
            m.type = product.type;
            m.name = product.title;
            memberships.put(p.utId, m);
            AppServer.log("membership " + m.name + " for " + p.utId);
        } else {
            book(p.utId, p.wallet, p.quantity, p.productId, p.what, false);
        }
    }

    /** 1040: sends coins ("cnQntt") to another account ("toUtId"). */
    private void transferCoins(AppServer.Req r) {
        if (r.json.has("giftSaleDetail")) {
            giveBundle(r);
            return;
        }
        long to = r.json.optLong("toUtId");
        double amount = r.json.optDouble("cnQntt", 0);
        if (s.byUtId.get(to) == null || to == r.account.utId) {
            r.reply(json("sucs", false, "mg", "Choose someone to send coins to."));
        } else if (!move(r.account.utId, COIN, to, COIN, amount, "Coin transfer", false)) {
            r.reply(json("sucs", false, "mg", "You do not have enough coins."));
        } else {
            r.reply(json("sucs", true, "mg", (long) amount + " coins are sent to " + nameOf(to) + ".", "info", coinInfo(r.account.utId)));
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

    // ---- the wallet's other actions (gifts, conversions, cash-outs, the coin exchange, bits, lotteries, investments) ----

    /** Gift-coin bundles the operator offers for giving (1087): id and coins. */
    final List<long[]> giftBundles = new CopyOnWriteArrayList<>();
    /** Conversions of gift coins to coins the operator offers (1074): id, gift coins, charge in percent. */
    final List<long[]> conversionBundles = new CopyOnWriteArrayList<>();
    /** Cash-outs, recharges and investment exchanges requested (paid out by the back office). */
    final List<Payout> payouts = new CopyOnWriteArrayList<>();
    /** The coin exchange's charges the operator set (1213, "coinExchangeCharge"); null until set. */
    volatile JSONObject exchangeCharge;
    /** The price of a bit in currencies the operator set (3000 "rate"). */
    final Map<String, Double> bitRates = new java.util.concurrent.ConcurrentSkipListMap<>();
    /** Bits to coins (991): coins per bit, charge in percent, the least and the most bits; null until the operator sets it. */
    volatile double[] bitConversion;
    /** Winning tickets drawn (3209): ticket id to prize. */
    final Map<String, String> prizes = new ConcurrentHashMap<>();
    /** Investment bonus plans (615): the bundle's id to its monthly bonus and months; and the bonuses paid (ledger what). */
    final Map<Long, double[]> bonusPlans = new ConcurrentHashMap<>();

    /** Money the service pays out to an account outside the app, through a method. */
    static final class Payout {
        final UUID id = UUID.randomUUID();
        long utId;
        String wallet, method, account;
        double amount;
        final long time = System.currentTimeMillis();
    }

    /** Offers a gift-coin bundle of this many coins for giving; returns its id. */
    public static long operatorGiftBundle(AppServer server, long coins) {
        MoneyHandlers m = of(server);
        long id = m.ids.incrementAndGet();
        m.giftBundles.add(new long[]{id, coins});
        return id;
    }

    /** Offers the conversion of this many gift coins to coins, less a charge in percent; returns its id. */
    public static long operatorConversionBundle(AppServer server, long giftCoins, int chargePercent) {
        MoneyHandlers m = of(server);
        long id = m.ids.incrementAndGet();
        m.conversionBundles.add(new long[]{id, giftCoins, chargePercent});
        return id;
    }

    /** Pays cash out of every wallet through a method (an account of field type 1 mobile number or 2 mail address). */
    public static void operatorCashoutMethod(AppServer server, int id, String name, int accountType) {
        of(server).addCashoutMethod(ALL_WALLETS, id, name, accountType);
    }

    /** Sets the coin exchange's rules: the least coins on sale, the most sales, and the percentages of its charges. */
    public static void operatorCoinExchangeCharge(AppServer server, int minCoins, int maxSales, double sellPercent, double buyerLockPercent,
                                                  double cancelPercent, double penaltyPercent) {
        of(server).exchangeCharge = json("minCoinAmountForSale", minCoins, "maxSellsRequestLimit", maxSales,
                "coinSellConversionInPercentage", sellPercent, "buyerLockedCoinAmountInPercentage", buyerLockPercent,
                "sellCoinCanceledInPercentage", cancelPercent, "penaltyForCoinLockingInPercentage", penaltyPercent);
    }

    /** Opens the conversion of bits to coins: coins per bit, a charge in percent, the least and the most bits. */
    public static void operatorBitConversion(AppServer server, double coinsPerBit, double chargePercent, double min, double max) {
        of(server).bitConversion = new double[]{coinsPerBit, chargePercent, min, max};
    }

    /** Sets the price of a bit in a currency. */
    public static void operatorBitRate(AppServer server, String currency, double price) {
        of(server).bitRates.put(currency, price);
    }

    /** Draws a winning ticket of a lottery for a prize, among the tickets not drawn yet; returns its id (null: none left). */
    public static String operatorDraw(AppServer server, long lotteryId, String prize) {
        MoneyHandlers m = of(server);
        List<String> left = new ArrayList<>();
        for (Ticket t : m.tickets)
            if (t.lotteryId == lotteryId && !m.prizes.containsKey(t.id))
                left.add(t.id);
        if (left.isEmpty())
            return null;
        String id = left.get(java.util.concurrent.ThreadLocalRandom.current().nextInt(left.size()));
        m.prizes.put(id, prize);
        return id;
    }

    /** Gives an investment bundle a bonus plan: an amount of cash each month, for some months. */
    public static void operatorBonusPlan(AppServer server, long bundleId, double monthly, int months) {
        of(server).bonusPlans.put(bundleId, new double[]{monthly, months});
    }

    /** The back office pays an account the next monthly bonus of an investment bundle it holds, on its cash wallet. */
    public static void operatorPayBonus(AppServer server, long utId, long bundleId) {
        MoneyHandlers m = of(server);
        double[] plan = m.bonusPlans.get(bundleId);
        if (plan != null && m.bonusesPaid(utId, bundleId) < plan[1])
            m.book(utId, CASH, plan[0], 0, "Bonus of investment " + bundleId, false);
    }

    int bonusesPaid(long utId, long bundleId) {
        int n = 0;
        for (Entry e : ledger)
            if (e.utId == utId && e.what.equals("Bonus of investment " + bundleId))
                n++;
        return n;
    }

    /** The payouts of an account. */
    public static int payouts(AppServer server, long utId) {
        int n = 0;
        for (Payout p : of(server).payouts)
            if (p.utId == utId)
                n++;
        return n;
    }

    void registerWallet(Map<Integer, AppServer.Handler> h) {
        // gifts and gold coins (GiveGiftActivity, TransferGoldCoinActivity)
        h.put(1087, this::giftBundleList);
        h.put(3065, this::transferGold);
        // the cash wallet (WalletCoinConversionActivity, cash-outs of CashEarnActivity, CashbackWalletActivity, WalletCashOutActivity, WalletMobileRechargeActivity)
        h.put(1074, this::conversionBundleList);
        h.put(1075, this::convertGiftCoins);
        h.put(1097, this::cashoutMethodList);
        h.put(1098, this::cashout);
        h.put(1076, this::cashoutToAccount);
        h.put(322, this::mobileRecharge);
        // the coin exchange (CoinExchangeHomeActivity, CoinPurchaseActivity, MyExchangeHistoryActivity)
        h.put(1213, r -> r.reply(exchangeCharge == null ? json("sucs", false, "mg", "The coin exchange is closed.")
                : json("sucs", true, "coinExchangeCharge", exchangeCharge)));
        h.put(1210, this::exchangeStatus);
        h.put(1212, this::cancelBuying);
        h.put(1209, this::exchangeHistory);
        // bits to coins (RingbitHomeActivity, RingBitConvertActivity)
        h.put(991, this::bitConversionInfo);
        h.put(992, this::convertBits);
        // lottery winners (MyLotteryActivity)
        h.put(3209, this::lotteryWinners);
        // refer and earn (MyReferralListActivity, TopEarnersFragment, RecentPaymentsFragment, RecentPurchasedFragment)
        h.put(407, this::referralEarnings);
        h.put(542, this::topEarners);
        h.put(543, this::recentPayments);
        h.put(4170, this::recentPurchases);
        // investments (NewInvestmentHomeActivity, NewMyInvestmentDetailsActivity, InvestmentSummaryFragment, InvestmentSummaryFragment2)
        h.put(536, r -> investmentHistory(r, false));
        h.put(539, r -> investmentHistory(r, true));
        h.put(537, this::investmentPrices);
        h.put(615, this::investmentBonuses);
        h.put(612, this::myInvestments);
    }

    /** The coins, gift coins and total of an account (the "info" of 1026 and of a gift's answer). */
    JSONObject coinInfo(long utId) {
        long coins = (long) balanceOf(utId, COIN), gift = (long) balanceOf(utId, GIFT_COIN);
        return json("myCoin", coins, "giftCoin", gift, "totalCoin", coins + gift);
    }

    /** The account a request names by "toUtId", or by the ring id ending with "rid". */
    AppServer.Account recipient(AppServer.Req r) {
        AppServer.Account to = s.byUtId.get(r.json.optLong("toUtId"));
        String rid = AppServer.digits(r.json.optString("rid"));
        for (AppServer.Account a : s.byUtId.values())
            if (to == null && !rid.isEmpty() && ("" + a.ringId).endsWith(rid))
                to = a;
        return to;
    }

    /** 1087: the gift-coin bundles ("giftCoinBundleList": giftCoinBundleId, amount). */
    private void giftBundleList(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (long[] b : giftBundles)
            list.put(json("giftCoinBundleId", b[0], "amount", b[1]));
        r.reply(json("sucs", true, "giftCoinBundleList", list));
    }

    /** 1040 with "giftSaleDetail" of type 2: gives a gift-coin bundle (its "productId") to "toUtId"; they get gift coins. */
    private void giveBundle(AppServer.Req r) {
        JSONObject sale = r.json.optJSONArray("giftSaleDetail").optJSONObject(0);
        long[] bundle = null;
        for (long[] b : giftBundles)
            if (sale != null && b[0] == sale.optLong("productId"))
                bundle = b;
        long to = r.json.optLong("toUtId"), me = r.account.utId;
        if (bundle == null || r.json.optInt("type") != 2) {
            r.reply(json("sucs", false, "mg", "This gift is not on offer."));
        } else if (s.byUtId.get(to) == null || to == me) {
            r.reply(json("sucs", false, "mg", "Choose someone to give to."));
        } else if (!move(me, COIN, to, GIFT_COIN, bundle[1] * Math.max(1, sale.optInt("quantity")), "Gift coins", true)) {
            r.reply(json("sucs", false, "rc", 120, "mg", "You do not have enough coins."));
        } else {
            r.reply(json("sucs", true, "mg", bundle[1] + " gift coins are given to " + nameOf(to) + ".", "info", coinInfo(me)));
        }
    }

    /** 3065: sends gold coins ("coinAmount") to another account ("toUtId" or "rid"). */
    private void transferGold(AppServer.Req r) {
        AppServer.Account to = recipient(r);
        double amount = r.json.optDouble("coinAmount", 0);
        if (to == null || to.utId == r.account.utId)
            r.reply(json("sucs", false, "mg", "Choose someone to send gold coins to."));
        else if (!move(r.account.utId, GOLD, to.utId, GOLD, amount, "Gold coin transfer", false))
            r.reply(json("sucs", false, "mg", "You do not have enough gold coins."));
        else
            r.reply(json("sucs", true, "mg", (long) amount + " gold coins are sent to " + to.name + "."));
    }

    /** 1074: the conversions of gift coins ("coinConversionBundles": id, coinId, giftCoin, conversionRate, active). */
    private void conversionBundleList(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (long[] b : conversionBundles)
            list.put(json("id", b[0], "coinId", 1, "giftCoin", b[1], "conversionRate", b[2], "active", true));
        r.reply(json("sucs", true, "coinConversionBundles", list));
    }

    /** 1075: converts the gift coins of a conversion ("cnBnId") to coins, less its charge. */
    private void convertGiftCoins(AppServer.Req r) {
        long[] bundle = null;
        for (long[] b : conversionBundles)
            if (b[0] == r.json.optLong("cnBnId"))
                bundle = b;
        long me = r.account.utId;
        if (bundle == null) {
            r.reply(json("sucs", false, "mg", "This conversion is not on offer."));
        } else if (!spend(me, GIFT_COIN, bundle[1], "Gift coins converted")) {
            r.reply(json("sucs", false, "mg", "You do not have enough gift coins."));
        } else {
            long coins = Math.round(bundle[1] * (100 - bundle[2]) / 100.0);
            book(me, COIN, coins, 0, bundle[1] + " gift coins converted", false);
            r.reply(json("sucs", true, "mg", bundle[1] + " gift coins are now " + coins + " coins."));
        }
    }

    /**
     * 1097: the methods cash is paid out through ("cashoutPaymentMethods": paymentMethodId,
     * paymentMethodName, paymentCountryISO, serviceCharge, inputFields: fieldId 1 the account, 2 the amount).
     */
    private void cashoutMethodList(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (Product p : cashoutMethods(r.json.optInt("type")))
            list.put(json("paymentMethodId", p.id, "paymentMethodName", p.title, "paymentCountryISO", "BD", "serviceCharge", 0,
                    "inputFields", new JSONArray()
                            .put(json("fieldId", 1, "fieldName", p.type == 2 ? "Mail address" : "Mobile number", "fieldDataType", p.type))
                            .put(json("fieldId", 2, "fieldName", "Amount", "fieldDataType", 3))));
        r.reply(json("sucs", true, "type", r.json.optInt("type"), "cashoutPaymentMethods", list));
    }

    /** A payout of an amount from a wallet through a method to an account; false when the wallet holds too little. */
    Payout payOut(long utId, String wallet, double amount, String method, String account) {
        if (amount <= 0 || !spend(utId, wallet, amount, "Cash-out through " + method))
            return null;
        Payout p = new Payout();
        p.utId = utId;
        p.wallet = wallet;
        p.amount = amount;
        p.method = method;
        p.account = account;
        payouts.add(p);
        AppServer.log("payout " + p.id + " to " + utId + ": " + amount + " through " + method + " to " + account);
        return p;
    }

    Product cashoutMethod(int id) {
        for (List<Product> methods : cashoutMethods.values())
            for (Product p : methods)
                if (p.id == id)
                    return p;
        return null;
    }

    /**
     * 1098: a cash-out ("paymentMethodId", "fields": fieldId 1 the account, 2 the amount, within the
     * operator's cash-out limits) of the user's cash ("type" 0): from the cash wallet, or the
     * cashback wallet when the cash wallet holds too little.
     */
    private void cashout(AppServer.Req r) {
        Product method = cashoutMethod(r.json.optInt("paymentMethodId"));
        String account = "";
        double amount = 0;
        JSONArray fields = r.json.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject f = fields.optJSONObject(i);
            if (f != null && f.optInt("fieldId") == 1)
                account = f.optString("value");
            if (f != null && f.optInt("fieldId") == 2)
                amount = Handlers.parseLong(f.optString("value"));
        }
        long me = r.account.utId;
        AgentHandlers limits = AgentHandlers.of(s);
        if (method == null || r.json.optInt("type") != 0) {
            r.reply(json("sucs", false, "mg", "This cash-out method is not available."));
        } else if (account.isEmpty() || amount <= 0) {
            r.reply(json("sucs", false, "mg", "Enter the account and the amount."));
        } else if (amount < limits.minCashout || amount > limits.maxCashout) {
            r.reply(json("sucs", false, "mg", "You can cash out " + limits.minCashout + " to " + limits.maxCashout + " " + CURRENCY + " at once."));
        } else if (payOut(me, balanceOf(me, CASH) >= amount ? CASH : CASHBACK, amount, method.title, account) == null) {
            r.reply(json("sucs", false, "mg", "You do not have enough cash."));
        } else {
            r.reply(json("sucs", true, "mg", (long) amount + " " + CURRENCY + " will be paid to " + account + " through " + method.title + "."));
        }
    }

    /**
     * 1076: a cash-out of the whole cash wallet (the cash-out limit WalletCashOutActivity shows; the
     * request names no amount, "el" is the user's mail address) to PayPal ("paymentMethodTypeId" 5,
     * "paypalMail") or a bank account (7, "accountNumber").
     */
    private void cashoutToAccount(AppServer.Req r) {
        int type = r.json.optInt("paymentMethodTypeId");
        String account = type == 5 ? r.json.optString("paypalMail") : r.json.optString("accountNumber");
        double amount = balanceOf(r.account.utId, CASH);
        if ((type != 5 && type != 7) || account.isEmpty())
            r.reply(json("sucs", false, "rc", 100000, "mg", "Enter the account."));
        else if (payOut(r.account.utId, CASH, amount, type == 5 ? "PayPal" : "Bank", account) == null)
            r.reply(json("sucs", false, "rc", 100000, "mg", "You do not have cash to cash out."));
        else
            r.reply(json("sucs", true, "mg", (long) amount + " " + CURRENCY + " will be paid to " + account + "."));
    }

    /** 322: a mobile recharge ("pt" 1, "numTyp" prepaid or postpaid) of the user's own number with the whole cash wallet. */
    private void mobileRecharge(AppServer.Req r) {
        double cash = balanceOf(r.account.utId, CASH);
        String number = r.account.dialingCode + r.account.mobile;
        if (r.json.optInt("pt") != 1)
            r.reply(json("sucs", false, "mg", "This purchase is not on offer."));
        else if (payOut(r.account.utId, CASH, cash, r.json.optInt("numTyp") == 1 ? "Postpaid recharge" : "Prepaid recharge", number) == null)
            r.reply(json("sucs", false, "mg", "You do not have cash to recharge with."));
        else
            r.reply(json("sucs", true, "mg", (long) cash + " " + CURRENCY + " will be recharged to " + number + "."));
    }

    CoinSale sale(long id) {
        return coinSales.get(id);
    }

    /** Coins the buyer of a sale holds as a pledge while buying (the exchange's "buyerLockedCoinAmountInPercentage"). */
    long pledge(CoinSale c) {
        return exchangeCharge == null ? 0 : (long) Math.ceil(c.coins * exchangeCharge.optDouble("buyerLockedCoinAmountInPercentage") / 100.0);
    }

    /**
     * 1210: a step of a coin sale ("id"): another user asks to buy it ("sts" 2, a pledge of coins
     * is held), the buyer says it is paid (3), the seller says the payment came (4): the coins go
     * to the buyer and the pledge back. (The app's "consumer" is 2 on the buyer's requests too.)
     */
    private void exchangeStatus(AppServer.Req r) {
        CoinSale c = sale(r.json.optLong("id"));
        long me = r.account.utId;
        int step = r.json.optInt("sts");
        synchronized (coinSales) {
            if (c == null) {
                r.reply(json("sucs", false, "mg", "There is no such sale."));
            } else if (step == 2) {
                if (c.buyer != 0 || c.seller == me)
                    r.reply(json("sucs", false, "mg", "These coins are not on sale."));
                else if (pledge(c) > 0 && !move(me, COIN, me, "coinsPledged", pledge(c), "Pledge for coins bought", false))
                    r.reply(json("sucs", false, "mg", "You need " + pledge(c) + " coins to ask for these."));
                else {
                    c.buyer = me;
                    c.status = 2;
                    c.time = System.currentTimeMillis();
                    // paid through a gateway, the sale's id is the transaction (WalletCoinExchangePaymentActivity)
                    expectPayment("" + c.id, me, c.price, c.coins + " coins from " + nameOf(c.seller), () -> c.status = 3);
                    r.reply(json("sucs", true, "id", c.id, "mg", "Your request is sent to " + nameOf(c.seller) + "."));
                }
            } else if (step == 3 && c.buyer == me && c.status == 2) {
                c.status = 3;
                r.reply(json("sucs", true, "id", c.id, "mg", "The seller is told that you paid."));
            } else if (step == 4 && c.seller == me && c.status == 3) {
                move(c.seller, "coinsOnSale", c.buyer, COIN, c.coins, "Coins bought from " + nameOf(c.seller), false);
                if (pledge(c) > 0)
                    move(c.buyer, "coinsPledged", c.buyer, COIN, pledge(c), "Pledge back", false);
                c.status = 4;
                r.reply(json("sucs", true, "id", c.id, "mg", c.coins + " coins are sent to " + nameOf(c.buyer) + "."));
            } else {
                r.reply(json("sucs", false, "mg", "This cannot be done with this sale now."));
            }
        }
    }

    /** 1212: the buyer gives up buying a sale ("id"): it is on sale again and the pledge goes back. */
    private void cancelBuying(AppServer.Req r) {
        CoinSale c = sale(r.json.optLong("id"));
        synchronized (coinSales) {
            if (c == null || c.buyer != r.account.utId || c.status != 2) {
                r.reply(json("sucs", false, "mg", "This cannot be cancelled."));
                return;
            }
            if (pledge(c) > 0)
                move(c.buyer, "coinsPledged", c.buyer, COIN, pledge(c), "Pledge back", false);
            c.buyer = 0;
            c.status = 1;
            payments.remove("" + c.id);
            r.reply(json("sucs", true, "id", c.id, "mg", "Cancelled."));
        }
    }

    /** 1209: the user's purchases ("consumer" 1) or sales (2), newest first, after the sale "pvtid", at most "lmt" ("invoiceList"). */
    private void exchangeHistory(AppServer.Req r) {
        long me = r.account.utId;
        boolean buying = r.json.optInt("consumer") == 1;
        List<CoinSale> list = new ArrayList<>();
        for (CoinSale c : coinSales.values())
            if (buying ? c.buyer == me : c.seller == me)
                list.add(c);
        list.sort((a, b) -> Long.compare(b.id, a.id));
        long pivot = r.json.optLong("pvtid");
        List<JSONObject> rows = new ArrayList<>();
        for (CoinSale c : list)
            if (pivot == 0 || c.id < pivot)
                rows.add(json("id", c.id, "sts", c.status, "cntrIso", c.country, "coinAmount", c.coins, "curnIso", c.currency, "ut", c.time,
                        "type", c.methods, "productPrice", c.price, "buyer", c.buyer, "seller", c.seller));
        if (rows.isEmpty() && pivot != 0)
            r.reply(json("sucs", false, "rc", 304));
        else
            r.reply(json("sucs", true, "invoiceList", page(rows, 0, r.json.optInt("lmt", 10))));
    }

    /** 991: the conversion of bits to coins ("maxCn", "minCn", "cnvrsnChrg", "exchRt", "cnvrsnOn", "cnvrtnDsc"). */
    private void bitConversionInfo(AppServer.Req r) {
        double[] c = bitConversion;
        r.reply(c == null ? json("sucs", true, "cnvrsnOn", false)
                : json("sucs", true, "cnvrsnOn", true, "exchRt", c[0], "cnvrsnChrg", c[1], "minCn", c[2], "maxCn", c[3],
                "cnvrtnDsc", "1 bit is " + c[0] + " coins, less " + c[1] + "%."));
    }

    /** 992: converts bits ("rnbtQty") to coins at the operator's rate, less the charge (rounded up, as the app shows it). */
    private void convertBits(AppServer.Req r) {
        double[] c = bitConversion;
        double bits = r.json.optDouble("rnbtQty", 0);
        long me = r.account.utId;
        if (c == null || bits < c[2] || bits > c[3]) {
            r.reply(json("sucs", false, "mg", c == null ? "Conversion is closed." : "Convert between " + c[2] + " and " + c[3] + " bits."));
        } else if (!spend(me, BIT, bits, "Bits converted")) {
            r.reply(json("sucs", false, "mg", "You do not have enough bits."));
        } else {
            long coins = (long) Math.ceil((bits - c[1] / 100.0 * bits) * c[0]);
            book(me, COIN, coins, 0, "Bits converted", false);
            r.reply(json("sucs", true, "mg", bits + " bits are now " + coins + " coins."));
        }
    }

    /** 3209: the user's winning tickets (of one lottery, "ltrId", or all): "ltrWnr" rows ltrId, przNm, tckId, utId. */
    private void lotteryWinners(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (Ticket t : tickets)
            if (t.owner == r.account.utId && prizes.containsKey(t.id) && (!r.json.has("ltrId") || r.json.optLong("ltrId") == t.lotteryId))
                list.put(json("ltrId", t.lotteryId, "przNm", prizes.get(t.id), "tckId", t.id, "utId", t.owner));
        r.reply(json("sucs", true, "ltrWnr", list));
    }

    /** A user row of the refer-and-earn lists (utId, uId, nm, prIm). */
    JSONObject userRow(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        return json("utId", utId, "uId", a == null ? "" : "" + a.ringId, "nm", a == null ? "" : a.name, "prIm", a == null ? "" : a.profileImage);
    }

    /**
     * 407: the users who named this user their referrer, with what their purchases earned the
     * user ("list": accepted, utId, userId, nm, addTime, amount, curnc), from "st" on, at most "lmt".
     */
    private void referralEarnings(AppServer.Req r) {
        long me = r.account.utId;
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : referrers.entrySet()) {
            if (e.getValue()[0] != me)
                continue;
            double earned = 0;
            for (Entry x : ledger)
                if (x.utId == me && x.other == e.getKey() && x.amount > 0)
                    earned += x.amount;
            JSONObject row = userRow(e.getKey());
            put(row, "accepted", true);
            put(row, "userId", row.optString("uId"));
            put(row, "addTime", e.getValue()[1]);
            if (earned > 0) {
                put(row, "amount", "" + (long) earned);
                put(row, "curnc", CURRENCY);
            }
            rows.add(row);
        }
        r.reply(json("sucs", true, "list", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)), "seq", "1/1"));
    }

    /** 542: the accounts that earned the most cash ("usrLst": utId, uId, nm, amnt, curnIso), most first, from "st" on, at most "lmt"; the user's own ("myErng"). */
    private void topEarners(AppServer.Req r) {
        Map<Long, Double> earned = new java.util.HashMap<>();
        for (Entry e : ledger)
            if (e.wallet.equals(CASH) && e.amount > 0)
                earned.merge(e.utId, e.amount, Double::sum);
        List<Map.Entry<Long, Double>> ranked = new ArrayList<>(earned.entrySet());
        ranked.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Long, Double> e : ranked) {
            JSONObject row = userRow(e.getKey());
            put(row, "amnt", e.getValue());
            put(row, "curnIso", CURRENCY);
            rows.add(row);
        }
        r.reply(json("sucs", true, "usrLst", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)), "seq", "1/1",
                "myErng", json("amnt", earned.getOrDefault(r.account.utId, 0.0), "curnIso", CURRENCY)));
    }

    /** 543: the payouts to users, newest first ("usrLst": utId, uId, nm, amnt, curnIso, tm), from "st" on, at most "lmt". */
    private void recentPayments(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Payout p : payouts) {
            JSONObject row = userRow(p.utId);
            put(row, "amnt", p.amount);
            put(row, "curnIso", CURRENCY);
            put(row, "tm", p.time);
            rows.add(row);
        }
        Collections.reverse(rows);
        r.reply(json("sucs", true, "usrLst", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)), "seq", "1/1"));
    }

    /**
     * 4170: the purchases paid with a payment method ("payMtd": the cash wallet, or a gateway),
     * newest first ("items": id, utId, uId, fn, Prc, crt, ordrId; "curnIso"), from "st" on, at most "lmt".
     */
    private void recentPurchases(AppServer.Req r) {
        int method = r.json.optInt("payMtd");
        List<JSONObject> rows = new ArrayList<>();
        if (method == CASH_WALLET) {
            for (Entry e : ledger)
                if (e.wallet.equals(CASH) && e.amount < 0 && e.what.endsWith(" bought"))
                    rows.add(purchaseRow(e.utId, -e.amount, e.time, e.id.toString()));
        } else {
            for (Payment p : payments.values())
                if (p.paid && p.gateway == method)
                    rows.add(purchaseRow(p.utId, p.price, p.paidAt, p.tranId));
        }
        rows.sort((a, b) -> Long.compare(b.optLong("crt"), a.optLong("crt")));
        for (int i = 0; i < rows.size(); i++)
            put(rows.get(i), "id", i + 1);
        r.reply(json("sucs", true, "curnIso", CURRENCY, "items", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)), "seq", "1/1"));
    }

    JSONObject purchaseRow(long utId, double price, long time, String order) {
        JSONObject row = userRow(utId);
        put(row, "fn", row.optString("nm"));
        put(row, "Prc", price);
        put(row, "crt", time);
        put(row, "ordrId", order);
        return row;
    }

    /** The price of an investment unit now: of the bundle put on sale last. */
    double unitPrice() {
        Product last = null;
        for (Product p : products.values())
            if (p.kind.equals(INVESTMENT) && p.units > 0 && (last == null || p.id > last.id))
                last = p;
        return last == null ? 0 : last.price / last.units;
    }

    /**
     * 536: the user's investment units booked (bought, sent, received, exchanged), or 539 the
     * units exchanged for cash (withdrawals), newest first, after "pvtUUID", at most "lmt"
     * ("invstmntLst": fn, units, logId, tm, stsDsc, toOrFrom, rate, type; "tr" the count).
     */
    private void investmentHistory(AppServer.Req r, boolean withdrawals) {
        List<JSONObject> rows = new ArrayList<>();
        for (Entry e : ledger)
            if (e.utId == r.account.utId && e.wallet.equals(INVESTMENT) && (!withdrawals || e.what.startsWith("Exchanged")))
                rows.add(json("fn", e.other != 0 && !withdrawals ? nameOf(e.other) : e.what, "units", (long) Math.abs(e.amount),
                        "logId", e.id.toString(), "tm", e.time, "stsDsc", withdrawals ? "Requested" : "", "toOrFrom", e.amount >= 0 ? 1 : 2,
                        "rate", unitPrice(), "type", withdrawals ? 2 : 1));
        Collections.reverse(rows);
        int from = 0;
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).optString("logId").equals(r.json.optString("pvtUUID")))
                from = i + 1;
        if (from >= rows.size() && from > 0)
            r.reply(json("sucs", false, "rc", 304));
        else
            r.reply(json("sucs", true, "invstmntLst", page(rows, from, r.json.optInt("lmt", 20)), "tr", rows.size(), "seq", "1/1"));
    }

    /** 537: the unit price over time ("histoData": time, open): of each investment bundle the operator put on sale, and now. */
    private void investmentPrices(AppServer.Req r) {
        JSONArray list = new JSONArray();
        List<Product> sold = new ArrayList<>();
        for (Product p : products.values())
            if (p.kind.equals(INVESTMENT) && p.units > 0)
                sold.add(p);
        sold.sort((a, b) -> Long.compare(a.id, b.id));
        for (Product p : sold)
            list.put(json("time", p.since, "open", p.price / p.units));
        r.reply(json("sucs", true, "histoData", list, "seq", "1/1"));
    }

    /** The user's paid purchase of an investment bundle, by its number (the investment's id, from its transaction id "TX" + number). */
    Payment investment(long utId, long id) {
        Payment p = payments.get("TX" + id);
        return p != null && p.paid && p.utId == utId && INVESTMENT.equals(p.wallet) ? p : null;
    }

    /**
     * 612: the user's investments of a type ("type"), bundles bought and paid ("list": id, units,
     * invstmntTyp, tm, curnIso, ttlCsh, rate), from "st" on, at most "lmt"; past the end a failure
     * (rc 304), as the list asks for more on every layout.
     */
    private void myInvestments(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Payment p : payments.values()) {
            Product bundle = products.get(p.productId);
            if (investment(r.account.utId, Handlers.parseLong(p.tranId.substring(2))) != null && bundle != null
                    && bundle.type == r.json.optInt("type", bundle.type))
                rows.add(json("id", Handlers.parseLong(p.tranId.substring(2)), "units", (long) p.quantity, "invstmntTyp", bundle.type,
                        "tm", p.paidAt, "curnIso", CURRENCY, "ttlCsh", p.price, "rate", p.price / p.quantity));
        }
        rows.sort((a, b) -> Long.compare(b.optLong("tm"), a.optLong("tm")));
        JSONArray list = page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10));
        r.reply(list.length() == 0 ? json("sucs", false, "rc", 304, "mg", "There are no more investments.")
                : json("sucs", true, "list", list, "seq", "1/1"));
    }

    /**
     * 615: the bonus plan of the user's investment ("invstmntId"), its bundle's: a row per month
     * ("list": id, wgt, isGiven, the months paid given), "mnthlyGvn", "ttlGvn".
     */
    private void investmentBonuses(AppServer.Req r) {
        Payment bought = investment(r.account.utId, r.json.optLong("invstmntId"));
        double[] plan = bought == null ? null : bonusPlans.get(bought.productId);
        if (plan == null) {
            r.reply(json("sucs", false, "mg", "This investment has no bonus."));
            return;
        }
        int paid = bonusesPaid(r.account.utId, bought.productId);
        JSONArray list = new JSONArray();
        for (int i = 1; i <= plan[1]; i++)
            list.put(json("id", i, "wgt", i, "isGiven", i <= paid));
        r.reply(json("sucs", true, "list", list, "mnthlyGvn", (long) plan[0] + " " + CURRENCY + " a month", "ttlGvn", paid * plan[0]));
    }

    /** 538 without "toUtId": exchanges investment units ("invstmntUnts") for cash at the unit price, paid out through a method ("paymentMethodTypeId"). */
    private void exchangeUnits(AppServer.Req r) {
        Product method = cashoutMethod(r.json.optInt("paymentMethodTypeId"));
        double units = r.json.optDouble("invstmntUnts", 0), price = unitPrice();
        long me = r.account.utId;
        synchronized (ledger) {
            if (method == null)
                r.reply(json("sucs", false, "mg", "Choose how to be paid."));
            else if (units <= 0 || balanceOf(me, INVESTMENT) < units)
                r.reply(json("sucs", false, "mg", "You do not have enough units."));
            else {
                book(me, INVESTMENT, -units, 0, "Exchanged through " + method.title, false);
                Payout p = new Payout();
                p.utId = me;
                p.wallet = INVESTMENT;
                p.amount = units * price;
                p.method = method.title;
                p.account = r.account.dialingCode + r.account.mobile;
                payouts.add(p);
                r.reply(json("sucs", true, "mg", (long) units + " units are exchanged for " + (long) p.amount + " " + CURRENCY + " through " + method.title + "."));
            }
        }
    }
}
