/*
 * Static helpers that turn lottery JSON responses into model objects, plus US-locale number
 * formatting, keyboard hiding and opening a single image in the chat image viewer. Each parser
 * reads an array under a fixed key and builds one model per element. Most parsers skip elements
 * whose key is already in a caller-supplied map and add new ones to both the returned list and
 * that map, so repeated calls with the same map return only unseen entries. Every parser catches
 * its own exceptions and logs them, returning whatever it had built before the failure. The only
 * shared state is the log tag.
 */
package com.lantazo.walletgold.parser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lantazo.messenger.multimedia.ChatImageSharingActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.walletgold.model.Lottery;
import com.lantazo.walletgold.model.LotteryDraw;
import com.lantazo.walletgold.model.LotteryPrize;
import com.lantazo.walletgold.model.LotteryTicket;
import com.lantazo.walletgold.model.LotteryTicketInfo;
import com.lantazo.walletgold.model.LotteryWinner;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryUtils {

    /**
     * Tag passed to every ShareHelper log call in this class; the inner ticket-list catches print
     * the stack trace directly instead.
     */
    public static String logTag = "InvestmentCoinHelper";


    /**
     * Formats with US grouping and 2 to 4 fraction digits, so 1234.5 gives "1,234.50" and 0.123456
     * gives "0.1235". If the formatter throws, the plain Double string built first is returned
     * unchanged.
     */
    public static String getFormattedAmount(double amount) {
        String amountString = amount + "";
        try {
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            formatter.setMaximumFractionDigits(4);
            formatter.setMinimumFractionDigits(2);
            amountString = formatter.format(amount);
        } catch (Exception e) {
        }
        return amountString;
    }

    /**
     * The second and third arguments set the minimum and maximum fraction digits. Because the
     * maximum is set first and the minimum second, a minimum larger than the maximum raises the
     * maximum to match, so the minimum wins.
     */
    public static String getFormattedAmountMinMaxAmount(double amount, int minimumAmount, int maximumAmount) {
        String amountString = amount + "";
        try {
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            formatter.setMaximumFractionDigits(maximumAmount);
            formatter.setMinimumFractionDigits(minimumAmount);
            amountString = formatter.format(amount);
        } catch (Exception e) {
        }
        return amountString;
    }

    /**
     * Reads the window token from whichever view has focus; when nothing is focused it uses a new
     * View built on the activity, so the call below never gets a null view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = activity.getCurrentFocus();

        if (v == null)
            v = new View(activity);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Uses exactly decimalPlaces fraction digits with US grouping, e.g. (1234.567, 2) gives
     * "1,234.57". On failure the Double string is returned.
     */
    public static String getFormattedAmount(double amount, int decimalPlaces) {
        String amountString = amount + "";
        try {
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            formatter.setMaximumFractionDigits(decimalPlaces);
            formatter.setMinimumFractionDigits(decimalPlaces);
            amountString = formatter.format(amount);
        } catch (Exception e) {
        }
        return amountString;
    }

    /**
     * "ltrNm" and "pId" are read with throwing getters, while every other field uses opt getters
     * that default to 0 or an empty string. If a required key is missing, parsing stops there, the
     * error is logged, and the partly filled Lottery is still returned with the later fields
     * unset. Profile type is always set to 40.
     */
    public static Lottery parseLottery(JSONObject jobj, long serverTimeStamp) {
        Lottery lottery = new Lottery();
        try {
            lottery.setName(jobj.getString("ltrNm"));
            lottery.setPageId(jobj.getLong("pId"));
            lottery.setStartTime(jobj.optLong("st"));
            lottery.setEndTime(jobj.optLong("et"));
            lottery.setDrawTime(jobj.optLong("dt"));
            lottery.setFirstPrize(jobj.optLong("frstPrz"));
            lottery.setTicketBaseURL(jobj.optString("evntBsURL"));
            lottery.setPrizeCurrency(jobj.optString("przCrncy"));
            lottery.setProfileType(40);
            lottery.setProfileImage(jobj.optString(ApiKeys.profileImage));
            lottery.setLotteryId(jobj.optInt("ltrId"));
            lottery.setEventType(jobj.optInt(ApiKeys.eventType));
            lottery.setLotteryUniqueID(jobj.optString("ltrUID"));
            lottery.setPackageId(jobj.optInt("pkgId"));
            // The caller's timestamp is stored as-is, so every lottery from one response shares
            // the same server time.
            lottery.setServerTime(serverTimeStamp);
            // The ticket list is set only when "myTktLst" exists and is non-empty, so an empty
            // array leaves the lottery's ticket list at whatever Lottery holds by default.
            if (jobj.has("myTktLst")) {
                JSONArray jArr = jobj.getJSONArray("myTktLst");
                ArrayList<LotteryTicket> ticketList = new ArrayList<>();
                if (jArr.length() > 0) {
                    for (int i = 0; i < jArr.length(); i++) {
                        LotteryTicket lotteryTicket = new LotteryTicket();
                        lotteryTicket.setTicketId(jArr.getJSONObject(i).optString("tckId", ""));
                        lotteryTicket.setLotteryID(jArr.getJSONObject(i).optLong("ltrId"));
                        lotteryTicket.setTicketURL(jArr.getJSONObject(i).optString("tktURL", ""));
                        ticketList.add(lotteryTicket);
                    }
                    lottery.setMyTicketItems(ticketList);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return lottery;
    }

    /**
     * Applies the response's top-level timestamp to each lottery and filters by page id. With a
     * null map nothing is filtered, and duplicates within the array are all returned. With a map,
     * a map holding pId 7 plus an array with pIds 7 and 9 returns only 9 and adds 9 to the map.
     */
    public static ArrayList<Lottery> parseLotteryDTOArray(JSONObject jobj, HashMap<Long, Lottery> lottryMap) {
        ArrayList<Lottery> list = new ArrayList<>();
        try {
            JSONArray jAr = jobj.getJSONArray("ltrPgs");
            long serverTimeStamp = jobj.optLong(ApiKeys.timestamp);
            if (jAr.length() > 0) {
                for (int state = 0; state < jAr.length(); ++state) {
                    JSONObject object = jAr.getJSONObject(state);
                    // Each element is fully parsed before the map check, so skipped elements are
                    // parsed and discarded.
                    Lottery dto = parseLottery(object, serverTimeStamp);
                    // The key is read again with getLong, so an element without "pId" throws here
                    // and ends the loop, returning only the earlier lotteries.
                    if (lottryMap == null || !lottryMap.containsKey(object.getLong("pId"))) {
                        list.add(dto);
                        if (lottryMap != null) {
                            lottryMap.put(dto.getPageId(), dto);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return list;
    }

    /**
     * Filters by lottery id rather than page id, so the map must be non-null. Only the id and
     * event type are read for elements already in the map. For new ones, "pId" and "dt" are
     * required, and a missing one ends the loop with the earlier draws kept.
     */
    public static ArrayList<LotteryDraw> parseLotteryDrawDTO(JSONObject jobj, HashMap<Long, LotteryDraw> lottryDrawMap) {
        ArrayList<LotteryDraw> list = new ArrayList<>();
        try {
            JSONArray jAr = jobj.getJSONArray("ltrPgs");
            if (jAr.length() > 0) {
                for (int state = 0; state < jAr.length(); ++state) {
                    LotteryDraw dto = new LotteryDraw();
                    JSONObject object = jAr.getJSONObject(state);
                    dto.setLotteryID(object.getLong("ltrId"));
                    dto.setEventType(object.optInt(ApiKeys.eventType));
                    if (!lottryDrawMap.containsKey(dto.getLotteryID())) {
                        dto.setPageID(object.getLong("pId"));
                        dto.setDrawDate(object.getLong("dt"));
                        dto.setDrawStatus(object.optInt("drSts"));
                        dto.setLotteryUniqueID(object.optString("ltrUID"));
                        list.add(dto);
                        lottryDrawMap.put(dto.getLotteryID(), dto);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return list;
    }


    /**
     * Filters by lottery id. Because "ltrId" is read with optInt, elements without it all get 0
     * and only the first is kept. The transaction id, event type, ticket base URL and unique id
     * are set before the check, but a skipped element is dropped anyway.
     */
    public static ArrayList<Lottery> parseMyLotteryListByLotteryID(JSONObject jobj, HashMap<Long, Lottery> lotteryMap) {
        ArrayList<Lottery> list = new ArrayList<>();
        try {
            JSONArray jAr = jobj.getJSONArray("ltrPgs");
            if (jAr.length() > 0) {
                for (int state = 0; state < jAr.length(); ++state) {
                    Lottery dto = new Lottery();
                    JSONObject object = jAr.getJSONObject(state);

                    dto.setTransactionID(object.optString("trnsId"));
                    dto.setLotteryId(object.optInt("ltrId"));
                    dto.setEventType(object.optInt(ApiKeys.eventType));
                    dto.setTicketBaseURL(object.optString("evntBsURL"));
                    ShareHelper.debugLog(logTag, "TICKER BASE URL " + dto.getTicketBaseURL());
                    dto.setLotteryUniqueID(object.optString("ltrUID"));

                    if (!lotteryMap.containsKey(dto.getLotteryId())) {
                        dto.setName(object.getString("ltrNm"));
                        dto.setPageId(object.getLong("pId"));
                        dto.setEndTime(object.optLong("et"));
                        dto.setDrawTime(object.optLong("dt"));
                        dto.setProfileType(40);
                        dto.setProfileImage(object.optString(ApiKeys.profileImage));
                        dto.setDrawStatus(object.optInt("drSts"));
                        // Unlike parseLottery, an empty ticket array still sets an empty list
                        // here.
                        if (object.has("myTktLst")) {
                            ArrayList<LotteryTicket> ticketList = new ArrayList<>();
                            // This inner catch means a bad ticket, such as one missing "tm", only
                            // drops this lottery's ticket list; the lottery itself is still added
                            // to the map and the list.
                            try {
                                JSONArray ticketLst = object.getJSONArray("myTktLst");
                                for (int i = 0; i < ticketLst.length(); ++i) {
                                    JSONObject ticketObj = ticketLst.getJSONObject(i);
                                    LotteryTicket ticketDto = new LotteryTicket();
                                    ticketDto.setTicketId(ticketObj.optString("tckId"));
                                    ticketDto.setLotteryPurchaseTime(ticketObj.getLong("tm"));
                                    ticketList.add(ticketDto);
                                }
                                dto.setMyTicketItems(ticketList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ShareHelper.debugLog(logTag, "tkt list empty");
                        }
                        lotteryMap.put(dto.getLotteryId(), dto);
                        list.add(dto);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return list;
    }

    /**
     * Works like the lottery-id variant but reads "trnsList" and filters by transaction id string.
     * A missing "trnsId" becomes an empty string, so those elements collapse onto one key and only
     * the first survives. Tickets here also carry their lottery id and ticket URL.
     */
    public static ArrayList<Lottery> parseMyLotteryListByTransactionID(JSONObject jobj, HashMap<String, Lottery> lottryMap) {
        ArrayList<Lottery> list = new ArrayList<>();
        try {
            JSONArray arr = jobj.getJSONArray("trnsList");
            if (arr.length() > 0) {
                for (int state = 0; state < arr.length(); ++state) {
                    Lottery dto = new Lottery();
                    JSONObject object = arr.getJSONObject(state);

                    dto.setTransactionID(object.optString("trnsId"));
                    dto.setTicketBaseURL(object.optString("evntBsURL"));
                    if (!lottryMap.containsKey(dto.getTransactionID())) {
                        dto.setName(object.getString("ltrNm"));
                        dto.setPageId(object.getLong("pId"));
                        dto.setEndTime(object.optLong("et"));
                        dto.setDrawTime(object.optLong("dt"));
                        dto.setProfileType(40);
                        dto.setProfileImage(object.optString(ApiKeys.profileImage));
                        if (object.has("myTktLst")) {
                            ArrayList<LotteryTicket> ticketList = new ArrayList<>();
                            try {
                                JSONArray ticketLst = object.getJSONArray("myTktLst");
                                for (int i = 0; i < ticketLst.length(); ++i) {
                                    JSONObject ticketObj = ticketLst.getJSONObject(i);
                                    LotteryTicket ticketDto = new LotteryTicket();
                                    ticketDto.setTicketId(ticketObj.optString("tckId"));
                                    ticketDto.setLotteryPurchaseTime(ticketObj.getLong("tm"));
                                    ticketDto.setLotteryID(ticketObj.optLong("ltrId"));
                                    ticketDto.setTicketURL(ticketObj.optString("tktURL"));
                                    ticketList.add(ticketDto);
                                }
                                dto.setMyTicketItems(ticketList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ShareHelper.debugLog(logTag, "tkt list empty");
                        }
                        lottryMap.put(dto.getTransactionID(), dto);
                        list.add(dto);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return list;
    }

    /**
     * Each entry of "prcList" becomes one LotteryTicketInfo, and the parent "ltrDtls" unique id,
     * draw date and draw state are copied into every entry. There is no filtering. All per-entry
     * fields and the draw date and state are required, so one missing key ends the loop with the
     * earlier entries kept.
     */
    public static ArrayList<LotteryTicketInfo> parsePriceDTO(JSONObject jobj) {
        ArrayList<LotteryTicketInfo> list = new ArrayList<>();
        try {
            JSONObject ltrObject = jobj.getJSONObject("ltrDtls");
            JSONArray priceAr = ltrObject.getJSONArray("prcList");
            if (priceAr.length() > 0) {
                for (int state = 0; state < priceAr.length(); ++state) {
                    LotteryTicketInfo dto = new LotteryTicketInfo();
                    JSONObject object = priceAr.getJSONObject(state);

                    dto.setTicketPrice(object.getDouble("tktPrc"));
                    dto.setTicketCurrency(object.getString("prcCrncy"));
                    dto.setTicketName(object.getString("tktNm"));
                    dto.setLotteryID(object.getLong("ltrId"));
                    dto.setTicketQuantity(object.getInt("tktQntt"));
                    dto.setLotteryUniqueID(ltrObject.optString("ltrUID"));
                    dto.setDrawDate(ltrObject.getLong("dt"));
                    dto.setDrawState(ltrObject.getInt("drSts"));
                    list.add(dto);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return list;
    }

    /**
     * Builds one LotteryPrize per "przLst" entry and copies the parent lottery's price, currency,
     * draw date and draw state into each. Every winner is also put into ltrTckMap under its ticket
     * id, and a later winner with the same id replaces the earlier one.
     */
    public static ArrayList<LotteryPrize> parsePrizeDTO(JSONObject jobj, HashMap<String, LotteryWinner> ltrTckMap) {
        ArrayList<LotteryPrize> list = new ArrayList<>();
        try {
            JSONObject lotteryObject = jobj.getJSONObject("ltrDtls");
            JSONArray priceAr = lotteryObject.getJSONArray("przLst");
            if (priceAr.length() > 0) {
                // maxLength is declared outside the prize loop and never reset, so each prize's
                // ticket length is the longest ticket id seen in it or any earlier prize. For
                // example, if prize A has "AB12" and "C3", it gets 4; if prize B has only "X1", it
                // also gets 4.
                int maxLength = 0;
                for (int state = 0; state < priceAr.length(); ++state) {
                    LotteryPrize dto = new LotteryPrize();
                    JSONObject object = priceAr.getJSONObject(state);
                    dto.setPrizeName(object.getString("przNm"));
                    dto.setLotteryID(object.getLong("ltrId"));
                    dto.setLotteryUniqueID(lotteryObject.optString("ltrUID"));
                    dto.setLotteryDrawDate(lotteryObject.getLong("dt"));
                    dto.setLotteryPrice(lotteryObject.getDouble("ltrPrc"));
                    dto.setLotteryCurrency(lotteryObject.optString("cur"));
                    dto.setDrawState(lotteryObject.getInt("drSts"));
                    dto.setPrizeAmount(object.getLong("przAmnt"));
                    dto.setPrizeCurrency(object.getString("przCrncy"));
                    dto.setPrizeQuantity(object.getInt("przQntt"));
                    // A prize without "ltrWnr" gets neither a result text nor a winner list, only
                    // the running ticket length.
                    String resultText = "";
                    if (object.has("ltrWnr")) {
                        JSONArray winnerAr = object.getJSONArray("ltrWnr");
                        ArrayList<LotteryWinner> winnerList = new ArrayList<>();
                        if (winnerAr.length() > 0) {
                            for (int i = 0; i < winnerAr.length(); ++i) {
                                LotteryWinner winnerDTO = new LotteryWinner();
                                JSONObject winnerObj = winnerAr.getJSONObject(i);
                                winnerDTO.setLotteryID(winnerObj.getLong("ltrId"));
                                winnerDTO.setPrizeName(winnerObj.getString("przNm"));
                                winnerDTO.setTicketID(winnerObj.getString("tckId"));
                                winnerDTO.setWinnerUTID(winnerObj.getLong("utId"));

                                // Winning ticket IDs are listed three per line
                                resultText += winnerDTO.getTicketID();
                                // Trace for four winners a, b, c, d: spaces follow a and b, a
                                // newline follows c because (2+1)%3 is 0, and nothing follows the
                                // last one, giving "a   b   c\nd".
                                if (i < winnerAr.length() - 1) {
                                    if ((i + 1) % 3 == 0) {
                                        resultText += "\n";
                                    } else {
                                        resultText += "   ";
                                    }
                                }
                                if (maxLength < winnerDTO.getTicketID().length()) {
                                    maxLength = winnerDTO.getTicketID().length();
                                }
                                // This is set on every iteration, so after the loop the prize
                                // holds the full text.
                                dto.setResultText(resultText);
                                winnerList.add(winnerDTO);
                                ltrTckMap.put(winnerDTO.getTicketID(), winnerDTO);
                            }
                        }
                        dto.setLotteryWinnerDTOArrayList(winnerList);
                    }
                    dto.setTicketLength(maxLength);
                    list.add(dto);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return list;
    }

    /**
     * Reads winners from a top-level "ltrWnr" array. Unlike parsePrizeDTO, "utId" is optional here
     * and defaults to 0. Nothing is filtered: every winner goes into the list, and the map keeps
     * the last winner seen for each ticket id.
     */
    public static ArrayList<LotteryWinner> parseWinningTicketList(JSONObject jobj, HashMap<String, LotteryWinner> ltrTckMap) {
        ArrayList<LotteryWinner> list = new ArrayList<>();
        try {
            JSONArray winnerAr = jobj.getJSONArray("ltrWnr");
            if (winnerAr.length() > 0) {
                for (int state = 0; state < winnerAr.length(); ++state) {
                    LotteryWinner dto = new LotteryWinner();
                    JSONObject object = winnerAr.getJSONObject(state);
                    dto.setLotteryID(object.getLong("ltrId"));
                    dto.setPrizeName(object.getString("przNm"));
                    dto.setTicketID(object.getString("tckId"));
                    dto.setWinnerUTID(object.optLong("utId"));
                    list.add(dto);
                    ltrTckMap.put(dto.getTicketID(), dto);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return list;
    }

    /**
     * Opens ChatImageSharingActivity with a one-element image path list and empty packet and
     * message lists. Position 0 selects the only image, and the "CallingFrom" value is passed as
     * the fixed code 3.
     */
    public static void showSingleImageDetailsActivity(Activity activity, String imagePath) {
        ArrayList<String> imagePathLst = new ArrayList<>();
        imagePathLst.add(imagePath);
        Intent intent = new Intent(activity, ChatImageSharingActivity.class);
        intent.putExtra("ImagePathList", imagePathLst);
        intent.putExtra("packet_id_list", new ArrayList<String>());
        intent.putExtra("key_message_vector", new ArrayList<Long>());
        intent.putExtra("position", 0);
        intent.putExtra("CallingFrom", 3);
        activity.startActivity(intent);
    }

}
