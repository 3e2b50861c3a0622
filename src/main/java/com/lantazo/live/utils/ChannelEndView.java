/*
 * Shows the end-of-broadcast card for one channel. The card has the publisher picture, a dimmed
 * cover, the title, viewer and follower counts with singular or plural labels, a follow button and
 * a back button. The constructor subscribes to packet actions 2022 and 2023, asks for fresh
 * channel details, binds the views, picks image URLs and fills everything in. Incoming packets
 * update the shared channel and following fields, then post updateViews to the UI thread. A follow
 * click only sends a request, and the button changes once the 2022 result comes back; destroy()
 * must be called to drop the packet subscription.
 */
package com.lantazo.live.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.gift.ClickListener;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.widgets.CircleImageView;
import com.bumptech.glide.Priority;

import org.json.JSONObject;

public class ChannelEndView implements PacketListener, View.OnClickListener {

    private View rootView;
    private Activity activity;

    private ImageView publisherBgImage;
    private CircleImageView publisherImage;

    private TextView publisherName;
    private TextView followerCountText;
    private TextView viewerCountText;
    private TextView followerLabel;
    private TextView viewerLabel;


    private Button followButton;
    private Button backButton;
    /**
     * Starts empty so updateViews shows a fixed image when no URL is found. resolveImageUrls only
     * overwrites it with a non-empty value, so a URL found earlier survives a refreshed channel
     * that has none.
     */
    private String profileImageUrl = "";
    /**
     * Stays null until a non-empty cover URL is seen, and like profileImageUrl it is never cleared
     * afterwards.
     */
    private String coverImageUrl;
    private ChannelDTO channel;
    private ClickListener backClickListener;
    /**
     * Drives the follow button's text and background. It is set once in the constructor from the
     * subscription time and afterwards only by 2022 results; replacing the channel on a 2023 reply
     * does not recompute it.
     */
    private boolean following;

    // subscribe result and channel details actions
    private int[] receiveActions = {2022, 2023};



    public ChannelEndView(Activity activity, View rootView, ChannelDTO channel, ClickListener backClickListener){
        this.activity = activity;
        this.rootView = rootView;
        this.channel = channel;
        this.backClickListener = backClickListener;
        // Registering before the details request is sent means a listener is already in place when
        // the 2023 reply arrives. The same array instance is later passed to
        // removeActionReceiveListener in destroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(receiveActions,this);

        ChannelRequests.getChannelDetails(channel.getChannelId());

        // Views must be bound before updateViews runs, since it writes to every one of them.
        bindViews();
        resolveImageUrls();

        // Any positive subscription time counts as following; 0 or a negative value means not
        // following.
        if(channel!=null&&channel.getSubscriptionTime()>0)
            following = true;
        else
            following = false;

        updateViews();
    }

    /**
     * Picks the round profile image by priority: prefixed profile URL, then audio thumbnail, then
     * cover URL, skipping null or empty values. The cover URL, when present, also becomes the
     * background image. Example: a channel with only a cover URL ends with both fields set to that
     * cover URL.
     */
    private void resolveImageUrls() {
        if (channel != null) {
            if (channel.getProfileImageUrlWithPrefix() != null && channel.getProfileImageUrlWithPrefix().length() > 0) {
                profileImageUrl = channel.getProfileImageUrlWithPrefix();
            } else if (channel.getAudioChannelThumbImgUrl() != null && channel.getAudioChannelThumbImgUrl().length() > 0) {
                profileImageUrl = channel.getAudioChannelThumbImgUrl();
            } else if (channel.getCoverImageUrlWithPrefix() != null && channel.getCoverImageUrlWithPrefix().length() > 0) {
                profileImageUrl = channel.getCoverImageUrlWithPrefix();
            }
            if (channel.getCoverImageUrlWithPrefix() != null && channel.getCoverImageUrlWithPrefix().length() > 0) {
                coverImageUrl = channel.getCoverImageUrlWithPrefix();
                if (profileImageUrl==null||profileImageUrl.length()<=0) {
                    profileImageUrl = channel.getCoverImageUrlWithPrefix();
                }
            }
        }
        ShareHelper.debugLog("ChannelEndView", "profileImgUrl "+profileImageUrl+" coverImage:"+coverImageUrl);
    }

    private void bindViews(){
        publisherBgImage = rootView.findViewById(R.id.live_end_publisher_img_bg);
        publisherImage = rootView.findViewById(R.id.live_end_publisher_img);
        publisherName = rootView.findViewById(R.id.live_end_publisher_name);
        followerCountText = rootView.findViewById(R.id.live_end_total_follower);
        followerLabel = rootView.findViewById(R.id.live_end_follower_text);
        viewerCountText = rootView.findViewById(R.id.live_end_total_viewer);
        viewerLabel = rootView.findViewById(R.id.live_end_viewer_text);
        followButton = rootView.findViewById(R.id.follow_publisher);
        followButton.setOnClickListener(this);
        backButton = rootView.findViewById(R.id.back_to_home);
        backButton.setOnClickListener(this);
    }

    /**
     * Rebuilds every view from the current channel, URLs and following flag, so it can be called
     * repeatedly. It touches views, which is why the packet handlers post it with runOnUiThread.
     */
    private void updateViews(){

        if (profileImageUrl != null && profileImageUrl.length() > 0) {
            ImageLoader.loadCircleThumpImage(profileImageUrl, publisherImage, Priority.NORMAL);
        }
        else {
            // Without a URL the picture falls back to a fixed image resource; the background does
            // the same below.
            publisherImage.setImageResource(2131232486);
        }
        if(coverImageUrl != null && coverImageUrl.length() > 0){
            ImageLoader.loadNormalWay(coverImageUrl, publisherBgImage, Priority.NORMAL);
        }
        else {
            publisherBgImage.setImageResource(2131232486);
        }

        publisherName.setText(channel.getChannelTitle() == null ? "" : channel.getChannelTitle());
        viewerCountText.setText(""+ NumberFormatter.getTotalCount(channel.getTotalViewerCount()));
        // Uses the singular label for counts of 0 or 1 and the plural from 2 up; the follower
        // label below follows the same rule.
        if(channel.getTotalViewerCount() <= 1){
            viewerLabel.setText(activity.getResources().getString(R.string.live_viewer_text));
        }
        else {
            viewerLabel.setText(activity.getResources().getString(R.string.live_viewers_text));
        }

        followerCountText.setText(""+NumberFormatter.getTotalCount(channel.getSubscriberCount()));
        ShareHelper.debugLog("ChannelEndView", "isFollowing "+following);
        if(channel.getSubscriberCount() <= 1){
            followerLabel.setText(activity.getResources().getString(R.string.live_follower_text));
        }
        else {
            followerLabel.setText(activity.getResources().getString(R.string.live_followers_text));
        }


        if(following){
            followButton.setBackgroundResource(R.drawable.round_button_green);
            followButton.setText(activity.getResources().getString(R.string.following));
        }
        else {
            followButton.setText("+"+activity.getResources().getString(R.string.follow));
            followButton.setBackgroundResource(R.drawable.coin_buy_btn_bg );
        }

        // The background is set to 70% opacity on every update.
        publisherBgImage.setAlpha(0.7f);

    }

    /**
     * Undoes the constructor's registration so this view stops being registered with the packet
     * processor.
     */
    public void destroy(){
        PacketQueueProcessor.getInstance().removeActionReceiveListener(receiveActions,this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Any parse error, such as a missing key read with getJSONObject or getBoolean, lands in
        // the catch below and is only logged.
        try{
            final JSONObject jRcvdObj = packet.getJsonObject();

            switch (packet.getAction()){
                case 2023:{ // channel details
                    // A failed reply is ignored. A successful one replaces the channel only when
                    // its chnlId matches the current id exactly, yet the views are refreshed
                    // either way.
                    if(jRcvdObj.optBoolean(ApiKeys.success)){
                        JSONObject channelObject = jRcvdObj.getJSONObject("cdto");
                        String chId = channelObject.optString("chnlId");
                        if(channel.getChannelId().equals(chId)){
                            channel = ChannelParser.getSingleChannelDTO(channelObject);
                        }
                        // Image URLs are resolved again before redrawing because the new channel
                        // may carry different ones.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.debugLog("ChannelEndView", "Onreceive subsTime "+channel.getSubscriptionTime());
                                resolveImageUrls();
                                updateViews();
                            }
                        });



                    }
                    break;
                }
                case 2022:{ // follow / unfollow result
                    // Needs success to be true and a chnlId key to be present. The id comparison
                    // below ignores case, unlike the 2023 branch.
                    if(jRcvdObj.getBoolean(ApiKeys.success) && jRcvdObj.has("chnlId")){
                        String channelId = jRcvdObj.optString("chnlId");
                        int sVal = jRcvdObj.optInt("subVal");
                        ShareHelper.errorLog("ChannelEndView", "SUBSCRIBE value "+sVal);
                        if(channel != null && channel.getChannelId().equalsIgnoreCase(channelId)){

                            // subVal 2 means unfollowed and 1 means followed; any other value
                            // leaves following unchanged, but the views are still redrawn.
                            if(sVal == 2){
                                following = false;
                            }
                            else if(sVal == 1){
                                following = true;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateViews();
                                }
                            });
                        }
                    }
                    break;
                }
            }

        }catch (Exception e){
            ShareHelper.errorLog("ChannelEndView","onReceivedMessage "+e.toString());
        }
    }

    /**
     * This view uses no local data.
     */
    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Leaving the screen is left entirely to the supplied listener; with none, the back
            // button does nothing.
            case R.id.back_to_home:{
                if(backClickListener!=null){
                    backClickListener.onClick();
                }
                break;
            }
            case R.id.follow_publisher:{
                // Sends 2 to unfollow when following and 1 to follow otherwise, without touching
                // following itself. The button only flips when the matching 2022 result arrives.
                if(following){
                    ChannelRequests.sendChannelFollowUnFollow(channel.getChannelId(), 2);
                }else{
                    ChannelRequests.sendChannelFollowUnFollow(channel.getChannelId(), 1);
                }
                break;
            }
        }


    }
}
