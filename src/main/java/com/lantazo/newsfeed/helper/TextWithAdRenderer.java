/*
 * Fills a container with a description text view followed by an ad view. For messages over 300
 * words, the text after the paragraph holding the 150th word moves into a second text view below
 * the ad.
 */
package com.lantazo.newsfeed.helper;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.adSdk.mediation.MediationAdView;

import java.util.regex.Pattern;

public class TextWithAdRenderer extends FeedAdDisplay {


    @Override
    public void display(LinearLayout container, String message) {

        Context c = container.getContext();
        // Clears earlier children so a reused container keeps no views from a previous message.
        container.removeAllViewsInLayout();
        TextView firstView = createDescriptionView(c);
        MediationAdView adView = createAdView(c);
        container.addView(firstView);
        container.addView(adView);

        // Matches a blank line, meaning line breaks followed by one more, so paragraphs are
        // separated by at least two consecutive line breaks.
        String regex = "(?:\r?\n)+" +
                       "\r?\n";
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
        String[] paragraphs = pattern.split(message);
        String[] words = message.split("[\\W\\s]+");

        // Long texts are split after the paragraph holding the 150th word, with the ad between both parts
        if (words.length > 300) {
            int lastIndex = -1;
            for (int i = 0; i < 150; i++) {
                String string = words[i];
                // Each word is searched from just past the previous match, so lastIndex ends at
                // the offset of the 150th word.
                lastIndex = message.indexOf(string, ++lastIndex);
            }
            int index = 0;
            int end = 0;
            for (int i = 0; i < paragraphs.length; i++) {
                int start = message.indexOf(paragraphs[i], end);
                end = start + paragraphs[i].length();

                if (lastIndex >= start && lastIndex <= end) {
                    index = i + 1;
                    break;
                }
            }

            // end is where the paragraph holding that word ends, and index names the next
            // paragraph, which goes below the ad.
            firstView.setText(message.substring(0, end));
            if (index < paragraphs.length) {
                index = message.indexOf(paragraphs[index], end);
                TextView secondView = createDescriptionView(c);
                secondView.setText(message.substring(index));
                container.addView(secondView);
            }
        } else {
            firstView.setText(message);
        }
        adView.runAd();
    }
}
