/*
 * Holds one lottery's server data and the current user's tickets for it, and turns them into
 * display text. The date getters format drawTime as epoch milliseconds. The ticket getters lay
 * ticket IDs out three to a row. The overload taking a TextView lays them out the same way, but
 * makes each ID a link that opens the ticket's image at a given base URL plus the ticket's own
 * URL. Instances sort by the purchase time of their first ticket, newest first, and are
 * Serializable so they can be passed whole between screens.
 */
package com.lantazo.walletgold.model;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ServerUrls;
import com.lantazo.walletgold.parser.LotteryUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Lottery implements Serializable, Comparable<Lottery> {

    /**
     * drawTime has no getter and is read only by the two date formatters; timeRemainning,
     * serverTime and endTime are stored as given, with no conversion.
     */
    private long lotteryId, pageId, endTime = 0, drawTime = 0, firstPrize = 0, timeRemainning = 0, serverTime = 0, packageId;
    private String lotteryUniqueId, name, transactionId, ticketBaseUrl, prizeCurrency, profileImage;
    /**
     * Starts empty, but setMyTicketItems can replace it with null, which is why every reader
     * checks for null before using it.
     */
    private ArrayList<LotteryTicket> myTicketItems = new ArrayList<>();
    private int drawStatus, eventType, profileType;
    private boolean timmerStopped = false;

    public int getDrawStatus() {
        return drawStatus;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEventType() {
        return eventType;
    }

    public long getFirstPrize() {
        return firstPrize;
    }

    /**
     * The pattern yields the short month name, a space and the unpadded day, using the default
     * locale. Replacing the space with an HTML break puts the month and the day on separate lines
     * when the text is rendered as HTML. For example, a draw on the 5th gives the month
     * abbreviation, then "<br>5". If formatting fails, the result is an empty string.
     */
    public String getFormatedDrawDate() {
        String result = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("MMM d");
            result = df.format(new Date(drawTime));
            result = result.replaceAll(" ", "<br>");
        } catch (Exception e) {
            ShareHelper.printStackTrace("LotteryDTO", e);
        }
        return result;
    }

    /**
     * Gives the full month name, a two-digit day and a four-digit year, so the 5th shows as "05".
     * If formatting fails, the result is an empty string.
     */
    public String getFormatedDrawDateFull() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy");
            return df.format(new Date(drawTime));
        } catch (Exception e) {
            ShareHelper.printStackTrace("LotteryDTO", e);
        }
        return "";
    }

    /**
     * For example, firstPrize 5000 with currency "USD" gives "5000 USD". With a null or empty
     * currency the result is just "5000".
     */
    public String getFormatedFirstPrize() {
        if (!TextUtils.isEmpty(getPrizeCurrency())) return firstPrize + " " + getPrizeCurrency();
        return firstPrize + "";
    }

    public long getLotteryId() {
        return lotteryId;
    }

    public String getLotteryUniqueID() {
        return lotteryUniqueId;
    }

    /**
     * Each ID is followed by three spaces, except after every third ID, which gets a blank line.
     * No separator follows the last ID. Four tickets A, B, C and D give "A   B   C\n\nD". If a
     * ticket throws, the text built so far is still returned.
     */
    public String getMyLotteryAllTicketIds() {
        String result = "";
        try {
            if (myTicketItems != null && myTicketItems.size() > 0) {
                int length = myTicketItems.size();
                for (int i = 0; i < length; i++) {
                    result += myTicketItems.get(i).getTicketId();
                    if (i < length - 1) {
                        if ((i + 1) % 3 == 0) {
                            result += "\n\n";
                        } else result += "   ";
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("LotteryDTO", e);
        }
        return result.trim();
    }

    /**
     * Shows at most nine tickets, in three rows of three, with a single newline between rows. With
     * 10 tickets the length is capped at 9. The separator check then uses the capped length, so
     * nothing trails the ninth ID.
     */
    public String getMyLotteryTicketIds() {
        String result = "";
        try {
            if (myTicketItems != null && myTicketItems.size() > 0) {
                int length = myTicketItems.size(), maxTicket = 9;
                if (length > maxTicket) length = maxTicket;
                for (int i = 0; i < length; i++) {
                    result += myTicketItems.get(i).getTicketId();
                    if (i < length - 1) {
                        if ((i + 1) % 3 == 0) {
                            result += "\n";
                        } else result += "   ";
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("LotteryDTO", e);
        }
        return result.trim();
    }

    public ArrayList<LotteryTicket> getMyTicketItems() {
        return myTicketItems;
    }

    public String getName() {
        return name;
    }

    public long getPackageId() {
        return packageId;
    }

    public long getPageId() {
        return pageId;
    }

    public String getPrizeCurrency() {
        return prizeCurrency;
    }

    /**
     * A non-empty stored path gets the image server base URL prepended on every call. A null or
     * empty path is returned unchanged.
     */
    public String getProfileImage() {
        if (profileImage != null && profileImage.length() > 0)
            return ServerUrls.getImageServerBaseUrl() + this.profileImage;
        else return profileImage;
    }

    public int getProfileType() {
        return profileType;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getTicketBaseURL() {
        return ticketBaseUrl;
    }

    /**
     * Reads only the first ticket in list order and returns 0 when there are no tickets. compareTo
     * relies on this value.
     */
    public long getTicketPurchaseTime() {
        try {
            if (myTicketItems != null && myTicketItems.size() > 0) {
                return myTicketItems.get(0).getLotteryPurchaseTime();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("LotteryDTO", e);
        }
        return 0;
    }

    public long getTimeRemainning() {
        return timeRemainning;
    }

    public String getTransactionID() {
        return transactionId;
    }

    public boolean isTimmerStopped() {
        return timmerStopped;
    }

    public void setDrawStatus(int drawStatus) {
        this.drawStatus = drawStatus;
    }

    public void setDrawTime(long drawTime) {
        this.drawTime = drawTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setFirstPrize(long firstPrize) {
        this.firstPrize = firstPrize;
    }

    public void setLotteryId(long lotteryId) {
        this.lotteryId = lotteryId;
    }

    public void setLotteryUniqueID(String lotteryUniqueId) {
        this.lotteryUniqueId = lotteryUniqueId;
    }

    public void setMyTicketItems(ArrayList<LotteryTicket> myTicketItems) {
        this.myTicketItems = myTicketItems;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public void setPrizeCurrency(String prizeCurrency) {
        this.prizeCurrency = prizeCurrency;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setStartTime(long startTime) {
    }

    public void setTicketBaseURL(String ticketBaseUrl) {
        this.ticketBaseUrl = ticketBaseUrl;
    }

    public void setTimeRemainning(long timeRemainning) {
        this.timeRemainning = timeRemainning;
    }

    public void setTimmerStopped(boolean timmerStopped) {
        this.timmerStopped = timmerStopped;
    }

    public void setTransactionID(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public int compareTo(@NonNull Lottery lotteryDTO) {
        // The order is reversed, so a larger purchase time sorts first. For example, purchase
        // times 200 and 100 sort as 200, then 100. Lotteries without tickets have time 0 and sort
        // last.
        if (lotteryDTO.getTicketPurchaseTime() < this.getTicketPurchaseTime()) {
            return -1;
        } else if (lotteryDTO.getTicketPurchaseTime() > this.getTicketPurchaseTime()) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds the same layout as the no-argument getMyLotteryAllTicketIds, but each ID is a
     * ClickableSpan. A tap joins baseUrl with that ticket's URL, logs the result, shows a toast
     * and opens the image through LotteryUtils. If an exception occurs, the TextView still
     * receives the spans built before it.
     */
    public void getMyLotteryAllTicketIds(final Activity activity, TextView textView, final String baseUrl) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("");
        try {
            if (myTicketItems != null && myTicketItems.size() > 0) {
                int length = myTicketItems.size();
                for (int i = 0; i < length; i++) {
                    int start = spannableBuilder.length();
                    spannableBuilder.append(myTicketItems.get(i).getTicketId() + "");
                    // The click reads myTicketItems at tap time, not at build time. If the list is
                    // replaced after binding, the index points into the new list.
                    final int index = i;
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            String fullUrl = baseUrl + myTicketItems.get(index).getTicketURL();
                            ShareHelper.debugLog("LotteryDTO", "FULL URL " + fullUrl);
                            Toast.makeText(App.getContext(), "Opening Ticket " + myTicketItems.get(index).getTicketId(), Toast.LENGTH_SHORT).show();
                            LotteryUtils.showSingleImageDetailsActivity(activity, fullUrl);
                        }
                    };
                    // The span runs from where this ID was appended to the current end. It is set
                    // before any separator is appended, so the separator stays outside it.
                    spannableBuilder.setSpan(clickableSpan, start,
                            spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (i < length - 1) {
                        if ((i + 1) % 3 == 0) {
                            spannableBuilder.append("\n\n");
                        } else spannableBuilder.append("   ");
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("LotteryDTO", e);
        }
        // The movement method must be set, or the TextView ignores taps on the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
    }
}
