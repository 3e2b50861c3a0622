/*
 * Holds the key strings, plus five small int codes, that other classes read by field name, as
 * public static members of one class that is never needed as an object. Code elsewhere reads a
 * field such as ApiKeys.success instead of writing the literal, so changing one assignment here
 * changes the key everywhere that field is read. Many names give the same key, either because they
 * hold equal literals or because they are assigned from an earlier field. Static fields initialize
 * top to bottom, so each alias picks up its source's value once, when the class loads. No field is
 * final, so any class can reassign one at run time, and aliases already set keep their old value.
 */
package com.lantazo.utils;

/**
 * Every member is static, so callers use the class name directly; the implicit public constructor
 * can still create instances, but they hold no state.
 */
public class ApiKeys {
	
	/**
	 * Holds the same literal as coinAmountValue, and Java interns equal string literals, so both
	 * fields start out pointing at one String object; reassigning either at run time leaves the
	 * other unchanged.
	 */
	public static String coinAmount = "coinAmount";
	/**
	 * A different key from cashAmount, whose literal is longer; an entry stored under one is not
	 * found under the other.
	 */
	public static String cashAmountValue = "cashAmnt";
	public static String account = "ac";
	/**
	 * nameValue holds the same literal, and NAME and KEY_NAME copy this field, so all four names
	 * give one key.
	 */
	public static String name = "nm";
	public static String paymentStatus = "pSts";
	public static String accountId = "acId";
	public static String cancelCellMessage = "cancelCellMsg";
	public static String conversionMinValue = "cnCnvMinV";
	public static String coinBundleType = "cnBnType";
	public static String contactIds = "contactIds";
	public static String lot = "lot";
	/**
	 * scaleFactor and scaleLevel hold the same literal, and SCALE and KEY_SCALE copy this field,
	 * so five names look up one entry; a map holding values under two of them keeps only the last
	 * one put.
	 */
	public static String scale = "scl";
	public static String messageType = "mt";
	public static String totalIncome = "ttlInc";
	/**
	 * Differs from chatRate only in the case of its last letter; String.equals and HashMap lookups
	 * are case-sensitive, so the two stay separate keys. CHARGE_RATE, CASH_OUT_STATE and
	 * cashoutStatus are all assigned from this field.
	 */
	public static String chargeRate = "chRP";
	public static String paymentMethodTypeId = "paymentMethodTypeId";
	/**
	 * USER_IDENTITY, user_identity, uIU_UNIQUE_IDENTITY, U_ID, KEY_USER_IDENTITY and
	 * UNIQUE_USER_ID all copy this field when the class loads, so editing the literal here changes
	 * all six, while a run-time assignment to this field changes none of them.
	 */
	public static String uniqueUserId = "uId";
	public static String infoOn = "infOn";
	/**
	 * FEED_LIST, SCROLL, KEY_FEED_LIST, NEWSFEED_LIST and NEWS_FEED_LIST are assigned from this
	 * field, so each gives this same key.
	 */
	public static String newsFeedList = "newsFeedList";
	public static String transactionRef = "tr";
	/**
	 * CASH_LIST, WALLET_LIST and CASH_WALLETS copy this field and give the same key.
	 */
	public static String cashList = "cashLst";
	public static String externalProductId = "externalProductId";
	/**
	 * Holds the same literal as fileName, so a map given a value under each keeps only the one put
	 * last. FULL_NAME, FRIEND_FNAME_KEY, fullName, fn, USER_NAME, FIRST_NAME and KEY_FIRST_NAME
	 * all copy this field, making nine names for one key.
	 */
	public static String firstName = "fn";
	public static String callType = "calT";
	/**
	 * imageUrlThumb holds the same literal, and IMAGE_URL_KEY and IMAGE_URL copy this field, so
	 * all four names read one entry.
	 */
	public static String imageUrl = "iurl";
	public static String rewardType = "rewardType";
	/**
	 * Not the same key as balance or currentBalance, which hold other literals.
	 */
	public static String balanceShort = "blnc";
	public static String paymentMethodTypeName = "paymentMethodTypeName";
	public static String receiverId = "rid";
	public static String callId = "callID";
	public static String imageId = "imgId";
	/**
	 * First of the five int fields, defaultCode through codeFour, which hold 0, 1, 2, 3 and 4.
	 * They are the only members that are not Strings, and no key in this class refers to them.
	 */
	public static int defaultCode = 0;
	/**
	 * balanceTotal holds the same literal, and CASH_BALANCE, KEY_BALANCE and BALANCE copy this
	 * field, so five names give one key.
	 */
	public static String balance = "balance";
	public static String receipt = "recipt";
	public static String groupRef = "gr";
	public static String blockedAmount = "blc";
	/**
	 * imageWidthPx holds the same literal, and MEDIA_WIDTH and IMAGE_WIDTH copy this field;
	 * imageHeight below is arranged the same way with imageHeightPx, MEDIA_HEIGHT and
	 * IMAGE_HEIGHT.
	 */
	public static String imageWidth = "iw";
	public static int codeOne = 1;
	/**
	 * cashOutLimitKey holds the same literal. CASH_LIMIT, KEY_CASH_OUT_LIMIT, cash_out_limit and
	 * CASH_OUT_LIMIT copy this field, and CASH_OUT_LIMIT_KEY copies cashOutLimitKey, so seven
	 * names give one key.
	 */
	public static String cashOutLimit="cashOutLimit";
	public static String userId="userId";
	public static String country="cnty";
	public static String profileImage="prIm";
	public static String imageHeight="ih";
	public static int codeTwo=2;
	/**
	 * maximumCashOutLimit and GOLD_CASH_LIMIT copy this field; the key is separate from
	 * cashOutLimit and minCashOutLimit.
	 */
	public static String maxCashOutLimit="maxCashOutLimit";
	public static String freeCoinQuantity="freeCoinQuantity";
	/**
	 * MOBILE_PHONE and mobileNumber copy this field; mobileDeviceCode, which MOBILE_DIALING_CODE
	 * copies, is a separate key.
	 */
	public static String mobile="mbl";
	public static String issueAt="issa";
	public static String albumName="albn";
	public static int codeThree=3;
	/**
	 * MIN_CASH_LIMIT, MIN_CASH_OUT_LIMIT, minimumCashOutLimit and min_cash_out_limit all copy this
	 * field, giving five names for one key.
	 */
	public static String minCashOutLimit="minCashOutLimit";
	public static String networkId="networkId";
	public static String personalSyncCode="psnc";
	/**
	 * COVER_IMAGE and cvrImg copy this field. coverImageX and coverImageY start with a lower-case
	 * letter where this one has a capital, so with case-sensitive lookups they never match it.
	 */
	public static String coverImage="cIm";
	public static String imageUrlThumb="iurl";
	public static int codeFour=4;
	public static String currency = "currency";
	public static String coinBundleId = "coinBundleId";
	public static String wallImage = "wim";
	public static String reaction = "re";
	public static String albumList = "albumList";
	public static String latitude = "lat";
	public static String lockedBalance = "lockedBalance";
	public static String isApplicableForFirstTime = "isApplicableForFirstTime";
	public static String friendStatus = "frnS";
	/**
	 * KEY_MIN_PT, SEQUENCE, KEY_SEQUENCE and FRAGMENT_SEQUENCE copy this field and give the same
	 * key.
	 */
	public static String sequence = "seq";
	public static String albumListShort = "albLst";
	public static String longitude = "lng";
	public static String maturedBalance = "maturedBalance";
	public static String customMessage = "customMessage";
	/**
	 * Nine later fields copy this value, among them WS_STATUS, SUCCESS, KEY_SUCCESS and
	 * JSON_KEY_SUCCESS. Each copy is taken once, when the class loads, so a run-time assignment to
	 * success leaves all nine on the original literal.
	 */
	public static String success = "sucs";
	public static String isDefault = "isDflt";
	public static String mediaAlbumList = "mediaAlbumList";
	/**
	 * add_referral copies this field; referral and referralType hold other literals and are
	 * separate keys.
	 */
	public static String addReferral = "cnAddRfrr";
	public static String numberType ="numTyp";
	public static String bundleTypeName = "bundleTypeName";
	public static String refCount = "refCount";
	public static String balanceTotal = "balance";
	public static String imageList = "imageList";
	public static String referral = "rfrr";
	public static String coinId = "coinId";
	public static String bundleTypeId = "bundleTypeId";
	public static String awardedQuantity = "awardedQuantity";
	public static String currentBalance = "curBlnc";
	public static String caption = "cptn";
	public static String details = "dtls";
	public static String coinName = "coinName";
	public static String chatUser = "chtUsr";
	public static String userDetails = "userDetails";
	public static String coinBuy = "cnBuy";
	/**
	 * STATUS and COMMENT_TEXT copy this field; stts further down holds a longer literal and is a
	 * separate key.
	 */
	public static String status = "sts";
	public static String memberId = "mmbrId";
	/**
	 * A separate field with the same literal as cashOutLimit, so both name one key;
	 * CASH_OUT_LIMIT_KEY is assigned from this field.
	 */
	public static String cashOutLimitKey = "cashOutLimit";
	public static String paymentGatewayType = "pmntGtwyType";
	public static String workList = "workList";
	public static String cashOutConfig = "cnCshout";
	public static String isStatus = "ists";
	public static String memberType = "mmbrTyp";
	/**
	 * A different key from coinBundleId and coinBundleType even though the three names look alike;
	 * each holds its own literal.
	 */
	public static String coinBundleKey = "cnBnId";
	public static String friends = "frnds";
	public static String educationList = "educationList";
	public static String coinExchange = "cnExcnge";
	/**
	 * typeValue holds the same literal, so the two are interchangeable as keys.
	 */
	public static String typeKey = "type";
	public static String memberTypeList = "mmbrTypList";
	public static String giftCoinConversionBundles ="giftCoinConversionBundles";
	public static String totalFriends = "ttlFrnds";
	public static String skillList = "skillList";
	public static String coinTransfer = "cnTrnsfr";
	public static String newCount = "nc";
	public static String nameValue = "nm";
	/**
	 * itemId and entryId hold the same literal. KEY_ID, ID and ADDRESS_ID copy this field, and
	 * EntryId and ENTRY_ID copy entryId, so eight names look up one entry.
	 */
	public static String identifier = "id";
	public static String channelList = "chnlList";
	public static String action = "actn";
	public static String contactName = "cnm";
	public static String notifyList = "nl";
	public static String iconUrl = "icn";
	public static String conversionRate = "conversionRate";
	public static String channelId = "chnlId";
	/**
	 * PACKET_ID and KEY_PACKET_ID both copy this field.
	 */
	public static String packageId = "pckId";
	public static String position = "pstn";
	public static String newsStatus = "ns";
	public static String detailIcon = "dtlIcn";
	public static String active = "active";
	public static String title = "ttl";
	public static String coinList = "cnLst";
	public static String contentType = "ct";
	public static String timeline = "tl";
	public static String smallIcon = "smlIcn";
	public static String transactions = "trns";
	public static String profileImageKey = "prIm";
	public static String connection = "cnn";
	public static String description = "desc";
	/**
	 * imageLink and I_LIKE hold the same literal and ITEM_LIST copies this field, so a map with
	 * values under two of these four names keeps only the last one put.
	 */
	public static String itemList = "il";
	public static String referenceCode = "rfrncCd";
	public static String isGift = "isGift";
	public static String totalChannels = "ttlChnl";
	public static String conversation = "cnv";
	public static String fileType = "ft";
	/**
	 * Same literal as I_COMMENT; IMAGE_COUNT copies this field.
	 */
	public static String imageCount = "ic";
	public static String comShopCategoryId = "comShopCatId";
	public static String rating = "rt";
	public static String reasons = "rsns";
	public static String fileName = "fn";
	public static String content = "cntn";
	public static String isEnabled ="is";
	public static String typeDescription = "typDsc";
	public static String logId = "logId";
	public static String itemId = "id";
	public static String switchIp = "swIp";
	public static String degree = "dgr";
	/**
	 * Same literal as issueNumber; issueAt holds a longer literal and is a separate key.
	 */
	public static String issueDate = "iss";
	public static String typeCode = "typ";
	public static String direction = "toOrFrom";
	/**
	 * Same literal as description, which DESCRIPTION copies; description2 holds a different,
	 * longer literal.
	 */
	public static String descriptionShort = "desc";
	public static String switchPref = "swPr";
	public static String granted = "grtd";
	public static String imageLink ="il";
	public static String memberFee = "mbrFe";
	public static String report ="rpt";
	public static String mobileAccount = "mbAccount";
	public static String specialRoom = "spRoom";
	public static String sessionId = "sId";
	public static String affiliate = "af";
	public static String comments = "comments";
	public static String buttonColor = "btnClr";
	public static String message = "msg";
	public static String mobileVendor = "mbVendor";
	public static String cashAmount = "cashAmount";
	public static String offerType = "ofrTyp";
	public static String scaleFactor = "scl";
	public static String commentId = "cmnId";
	public static String currencyCode = "crncy";
	/**
	 * infoText holds the same literal, and info, WALLET_INFO and INFORMATION copy this field;
	 * infoOn and INFO_MESSAGE are separate keys.
	 */
	public static String information = "info";
	public static String countryIso = "cntrIso";
	public static String coinAmountValue = "coinAmount";
	public static String memberTypeCode = "mmbrTyp";
	public static String skillCode = "skl";
	public static String comment = "cmn";
	public static String upgradeMap = "upgrdMap";
	public static String promoValue = "pmv";
	public static String investmentList ="invstmntLst";
	/**
	 * CRNT_ISO copies this field. currencyIso, currencyIsoCode and countryIso each hold their own
	 * literal, so all four are different keys.
	 */
	public static String currentIso = "curnIso";
	public static String handlerName = "handlerName";
	public static String skillName = "skill";
	public static String likes = "likes";
	public static String operationType = "oprtnTyp";
	public static String groupId = "groupId";
	public static String units ="units";
	public static String currencyIso = "currencyIso";
	public static String coverImageX = "cimX";
	/**
	 * TRANSACTION_DATE copies this field; timestamp, with its own literal, is a different key.
	 */
	public static String transactionTime = "tt";
	public static String newsFeedId = "nfId";
	public static String transactionType ="trnsTyp";
	public static String shortDesc = "shortDesc";
	public static String transactionDetails ="trnsDtls";
	public static String categoryList ="nCatList";
	public static String coverImageY = "cimY";
	public static String issueNumber ="iss";
	public static String listType = "lType";
	public static String transactionId ="transId";
	public static String isEmailMandatory = "isEmailMandatory";
	public static String eventType = "eTyp";
	public static String categoryName = "catName";
	public static String imageWidthPx = "iw";
	public static String groupName = "gNm";
	public static String startTime = "stTm";
	public static String transactionList ="trnsList";
	public static String sortOrder = "sortOrder";
	public static String giftSaleDetail = "giftSaleDetail";
	public static String typeValue = "type";
	public static String imageHeightPx = "ih";
	/**
	 * chatGroupId copies this field, and GROUP_ID copies groupId; the two hold different literals,
	 * so they are separate keys despite the similar names.
	 */
	public static String groupKey = "grpId";
	public static String postTime = "pstTm";
	public static String bodyMessage = "bdyMsg";
	public static String order = "order";
	public static String productId = "productId";
	public static String subscription = "subsc";
	public static String work = "wrk";
	public static String sellerAd = "sAd";
	public static String endTime = "endTm";
	public static String commissionType = "cmsnTyp";
	public static String interval = "intrvl";
	public static String price = "prc";
	/**
	 * SUBSCRIBE_IDS and NEWSPORTALSUBIDS copy this field, and UNSUBSCRIBE_IDS and
	 * NEWSPORTALUNSUBIDS copy newsPortalUnSubIds.
	 */
	public static String newsPortalSubIds ="npSubIds";
	public static String education = "edu";
	public static String inOfficeHours = "inOH";
	public static String createTime = "crt";
	public static String workType = "wrkTyp";
	public static String myCoin = "myCoin";
	public static String remark ="rmk";
	public static String newsPortalUnSubIds ="npUnSubIds";
	public static String chatIp ="chIp";
	public static String birthday = "bDay";
	public static String cutoff = "cut";
	public static String referralType = "rfrTyp";
	public static String giftCoin = "giftCoin";
	public static String investmentUnits = "invstmntUnts";
	public static String subscriptionType = "subscType";
	public static String chatRate = "chRp";
	/**
	 * SEARCH_PARAM and searchPattern are both assigned from this field, so they give this same
	 * key.
	 */
	public static String schedulePeriod = "schPm";
	public static String groupMute = "gpmut";
	public static String infographicImage ="infgrphcImg";
	public static String totalCoin = "totalCoin";
	public static String exchangeRate = "exchangeRate";
	public static String hideId = "hid";
	public static String userPassword = "usrPw";
	public static String subCategory = "scat";
	public static String tag = "tg";
	public static String referenceBonus = "rfrncBns";
	public static String goldCoin = "goldCoin";
	public static String connectionId ="cnId";
	public static String notificationIdList ="ntIDLst";
	public static String date = "dt";
	public static String admin = "admin";
	public static String threadId ="tid";
	public static String infoText ="info";
	public static String transferCharge = "transferCharge";
	/**
	 * Differs from currencyIso in letter case as well as length, so the two never match.
	 */
	public static String currencyIsoCode ="currencyISOCode";
	public static String avatarSrn = "avsrn";
	public static String peerToPeer = "p2p";
	public static String emailPref = "ePr";
	public static String state ="st";
	public static String instruction ="instrctn";
	public static String maxTransferAmount ="mxTrnfrCnAmnt";
	public static String referenceList = "reflist";
	public static String suggestion = "sugt";
	public static String pending = "pen";
	public static String mobilePhonePrivacy ="mblPhPr";
	public static String statusLength ="stsLen";
	public static String investmentType ="invstmntTyp";
	public static String rule = "rule";
	public static String referrerId = "rfrrId";
	public static String fromMember = "fm";
	public static String version = "vsn";
	/**
	 * PRF_IMG_PVC_TYPE holds an equal literal of its own instead of copying this field, so
	 * reassigning one at run time does not move the other.
	 */
	public static String profileImagePrivacy ="prImPr";
	public static String nextIndex = "nxtIndx";
	public static String maturityTime = "mtrtyTm";
	public static String rulesList = "rulesList";
	public static String referenceId = "refId";
	public static String suggestionNote ="sgstn";
	public static String oldPassword = "oPw";
	public static String birthdayPrivacy = "bdPr";
	public static String serverMap = "srvrMp";
	public static String showConditions ="shwCndtns";
	public static String ruleItemId ="ruleItemId";
	public static String referralWay ="rfrWy";
	public static String hostName = "htn";
	public static String newPassword = "nPw";
	public static String coverImagePrivacy = "cImPr";
	public static String serverIp ="srvrIP";
	public static String editType ="edtTyp";
	public static String ruleName ="ruleName";
	public static String googlePlayInstallRef = "gPlayInsRef";
	public static String secretKey = "sk";
	public static String numberOfHides ="nOfHd";
	public static String versionMessage ="vsnMsg";
	public static String serverPort ="srvrPrt";
	public static String pendingMessage="pendingMsg";
	/**
	 * Not the same key as description, which holds a shorter literal.
	 */
	public static String description2 ="description";
	public static String accepted = "accepted";
	public static String scaleLevel ="scl";
	public static String mobileDeviceCode ="mblDc";
	public static String downloadMandatory ="dwnMnd";
	public static String oldIp ="oIP";
	public static String brandParameter ="brndPrmtr";
	public static String ruleType ="ruleType";
	public static String addTime ="addTime";
	public static String mediaCode = "mdc";
	public static String phoneNumber = "phnNo";
	public static String messageCount = "mc";
	public static String oldPort ="oPrt";
	public static String showFaq = "showFaq";
	public static String coinQuantity ="coinQuantity";
	/**
	 * MY_REFERRAL_STATUS copies this field.
	 */
	public static String myReferralStatus ="myRefSts";
	public static String hashtagList ="htgList";
	public static String device = "dvc";
	public static String groupMembers ="groupMembers";
	public static String idList = "ids";
	public static String faqButtonText ="faqButtonText";
	public static String cashQuantity ="cashQuantity";
	public static String addPermitted ="addPrmtd";
	/**
	 * CC and COMMENT_COUNT are both assigned from this field, so both give this key.
	 */
	public static String countryCode ="cc";
	public static String deviceCode = "dvcc";
	public static String removedMembers ="removedMembers";
	public static String entryId = "id";
	public static String isSuspended ="isSuspended"; 
	public static String cashInfo ="cashInfo";
	public static String coinRebateBundleId ="cnReBnId";
	public static String commentContentId ="cmntcntntId";
	public static String friendId = "fndId";
	public static String contactList ="contactList";
	public static String notification ="nt";
	public static String showCancelButton ="shwCancelBtn";
	/**
	 * transportId copies this field; transactionId holds a different literal and is a separate
	 * key.
	 */
	public static String tranId = "tranId";
	public static String numberOfContacts ="nocn";
	/**
	 * LC and LIKE_COUNT copy this field.
	 */
	public static String likeCount ="lc";
	public static String futureIds ="futIds";
	/**
	 * TIME, TIMESTAMP and TIME_STAMP all copy this field.
	 */
	public static String timestamp ="tm";
	public static String tableName ="tN";
	public static String cancelMsg ="cancelMsg";

	/*
	 * Upper-case and short names that other classes read. Each name assigned from another field
	 * reads the same map entry as that field.
	 */
	public static String ATTENDED_FOR = "atndFor";
	/**
	 * Every field from here down to userHidden holds its own literal. The fields after them read
	 * earlier fields, and Java rejects a read of a static field by its simple name from an
	 * initializer placed above that field's declaration, so this block must stay above the aliases
	 * that use it.
	 */
	public static String AVAILABLE_COIN = "avlCn";
	public static String CATEGORY_TYPE_ID = "catTypId";
	public static String CITY = "cty";
	public static String COIN_INFO = "coinInfo";
	public static String COMPANY_NAME = "cmpNm";
	public static String CONTACT_NUMBERS = "cntNos";
	public static String FEED_TYPE_KEY = "fdTyp";
	public static String FIELD_OF_STUDY = "fos";
	public static String FROM_TIME = "frmTm";
	public static String INFO_MESSAGE = "infMsg";
	public static String IS_SELECTION_CHANGED = "isSlctnChngd";
	public static String I_COMMENT = "ic";
	public static String I_LIKE = "il";
	public static String KEYWORD = "kwrd";
	/**
	 * PRESENCE copies this field, which is one reason this block must stay above the aliases.
	 */
	public static String KEY_PRESENCE = "prsnc";
	public static String KEY_RATIO = "rto";
	public static String LIST = "list";
	public static String LIVE_SCHEDULED = "lvSchd";
	public static String MCAD = "mcad";
	public static String MEDIA_URLS = "mdaUrls";
	public static String MEMBER_IDS = "mmbrIds";
	public static String MEMBER_LIST = "mbrs";
	/**
	 * A different key from mobilePhonePrivacy, which holds a longer literal.
	 */
	public static String MOBILE_PVC_TYPE = "mblPr";
	public static String NEXT_PIVOT = "nxtPvt";
	public static String NF_ID_LIST = "nfIds";
	public static String OFFSET = "ofst";
	public static String PAGE_ID = "pId";
	public static String PRF_IMG_PVC_TYPE = "prImPr";
	public static String REMAINING = "rmn";
	/**
	 * INSTITUTE_NAME copies this field.
	 */
	public static String SCHOOL_NAME = "schl";
	public static String SEARCH_RESULT_LIST = "srchRsltLst";
	public static String SENDER_ID = "sndrId";
	public static String SUBJECT_ID = "sbjId";
	/**
	 * OWNER_IDENTITY copies this field; admin, which IS_ADMIN copies, holds another literal and is
	 * a separate key.
	 */
	public static String SUPER_ADMIN = "sAdmn";
	public static String TAG_START_INDEX = "sIndx";
	public static String TO_TIME = "toTm";
	/**
	 * UPDATED_FIELD_TYPES copies this field.
	 */
	public static String UPDATED_FIELDS = "updtFlds";
	public static String USER_TABLE_ID = "utId";
	public static String VIEWER_COIN = "vwrCn";
	public static String categoryType = "catTyp";
	public static String chatTime = "chtTm";
	public static String coinConversionBundleList = "coinConversionBundles";
	public static String deviceState = "catId";
	public static String deviceToken = "dvcTkn";
	public static String filterType = "fltrTyp";
	public static String infographic_img = "infoGrphImg";
	public static String memberCount = "mmbrCnt";
	public static String password = "pw";
	public static String pivotId = "pvtid";
	public static String productPrice = "productPrice";
	public static String purchaseToken = "purchaseToken";
	public static String ringBitQuantity = "rnbtQty";
	/**
	 * scrollDirection, SCROLL_TYPE, SEQUENCE_TYPE, scroll, feedScrollDirection, LOAD_TYPE and
	 * KEY_SCROLL all copy this field, so eight names give one key.
	 */
	public static String scrollType = "scr";
	public static String searchScope = "schScp";
	public static String serviceId = "svcId";
	public static String show_cond = "showCond";
	/**
	 * A separate key from status, whose literal is shorter.
	 */
	public static String stts = "stts";
	public static String totalHides = "ttlHds";
	public static String transferType = "trnsfrTyp";
	public static String userHidden = "isufhdn";
	/**
	 * From here down, each field except KEY_MESSAGE takes the current value of a field declared
	 * above it, when the class loads. Moving one of these lines above its source field stops the
	 * class from compiling.
	 */
	public static String USER_IDENTITY = uniqueUserId;
	public static String PACKET_ID = packageId;
	public static String KEY_PACKET_ID = packageId;
	public static String CASH_LIST = cashList;
	public static String FULL_NAME = firstName;
	public static String COMMENT_COUNT = countryCode;
	public static String WS_STATUS = success;
	public static String WALLET_LIST = cashList;
	public static String CHAT_USER = chatUser;
	public static String SUCCESS_FLAG = success;
	public static String FEED_LIST = newsFeedList;
	public static String scrollDirection = scrollType;
	public static String IS_ADMIN = admin;
	public static String IMAGE_PATH = profileImage;
	public static String SEARCH_PARAM = schedulePeriod;
	public static String MIN_CASH_LIMIT = minCashOutLimit;
	public static String MEDIA_TAGS = hashtagList;
	public static String CASH_BALANCE = balance;
	public static String coinTransactionId = logId;
	public static String SCROLL_TYPE = scrollType;
	public static String CASH_WALLETS = cashList;
	public static String CASH_LIMIT = cashOutLimit;
	public static String MY_REFERRAL_STATUS = myReferralStatus;
	public static String searchPattern = schedulePeriod;
	public static String KEY_REFERRAL_WAY = referralWay;
	public static String loginTime = lot;
	public static String info = information;
	public static String WALLET_INFO = information;
	/**
	 * Copies a field from the upper-case block, not from the first group.
	 */
	public static String UPDATED_FIELD_TYPES = UPDATED_FIELDS;
	public static String UNSUBSCRIBE_IDS = newsPortalUnSubIds;
	public static String TIME = timestamp;
	public static String SUCCESS_KEY = success;
	public static String SUBSCRIBE_IDS = newsPortalSubIds;
	public static String SEQUENCE_TYPE = scrollType;
	public static String SCROLL = newsFeedList;
	public static String PROFESSIONAL_SKILL = skillCode;
	public static String MOBILE_PHONE = mobile;
	public static String MOBILE_DIALING_CODE = mobileDeviceCode;
	public static String MEDIA_WIDTH = imageWidth;
	public static String MEDIA_HEIGHT = imageHeight;
	public static String KEY_MIN_PT = sequence;
	public static String KEY_LOTS = lot;
	public static String KEY_LL_SUCCESS = success;
	public static String KEY_CURRENCY = currency;
	public static String MIN_CASH_OUT_LIMIT = minCashOutLimit;
	public static String KEY_CASH_OUT_LIMIT = cashOutLimit;
	public static String FRIEND_FNAME_KEY = firstName;
	public static String FEED_ID = newsFeedId;
	public static String KEY_BALANCE = balance;
	public static String CRNT_ISO = currentIso;
	public static String COMMENT_TEXT = status;
	public static String CASH_OUT_STATE = chargeRate;
	public static String CASH_CURRENCY = currency;
	public static String AnyProductId = productId;
	public static String ADD_PERMITTED = addPermitted;
	public static String user_identity = uniqueUserId;
	public static String uIU_UNIQUE_IDENTITY = uniqueUserId;
	public static String transportId = tranId;
	public static String scroll = scrollType;
	public static String ruleList = rulesList;
	public static String referral_bonus = referenceBonus;
	public static String REFERENCE_ID = referenceId;
	public static String KEY_TRANSFER_CHARGE = transferCharge;
	public static String mobilePhoneType = numberType;
	public static String mobileNumber = mobile;
	public static String minimumCashOutLimit = minCashOutLimit;
	public static String maximumCashOutLimit = maxCashOutLimit;
	public static String KEY_TOTAL_COIN = totalCoin;
	public static String liveStartTime = startTime;
	public static String KEY_GIFT_COIN = giftCoin;
	public static String KEY_MY_COIN = myCoin;
	public static String installReferrer = googlePlayInstallRef;
	public static String fullName = firstName;
	public static String fn = firstName;
	public static String feedScrollDirection = scrollType;
	public static String cvrImg = coverImage;
	public static String chatGroupId = groupKey;
	public static String cashoutStatus = chargeRate;
	public static String INFORMATION = information;
	public static String U_ID = uniqueUserId;
	public static String USER_NAME = firstName;
	public static String TRANSACTION_ID_REF = transactionRef;
	public static String TRANSACTION_DATE = transactionTime;
	public static String SUBSCRIBED = subscription;
	public static String PROFILE_DETAILS = userDetails;
	/**
	 * Reads KEY_PRESENCE from the block above, so that block has to keep its place before this
	 * line.
	 */
	public static String PRESENCE = KEY_PRESENCE;
	public static String PREF_IEML = emailPref;
	/**
	 * Copies cashOutLimitKey, not cashOutLimit; the two hold equal literals, so the key is the
	 * same.
	 */
	public static String CASH_OUT_LIMIT_KEY = cashOutLimitKey;
	/**
	 * Reads SUPER_ADMIN from the block above.
	 */
	public static String OWNER_IDENTITY = SUPER_ADMIN;
	public static String MEMBER_COUNT = memberCount;
	public static String LOAD_TYPE = scrollType;
	public static String LC = likeCount;
	public static String LAST_ONLINE_TIME = lot;
	public static String KEY_USER_IDENTITY = uniqueUserId;
	public static String KEY_SCROLL = scrollType;
	public static String KEY_ID = identifier;
	public static String KEY_FEED_LIST = newsFeedList;
	/**
	 * Reads SCHOOL_NAME from the block above.
	 */
	public static String INSTITUTE_NAME = SCHOOL_NAME;
	public static String IMAGE_URL_KEY = imageUrl;
	public static String IMAGE_CAPTION = caption;
	public static String ID = identifier;
	public static String GOLD_CASH_LIMIT = maxCashOutLimit;
	public static String DEGREE_NAME = degree;
	public static String COVER_IMG_PVC_TYPE = coverImagePrivacy;
	public static String CONTACTS = contactList;
	public static String CC = countryCode;
	public static String CHARGE_RATE = chargeRate;
	public static String BIRTH_DAY_PVC_TYPE = birthdayPrivacy;
	public static String CONVERSION_MIN_VALUE = conversionMinValue;
	public static String AN = albumName;
	public static String ALBUM_TITLE = albumName;
	public static String ADDRESS_ID = identifier;
	/**
	 * The alias and its source share one interned String, so == between them is true. A key string
	 * built at run time, such as one read from parsed input, is a different object unless
	 * interned, so comparisons against it need equals.
	 */
	public static String SUCCESS = success;
	public static String SEQUENCE = sequence;
	public static String PROFILE_IMAGE = profileImage;
	public static String FIRST_NAME = firstName;
	public static String KEY_SUCCESS = success;
	public static String TIMESTAMP = timestamp;
	public static String GROUP_ID = groupId;
	public static String KEY_SEQUENCE = sequence;
	public static String SESSION_ID = sessionId;
	public static String FRAGMENT_SUCCESS = success;
	public static String ACTION = action;
	public static String DESCRIPTION = description;
	public static String STATUS = status;
	public static String FRAGMENT_SEQUENCE = sequence;
	public static String NEWSFEED_LIST = newsFeedList;
	public static String NAME = name;
	/**
	 * The only field in this group that holds its own literal; it is a different key from message,
	 * which MESSAGE copies.
	 */
	public static String KEY_MESSAGE = "mg";
	public static String JSON_KEY_SUCCESS = success;
	public static String DEVICE = device;
	public static String STATE = state;
	public static String NEWSFEED_ID = newsFeedId;
	public static String IMAGE_WIDTH = imageWidth;
	public static String IMAGE_HEIGHT = imageHeight;
	public static String GROUP_NAME = groupName;
	public static String BALANCE = balance;
	public static String WORK_LIST = workList;
	public static String USER_ID = userId;
	public static String USER_DETAILS = userDetails;
	public static String TRANSFER_CHARGE = transferCharge;
	public static String TOTAL_COIN = totalCoin;
	public static String SKILL_NAME = skillName;
	public static String SKILL_LIST = skillList;
	public static String REQUEST_SUCCESS = success;
	public static String REPORT = report;
	public static String RECEIVER_ID = receiverId;
	public static String PEER_TO_PEER = peerToPeer;
	public static String NEWSPORTALUNSUBIDS = newsPortalUnSubIds;
	public static String NEWSPORTALSUBIDS = newsPortalSubIds;
	public static String MATURED_BALANCE = maturedBalance;
	public static String LOCKED_BALANCE = lockedBalance;
	public static String LIKE_COUNT = likeCount;
	public static String KEY_DEVICE = device;
	public static String JSON_KEY_HOST_NAME = hostName;
	public static String IS_ENABLED = isEnabled;
	public static String IMAGE_URL = imageUrl;
	public static String IMAGE_COUNT = imageCount;
	public static String GIFT_COIN = giftCoin;
	public static String EDUCATION_LIST = educationList;
	public static String EDUCATION = education;
	public static String DEGREE = degree;
	public static String CURRENCY = currency;
	public static String COUNTRY = country;
	public static String CONNECTION = connection;
	public static String CAPTION = caption;
	public static String CALL_TYPE = callType;
	public static String ALBUM_NAME = albumName;
	public static String min_cash_out_limit = minCashOutLimit;
	public static String coinID = coinId;
	public static String cash_out_limit = cashOutLimit;
	public static String add_referral = addReferral;
	public static String VERSION = version;
	public static String UNIQUE_USER_ID = uniqueUserId;
	public static String TIME_STAMP = timestamp;
	public static String SUBSCRIPTION_TYPE = subscriptionType;
	public static String SCALE = scale;
	public static String REFERRAL_WAY = referralWay;
	public static String POSITION = position;
	public static String NEWS_STATUS = newsStatus;
	public static String NEWS_FEED_LIST = newsFeedList;
	public static String MY_COIN = myCoin;
	public static String MESSAGE = message;
	public static String LONGITUDE = longitude;
	public static String LATITUDE = latitude;
	public static String KEY_USER_DETAILS = userDetails;
	public static String KEY_SCALE = scale;
	public static String KEY_PROFILE_IMAGE = profileImage;
	public static String KEY_NAME = name;
	public static String KEY_INFO_ON = infoOn;
	public static String KEY_FIRST_NAME = firstName;
	public static String JSON_KEY_ALBUM_NAME = albumName;
	public static String ITEM_LIST = itemList;
	public static String IMAGE_LIST = imageList;
	public static String IMAGE_ID = imageId;
	/**
	 * EntryId and ENTRY_ID both copy entryId, whose literal is shared with identifier and itemId.
	 */
	public static String EntryId = entryId;
	public static String ENTRY_ID = entryId;
	public static String DETAILS = details;
	public static String COVER_IMAGE = coverImage;
	public static String CONTACT_NAME = contactName;
	public static String COIN_EXCHANGE = coinExchange;
	public static String CATEGORY_NAME = categoryName;
	public static String CATEGORY_LIST = categoryList;
	/**
	 * Last of the names for the cashOutLimit key, which has seven in total.
	 */
	public static String CASH_OUT_LIMIT = cashOutLimit;
	public static String ALBUM_LIST = albumList;
	public static String ADD_TIME = addTime;
	public static String ACCOUNT_ID = accountId;
	/**
	 * ACCEPTED copies accepted. A new alias added here can read any field above it.
	 */
	public static String ACCEPTED = accepted;

}
