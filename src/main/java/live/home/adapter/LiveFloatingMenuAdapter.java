/*
 * Shows a horizontal list of circular shortcut items for the live-streaming home screen, each
 * binding a label, a background, an image and a click action chosen by the item's numeric type.
 * The adapter holds the host Activity and the list of menu DTOs; onCreateViewHolder inflates one
 * layout for every row, and onBindViewHolder resets the shared views before handing the item to
 * FloatingMenuViewHolder.updateItem. changePeriodicImage is meant to be called repeatedly from
 * outside; it rebinds items with several images once their interval has passed. The two static
 * launchers open the streamers grid for the new and nearby items.
 */
package live.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;
import app.friends.UserHelper;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveFloatingMenuDto;
import com.lantazo.live.ui.activity.LiveNotificationActivity;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.ui.activity.LiveRoomListActivity;
import com.lantazo.live.ui.activity.LiveStreamersGridActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;

/**
 * Every row uses the same view type and holder class, so onBindViewHolder can cast without
 * checking.
 */
public class LiveFloatingMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Obtained once from the Activity in the constructor and reused for every row.
     */
    private LayoutInflater inflater;

    /**
     * Held by reference rather than copied, so changes made by the caller show up here only after
     * a notify call; getItemCount reads its size directly.
     */
    private ArrayList<LiveFloatingMenuDto> menuItems;
    /**
     * Used for resources, image loading and as the starting context for every screen launched on
     * click; the inner holder class reads it directly.
     */
    private Activity activity;

    public LiveFloatingMenuAdapter(Activity context, ArrayList<LiveFloatingMenuDto> menuItems) {
        this.activity = context;
        this.menuItems = menuItems;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void changePeriodicImage()
    {
        // Time is in whole seconds, so getInterval and getImageChangerUpdateTime are compared in
        // seconds as well.
        long currentTime = System.currentTimeMillis()/1000;
        for (int workoutFor = 0;workoutFor < menuItems.size();workoutFor++)
        {
            // Items that are null, have no image list or have only one image are skipped, since
            // they have nothing to rotate.
            if (menuItems.get(workoutFor) != null && menuItems.get(workoutFor).getImageList() != null && menuItems.get(workoutFor).getImageList().size() > 1)
            {
                // For example, at currentTime 1000 with a last update at 990 and an interval of
                // 10, timeDiff is 10, so the item is refreshed and its update time becomes 1000.
                // An item whose update time is still 0 has a very large timeDiff and is refreshed
                // on the first call.
                long timeDiff = currentTime - menuItems.get(workoutFor).getImageChangerUpdateTime();

                if (timeDiff >= menuItems.get(workoutFor).getInterval())
                {
                    // notifyItemChanged makes RecyclerView call onBindViewHolder for this position
                    // again, which redraws the item.
                    notifyItemChanged(workoutFor);
                    // Stamping the time after the refresh restarts the countdown, so an item with
                    // interval 10 refreshes at most once every 10 seconds.
                    menuItems.get(workoutFor).setImageChangerUpdateTime(currentTime);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FloatingMenuViewHolder viewHolder = (FloatingMenuViewHolder) holder;
        // A null entry still counts toward getItemCount, but its recycled row keeps whatever
        // content it last showed.
        final LiveFloatingMenuDto menuItem = menuItems.get(position);
        if (menuItem != null) {

            // Recycled holders may still show the icon from an earlier go-live row, so both
            // optional views are hidden first; updateItem turns the icon back on only for type 1.
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.liveText.setVisibility(View.GONE);
            // The border is reset to white on every bind, before the type-specific setup runs.
            viewHolder.profileImage.setBorderColor(activity.getResources().getColor(R.color.white));
            viewHolder.updateItem(menuItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.live_floating_menu_layout, parent, false);
        return new FloatingMenuViewHolder(view);
    }

    /**
     * Opens the nearby streamers grid only when AppUtils reports location permission; otherwise it
     * asks for permission and does not open anything on this call.
     */
    public static void startActivityForNearest(Activity activity) {

        if (AppUtils.checkLocationPermissions(activity)) {
            Intent intent = new Intent(activity, LiveStreamersGridActivity.class);
            intent.putExtra("LIVE_NEAREST_STREAMERS_MORE", "LIVE_NEAREST_STREAMERS_MORE");
            ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
        } else {
            // The integer is passed to AppUtils as the permission request code.
            AppUtils.requestPermissions(activity, 44);
        }

    }
    /**
     * Differs from startActivityForNearest only in the extra it puts and in skipping the
     * permission check.
     */
    public static void startActivityForNew(Activity activity) {
        Intent intent = new Intent(activity, LiveStreamersGridActivity.class);
        intent.putExtra("LIVE_NEW_STREAMERS_MORE", "LIVE_NEW_STREAMERS_MORE");
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }


    /**
     * It is a non-static inner class so its click listeners can use the adapter's activity field.
     */
    public class FloatingMenuViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profileImage;
        private ImageView icon;
        private TextView name;
        private TextView liveText;
        private RelativeLayout background;

        public FloatingMenuViewHolder(View itemView) {
            super(itemView);

            background = itemView.findViewById(R.id.circleImgParent);
            profileImage = itemView.findViewById(R.id.hodgePodgeProImage);
            icon = itemView.findViewById(R.id.hodgePodgeIcon);
            name = itemView.findViewById(R.id.txt_item_name);
            liveText = itemView.findViewById(R.id.img_live_txt);
        }

        /**
         * Each handled type sets the label, the circle background, the image and a fresh click
         * listener, which replaces any listener left on a recycled row. A type not listed here
         * changes none of these, so the row keeps what a previous bind set.
         */
        public void updateItem(final LiveFloatingMenuDto menuItem) {
            switch (menuItem.getType()) {
                case 1: // go live
                    name.setText(activity.getResources().getString(R.string.go_live_only));
                    background.setBackgroundResource(R.drawable.circle_shape_floating_menu);
                    icon.setVisibility(View.VISIBLE);

                    // The default page image loads only when a page exists. Otherwise profileImage
                    // shows the default cover image.
                    if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist())
                    {
                        Profile defaultPage = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
                        // A null image path is replaced with an empty string before ChatUtils
                        // joins it to the base URL.
                        String imageUrl = ChatUtils.getUrlWithBase(defaultPage.getImagePathWithOutPrefix() == null ? "" : defaultPage.getImagePathWithOutPrefix());

                        // default_cover_image is passed as the fallback drawable, so the row shows
                        // it until the page image loads.
                        MediaHelper.setImageWithAnim(activity, profileImage, imageUrl, R.drawable.default_cover_image, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);
                    }
                    else
                    {
                        profileImage.setImageResource(R.drawable.default_cover_image);
                    }

                    // The page image is only for display; tapping the row goes to the publisher
                    // screen whether or not a page exists.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The publisher screen opens only when LiveUtils.checkPermission
                            // returns true; otherwise the tap does nothing here.
                            if (LiveUtils.checkPermission(activity)){
                                LivePublisherActivity.startPublisherActivity(activity);
                            }
                        }
                    });
                    break;
                case 14: // celebrity

                    // The background is a raw resource ID, used as given; the top item uses the
                    // same ID.
                    background.setBackgroundResource(2131232274);

                    // A name sent with the item overrides the built-in string; an empty or null
                    // name falls back to the localized label. The categories, top, following, new
                    // live and nearby live cases follow the same rule.
                    if (TextUtils.isEmpty(menuItem.getName())){
                        name.setText(activity.getResources().getString(R.string.celebrity));
                    }
                    else {
                        name.setText(menuItem.getName());
                    }

                    // Unlike the go-live case, the item's own image URL is passed to ChatUtils
                    // without a null check.
                    String imageUrl = ChatUtils.getUrlWithBase(menuItem.getImageUrl());
                    MediaHelper.setImageWithAnim(activity, profileImage, imageUrl, R.drawable.default_cover_image, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CelebrityPageActivity.startCelebrityPageActivity(activity);
                        }
                    });

                    break;
                case 17: // categories

                    background.setBackgroundResource(R.drawable.circle_shape_floating_menu);

                    if (TextUtils.isEmpty(menuItem.getName())){
                        name.setText(activity.getResources().getString(R.string.categories));
                    }
                    else {
                        name.setText(menuItem.getName());
                    }

                    String imageUrl1 = ChatUtils.getUrlWithBase(menuItem.getImageUrl());
                    MediaHelper.setImageWithAnim(activity, profileImage, imageUrl1, R.drawable.default_cover_image, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiveRoomListActivity.startActivityForCategory(activity);
                        }
                    });
                    break;
                case 3: // top

                    background.setBackgroundResource(2131232274);

                    if (TextUtils.isEmpty(menuItem.getName())){
                        name.setText(activity.getResources().getString(R.string.top));
                    }
                    else {
                        name.setText(menuItem.getName());
                    }
                    String imageUrl2 = ChatUtils.getUrlWithBase(menuItem.getImageUrl());
                    MediaHelper.setImageWithAnim(activity, profileImage, imageUrl2, R.drawable.default_cover_image, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Goes to the same celebrity page as type 14, but also passes true and
                            // the tapped item, so that screen receives the item's data.
                            CelebrityPageActivity.startCelebrityPageActivity(activity, true, menuItem);
                        }
                    });
                    break;

                case 9: // following

                    background.setBackgroundResource(R.drawable.circle_shape_floating_menu);

                    if (TextUtils.isEmpty(menuItem.getName())){
                        name.setText(activity.getResources().getString(R.string.follow));
                    }
                    else {
                        name.setText(menuItem.getName());
                    }
                    String imageUrl3 = ChatUtils.getUrlWithBase(menuItem.getImageUrl());
                    MediaHelper.setImageWithAnim(activity, profileImage, imageUrl3, R.drawable.default_cover_image, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the notification screen with the same right-to-left transition
                            // that the grid launchers use.
                            ActivityHelper.startAnim(activity, new Intent(activity, LiveNotificationActivity.class), 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                        }
                    });
                    break;

                case 10: // new live

                    background.setBackgroundResource(R.drawable.circle_shape_floating_menu);

                    if (TextUtils.isEmpty(menuItem.getName())){
                        name.setText(activity.getResources().getString(R.string.new_live));
                    }
                    else {
                        name.setText(menuItem.getName());
                    }
                    String imageUrl4 = ChatUtils.getUrlWithBase(menuItem.getImageUrl());
                    MediaHelper.setImageWithAnim(activity, profileImage, imageUrl4, R.drawable.default_cover_image, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calls the adapter's static launcher, which opens the grid right away
                            // with no permission check.
                            startActivityForNew(activity);
                        }
                    });
                    break;

                case 11: // nearby live

                    background.setBackgroundResource(R.drawable.circle_shape_floating_menu);

                    if (TextUtils.isEmpty(menuItem.getName())){
                        name.setText(activity.getResources().getString(R.string.nearby_live));
                    }
                    else {
                        name.setText(menuItem.getName());
                    }
                    String imageUrl5 = ChatUtils.getUrlWithBase(menuItem.getImageUrl());
                    MediaHelper.setImageWithAnim(activity, profileImage, imageUrl5, R.drawable.default_cover_image, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping may show the location permission request instead of opening
                            // the grid, as decided in startActivityForNearest.
                            startActivityForNearest(activity);
                        }
                    });
                    break;

            }
        }
    }
}
