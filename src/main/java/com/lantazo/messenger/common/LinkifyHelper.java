/*
 * Turns plain text into a SpannableString in which web links, e-mail addresses and long runs of
 * digits or plus signs are clickable, and each click passes the matched text to the handler's
 * listener. getPhoneSpan is the entry point. findMatches scans the text and settles overlaps into
 * a list of LinkMatch records, then buildSpannable attaches one ClickableSpan per record. Nothing
 * is kept between calls.
 */
package com.lantazo.messenger.common;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyHelper {

    /**
     * Each span captures its match's text and type in final locals so the click can dispatch by
     * type. The listener is fetched from linkClickHandler when the click happens, not when the
     * span is built.
     */
    private static SpannableString buildSpannable(String src, LinkClickHandler linkClickHandler, ArrayList<LinkMatch> matches) {
        SpannableString spannableString = new SpannableString(src);
        for (final LinkMatch match : matches) {
            final String matchText = match.text;
            final int matchType = match.type;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (matchType == 1) {
                        linkClickHandler.getOnClickListener().onClickPhoneNumber(matchText);
                    } else if (matchType == 3) {
                        linkClickHandler.getOnClickListener().onClickEmail(matchText);
                    } else if (matchType == 2) {
                        linkClickHandler.getOnClickListener().onClickWebLink(matchText);
                    }
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps a span from growing over text inserted right at its edges.
            spannableString.setSpan(clickableSpan, match.start, match.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    /**
     * The scan order sets priority: web links, then e-mails, then phone numbers. A later match is
     * dropped when its start falls inside one already kept, except that an e-mail replaces any
     * web links that start inside it. With isWeb false no web links are scanned, so e-mails come
     * first.
     */
    private static ArrayList<LinkMatch> findMatches(String src, boolean isWeb) {
        ArrayList<LinkMatch> arrayList = new ArrayList<>();
        if (isWeb) {
            Matcher matcher = Patterns.WEB_URL.matcher(src);
            while (matcher.find()) {
                LinkMatch linkMatch = new LinkMatch();
                linkMatch.text = matcher.group();
                linkMatch.start = matcher.start();
                linkMatch.end = matcher.end();
                linkMatch.type = 2;
                arrayList.add(linkMatch);
            }
        }
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(src);
        while (matcher.find()) {
            LinkMatch linkMatch = new LinkMatch();
            linkMatch.text = matcher.group();
            linkMatch.start = matcher.start();
            linkMatch.end = matcher.end();
            linkMatch.type = 3;
            if (isPositionFree(arrayList, linkMatch.start)) {
                // Walking backwards keeps removals from shifting the indices still to be visited.
                for (int i = arrayList.size() - 1; i >= 0; i--) {
                    if (arrayList.get(i).start >= linkMatch.start && arrayList.get(i).start < linkMatch.end) {
                        arrayList.remove(i);
                    }
                }
                arrayList.add(linkMatch);
            }
        }
        // Matches eight or more consecutive digits or '+' anywhere, so "+12345678" matches 0..9.
        // Case folding has no effect on this character class.
        matcher = Pattern.compile("[+0-9]{8,}", Pattern.CASE_INSENSITIVE).matcher(src);
        while (matcher.find()) {
            LinkMatch linkMatch = new LinkMatch();
            linkMatch.text = matcher.group();
            linkMatch.start = matcher.start();
            linkMatch.end = matcher.end();
            linkMatch.type = 1;
            // Phone matches only need a free start and never remove earlier matches. Digits inside
            // an already kept link or e-mail are therefore dropped.
            if (isPositionFree(arrayList, linkMatch.start)) {
                arrayList.add(linkMatch);
            }
        }
        return arrayList;
    }

    /**
     * Returns false when start lies in the half-open range [start, end) of any kept match. Only
     * the start is checked, so a match that begins before another and runs into it still counts as
     * free.
     */
    private static boolean isPositionFree(ArrayList<LinkMatch> matches, int start) {
        for (LinkMatch match : matches) {
            if (start >= match.start && start < match.end) {
                return false;
            }
        }
        return true;
    }


    private static class LinkMatch {
        int start;
        int end;
        // 1 = phone number, 2 = web link, 3 = e-mail address
        int type;
        String text;
    }

    /**
     * Covers e-mails and phone numbers, plus web links when isWeb is true.
     */
    public static SpannableString getPhoneSpan(LinkClickHandler linkClickHandler, String src, boolean isWeb) {
        return buildSpannable(src, linkClickHandler, findMatches(src, isWeb));
    }
}
