/*
 * Lays out an article's text in a LinearLayout with one or two mediation ads placed between its
 * paragraphs. display clears the container, splits the article with splitArticle, and then
 * interleaves addText and addAd calls according to the paragraph count. Each ad is added hidden
 * and shown only after it loads.
 */
package com.lantazo.newsfeed.helper;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.mediation.MediationAdView;
import com.lantazo.adSdk.model.AdsException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticleDetailsAdDisplay extends FeedAdDisplay {

	@Override
	public void display(LinearLayout container, String article) {
		container.removeAllViewsInLayout();// remove previous views
		Logger.log("ArticleDetailsDisplayWithMultipleAds", "article details= " + article);
		List<String> paragraphs = splitArticle(article);
		int paragraphCount = paragraphs.size();

		// Fewer than three paragraphs keeps the article whole, with one ad after it. An empty
		// article splits into one empty string and also lands here.
		if (paragraphCount < 3) {
			// add whole article then add ad
			addText(container, article);
			addAd(container, 0);
		} else if (paragraphCount < 5) {
			// split article into paragraph and add after second paragraph
			for (int i = 0; i < paragraphCount; i++) {
				if (i == 2) {
					addAd(container, 0);
					addText(container, paragraphs.get(i));
				} else {
					addText(container, paragraphs.get(i));
				}
			}
		} else {
			// split article into paragraph. add ad after second and another ad within the middle of rest of the article
			int middlePoint = paragraphCount - (int) Math.floor((paragraphCount - 2) / 2);
			// middlePoint positions the second ad. For 5 paragraphs, (5-2)/2 is 1, so middlePoint
			// is 4 and the ads precede paragraphs 2 and 4. For 8 paragraphs it is 8-3 = 5. It
			// always exceeds 2 here, so the two ads never share an index.
			for (int i = 0; i < paragraphCount; i++) {
				if (i == 2 || i == middlePoint) {
					addAd(container, i == 2 ? 0 : 1);
				}
				addText(container, paragraphs.get(i));
			}
		}
	}

	private void addText(LinearLayout container, String content) {
		TextView textView = createDescriptionView(container.getContext());
		textView.setText(content);
		container.addView(textView);
	}

	private void addAd(LinearLayout container, int adIndex) {
		final MediationAdView adView = getAdView(container.getContext(), adIndex);
		// When getAdView gives no view for this index, that ad slot is skipped.
		if (adView == null) {
			return;
		}

		// The ad stays hidden until onAdLoaded reveals it, so a failed load leaves no empty space.
		// The listener is registered before runAd starts the ad.
		adView.setVisibility(View.GONE);
		adView.setAdEventListener(new AdEventListener() {
			@Override
			public void onAdLoaded() {
				if (adView.getVisibility() == View.GONE) {
					adView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAdFailedToLoad(AdsException exception) {

			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onLeavingApplication() {

			}
		});
		container.addView(adView);
		adView.runAd();
	}

	List<String> splitArticle(String article) {
		List<String> paragraphs = new ArrayList<>();

		// A split needs a run of CR/LF characters ending in a newline. "a\n\nb" and "a\r\nb" both
		// give two paragraphs, but a lone "\n" does not split.
		paragraphs = Arrays.asList(article.trim().split("[\r\n]+\n"));

		return paragraphs;
	}
}
