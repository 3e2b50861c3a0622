/*
 * Turns one VAST ad XML string into an AdModel by walking it with a pull parser and filling fields
 * as matching start tags appear. Single-value tags copy the text node that follows them.
 * Click-through, media file, impression and tracking elements are read with retrieveFromUrl, which
 * takes the text of a nested URL child. Tracking URLs are grouped by event type in a map that is
 * set on the model at the end. An exception stops parsing, and the partly filled model is returned
 * rather than null.
 */
package com.lantazo.adSdk.other;

import com.lantazo.adSdk.model.AdModel;
import com.lantazo.adSdk.model.MediaFile;
import com.lantazo.adSdk.model.TRACKING_EVENTS_TYPE;
import com.lantazo.ring.ShareHelper;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VideoAdParser {

    /**
     * Uses the fully qualified class name as the log tag.
     */
    private static String TAG = VideoAdParser.class.getName();

    /**
     * Never returns null and never throws; callers must cope with missing fields when the XML is
     * malformed or incomplete.
     */
    public static AdModel parseVideoAd(String xmlData)  {

        AdModel adModel = new AdModel();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xmlData));

            int eventType = xpp.getEventType();
            MediaFile mediaFile;
            // Collected across the whole document and attached only after the loop, so a parse
            // error leaves the model's trackings unset.
            HashMap<TRACKING_EVENTS_TYPE,List<String>> trackings = new HashMap<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xpp.getName();
                    switch (tagName){
                        case AdConstants.XmlTag.AD_CAMPAIGN_ID:
                            eventType =  xpp.next();
                            if (eventType == XmlPullParser.TEXT) {
                                adModel.setCampaignId(xpp.getText());

                            }
                            break;

                        case AdConstants.XmlTag.AD_ORIENTATION:
                            eventType =  xpp.next();
                            if (eventType == XmlPullParser.TEXT) {
                                // A non-numeric orientation throws NumberFormatException, which
                                // ends parsing for every tag after this one.
                                adModel.setOrientation(Integer.parseInt(xpp.getText()));
                            }
                            break;

                        case AdConstants.XmlTag.AD_ID:
                            eventType =  xpp.next();
                            if (eventType == XmlPullParser.TEXT) {
                                adModel.setAdId(xpp.getText());
                            }
                            break;
                        case AdConstants.XmlTag.AD_CLICK_THROUGH:
                            adModel.setClickThroughUrl(retrieveFromUrl(xpp, AdConstants.XmlTag.AD_CLICK_THROUGH));
                            break;
                        case AdConstants.XmlTag.AD_MEDIA_FILE:
                            // The bitrate, height and width attributes must be present and
                            // numeric; a missing one makes Long.parseLong fail and stops the
                            // parse. Attributes are read before retrieveFromUrl moves the parser
                            // past the start tag.
                            mediaFile = new MediaFile();
                            mediaFile.setBitrate(BigInteger.valueOf(Long.parseLong(xpp.getAttributeValue(null, "bitrate"))));
                            mediaFile.setDelivery(xpp.getAttributeValue(null, "delivery"));
                            mediaFile.setHeight(BigInteger.valueOf(Long.parseLong(xpp.getAttributeValue(null, "height"))));
                            mediaFile.setWidth(BigInteger.valueOf(Long.parseLong(xpp.getAttributeValue(null, "width"))));
                            mediaFile.setType(xpp.getAttributeValue(null, "type"));
                            mediaFile.setValue(retrieveFromUrl(xpp, AdConstants.XmlTag.AD_MEDIA_FILE));
                            // Each media file tag replaces the model's list with a new one-element
                            // list, so only the last media file in the document is kept.
                            ArrayList<MediaFile> mediaFiles = new ArrayList<>();
                            mediaFiles.add(mediaFile);
                            adModel.setMediaFiles(mediaFiles);
                            break;
                        case AdConstants.XmlTag.AD_DURATION:
                            eventType =  xpp.next();
                            if (eventType == XmlPullParser.TEXT) {
                               adModel.setDuration(xpp.getText());
                            }
                            break;
                        case AdConstants.XmlTag.AD_IMPRESSION:
                            String url = retrieveFromUrl(xpp, AdConstants.XmlTag.AD_IMPRESSION);
                            // As with media files, only the last impression URL in the document is
                            // kept.
                            ArrayList<String> impressions = new ArrayList<>();
                            impressions.add(url);
                            adModel.setImpressions(impressions);
                            break;
                        case AdConstants.XmlTag.AD_CALLBACK_URL:
                            eventType =  xpp.next();
                            if (eventType == XmlPullParser.TEXT) {
                                adModel.setCallBackUrl(xpp.getText());
                            }
                            break;
                        case AdConstants.XmlTag.AD_TRACKING:
                            // The event type comes from the tag's first attribute and must exactly
                            // match a TRACKING_EVENTS_TYPE constant name, or valueOf throws and
                            // parsing stops. Two tracking tags naming the same constant give that
                            // key a two-URL list.
                            TRACKING_EVENTS_TYPE tracking_events_type = TRACKING_EVENTS_TYPE.valueOf(xpp.getAttributeValue(0));
                            String trackingUrl = retrieveFromUrl(xpp, AdConstants.XmlTag.AD_TRACKING);

                            if (trackings.containsKey(tracking_events_type)){
                                trackings.get(tracking_events_type).add(trackingUrl);

                            }else{
                                List<String> trackingUrls = new ArrayList<>();
                                trackingUrls.add(trackingUrl);
                                trackings.put(tracking_events_type,trackingUrls);
                            }
                            break;
                    }



                }
                // Advances past the current event; after a retrieveFromUrl call, this skips the
                // event that the helper stopped on.
                eventType = xpp.next();

            }
            adModel.setTrackings(trackings);

        } catch (Exception e) {
            ShareHelper.debugLog(TAG, "exception : " + e.getMessage());
        }

        return adModel;

    }


    /**
     * Scans forward until the end tag named tag and returns the first URL child's text, or an
     * empty string if there is none. Breaking out early leaves the parser just after that text,
     * still inside the element.
     */
    private static String retrieveFromUrl(XmlPullParser xpp, String tag) throws IOException, XmlPullParserException {
        String url = "";
        int eventType = xpp.next();

        while (!(eventType == XmlPullParser.END_TAG && xpp.getName().equals(tag))) {
            if(eventType == XmlPullParser.START_TAG && xpp.getName().equals(AdConstants.XmlTag.URL)){
                eventType = xpp.next();
                if(eventType== XmlPullParser.TEXT){
                    url = xpp.getText();
                    break;
                }
            }
            eventType = xpp.next();
        }
        return url;
    }


}
