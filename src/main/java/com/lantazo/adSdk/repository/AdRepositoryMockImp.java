/*
 * Supplies a hard-coded test ad with no network call. startAdFetching wraps the HTML from
 * getAdContent in one AdInfo sized 400 wide by 600 high and returns it in a single-element list.
 * The class does not extend AdRepository, so it cannot be used where an AdRepository is expected.
 */
package com.lantazo.adSdk.repository;

import com.lantazo.adSdk.model.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class AdRepositoryMockImp{
    /**
     * Builds a new list on each call, so callers may change it without affecting later calls.
     */
    public List<AdInfo> startAdFetching() {
        AdInfo adInfo = new AdInfo();
        adInfo.setContent(getAdContent());
        adInfo.setHeight(600);
        adInfo.setWidth(400);
        List<AdInfo> adInfoList = new ArrayList<>();
        adInfoList.add(adInfo);
        return adInfoList;
    }

    public String getAdContent() {
        // The page loads mraid.js in its head and relies on the mraid object that script defines.
        // The close image calls closeView, which runs mraid.close, and each click target calls
        // openUrl, which runs mraid.open with its click URL. The close image's onload also fires a
        // 'default' state-change event through mraid.util. A hidden zero-size image in the body is
        // fetched when the page renders.
        return "<html>" +
                "<head> <script src=\"http://ads.sample.example/v2/www/delivery/mraid.js\"></script>" +
                "</head>" +
                "<body>" +
                "<div id='ad-container' align='center' style='text-align:center; width: 100%; max-width: 414px; height:auto; position: relative; margin: 0 auto'>" +
                "<div id='close-button' style='position: absolute; top: 2px; right: 2px;'> <a onclick=\"closeView()\" target='_blank'><img src='http://ads.sample.example/v1/www/images/close_button.png' width='30px' height='30px' alt='' style='border: 0px; border-radius: 15px;' onload=\"mraidStateShouldChange()\"></a></div>" +
                "<a onclick=\"openUrl('http://ads.sample.example/v2/www/delivery/ck.php?oaparams=2__bannerid=91__zoneid=7__cb=f8c2d7f6eb__oadest=http%3A%2F%2Fsample.example')\" target='_blank'>" +
                "<a onclick=\"openUrl('http://ads.sample.example/v2/www/delivery/ck.php?oaparams=2__bannerid=91__zoneid=7__cb=f8c2d7f6eb__oadest=http%3A%2F%2Fsample.example')\" target='_blank'><img src='http://images.sample.example/cloud/advertise-402/1/8152011517726535505_822001511186680897_Box_Animation_Video_Ad.png' width='100%' max-width='414px' alt='' title='' border='0' /></a></br><img src='http://images.sample.example/cloud/advertise-402/1/4172901517726537386_Icon-60%402x.png' width='60' height='60' style='border-radius: 50%; position: relative;bottom:30px; border: 5px solid white;' />" +
                "<p style='color: #121010; align-content: center; font-size: x-large;'> Sample Messenger </p>" +
                "<p style='color: #6F6F6F; align-content: center;font-size: large;'> Fast and secure app to connect with friends and family. </p></br><a onclick=\"openUrl('http://ads.sample.example/v2/www/delivery/ck.php?oaparams=2__bannerid=91__zoneid=7__cb=f8c2d7f6eb__oadest=http%3A%2F%2Fsample.example')\" target='_blank'><input type='button' value='Install Now' style='width: 200px; height: 60px; background-color: black; color: white;font-size: large; border-radius: 5px; border: 0px;'></input> </a><div id='beacon_f8c2d7f6eb' style='position: absolute; left: 0px; top: 0px; visibility: hidden;'><img src='http://ads.sample.example/v2/www/delivery/lg.php?bannerid=91&amp;campaignid=36&amp;zoneid=7&amp;cb=f8c2d7f6eb' width='0' height='0' alt='' style='width: 0px; height: 0px;' /></div></a></div>" +
                "</body>" +
                "<script>" +
                " function mraidStateShouldChange(){  mraid.util.stateChangeEvent('default'); }" +
                " function openUrl(url){" +
                " mraid.open(url);" +
                " }" +
                " function closeView() { mraid.close();}" +
                "</script>" +
                "</html>";
    }
}
