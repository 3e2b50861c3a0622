/*
 * Feeds a RecyclerView with three kinds of event card, using each EventDto's event type as its
 * view type: 5 donation, 6 vote, 10 quiz. onCreateViewHolder picks the holder class from that
 * type, and onBindViewHolder casts to the same class, so the two switches must stay in step. All
 * three holders inflate one shared layout and look up the same child views. The vote and donation
 * holders load the cover image and set up clicks based on the request type: 1 open, 2 not yet
 * available, 3 owner's profile. The adapter keeps its own copy of the item list, which addItems
 * extends.
 */
package com.lantazo.newsfeed.event.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.DonationPageDTO;
import com.lantazo.live.services.model.RoomDTO;
import com.lantazo.live.ui.activity.DonationPageStreamListActivity;
import com.lantazo.newsfeed.SpecialEventActivity;
import com.lantazo.newsfeed.event.dto.EventDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy, made in the constructor. Later changes to the caller's list do not
     * reach the adapter; only addItems changes this list.
     */
    private ArrayList<EventDto> items;
    private Activity activity;

    public EventAdapter(ArrayList<EventDto> items, Activity activity) {
        // Copying the list throws NullPointerException if the argument is null.
        this.items = new ArrayList<>(items);
        this.activity = activity;
    }

    public void addItems(ArrayList<EventDto> newItems) {
        // The start position is the size before addAll. With 4 items and 3 new ones, the new rows
        // take positions 4 to 6 and are notified as (4, 3). An empty newItems notifies a range of
        // zero.
        int startPosition = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(startPosition, newItems.size());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The event type doubles as the view type. Only 5, 6 and 10 get a holder in
        // onCreateViewHolder.
        return items.get(position).getEventType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Switches on the same value getItemViewType returned, so each cast matches the holder
        // class created for that type. A type not listed here binds nothing.
        int viewType = items.get(position).getEventType();
        switch (viewType) {
            case 5: // donation page
                DonationViewHolder donationViewHolder = (DonationViewHolder) holder;
                EventDto eventDto = items.get(position);
                donationViewHolder.updateUI(activity, eventDto);
                break;
            case 6: // voting event
                VoteViewHolder voteViewHolder = (VoteViewHolder) holder;
                EventDto events = items.get(position);
                voteViewHolder.updateUI(activity, events);
                break;

            case 10: // quiz
                QuizViewHolder quizViewHolder = (QuizViewHolder) holder;
                final EventDto event = items.get(position);
                // Quiz cards get their cover image loaded here by the adapter, with the blue
                // schedule colour resource and no animation. Vote and donation holders load their
                // images inside updateUI.
                MediaHelper.setImageWithAnimWithBitmap(App.getContext(), quizViewHolder.bannerImage, event.getCoverImageWithPrefix(), R.color.ringID_schedule_color_blue, MediaHelper.AnimationType.NO_ANIM);
                quizViewHolder.updateUI(event);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Stays null for any view type other than 5, 6 or 10.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {

            case 5:
                // All three card kinds share this layout and differ only in what their holders set
                // on it.
                view = LayoutInflater.from(context).inflate(R.layout.donation_base_item_new, parent, false);
                viewHolder = new DonationViewHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(context).inflate(R.layout.donation_base_item_new, parent, false);
                viewHolder = new VoteViewHolder(view);
                break;
            case 10: {
                view = LayoutInflater.from(context).inflate(R.layout.donation_base_item_new, parent, false);
                viewHolder = new QuizViewHolder(view);
            }
        }
        return viewHolder;
    }

    private static class QuizViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView donorCountText;
        public TextView collectedText;
        public Button donateButton;
        public ImageView bannerImage;

        public QuizViewHolder(View view) {
            super(view);
            rootView = view;

            donateButton = view.findViewById(R.id.btn_donate_now);
            bannerImage = view.findViewById(R.id.donate_banner_img);
            donorCountText = view.findViewById(R.id.total_donor_txt);
            collectedText = view.findViewById(R.id.total_collected_txt);
        }

        public void updateUI(EventDto eventDto) {
            // Only the button label is set. Quiz cards get no click listeners or visibility
            // changes, so the button keeps the inflated layout's defaults. Holders are reused only
            // for the same view type, so nothing is carried over from the other card kinds.
            donateButton.setText("Quiz");
        }
    }

    private static class VoteViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView donorCountText;
        public TextView collectedText;
        public Button donateButton;
        public ImageView bannerImage;

        public VoteViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            donateButton = itemView.findViewById(R.id.btn_donate_now);
            bannerImage = itemView.findViewById(R.id.donate_banner_img);
            donorCountText = itemView.findViewById(R.id.total_donor_txt);
            collectedText = itemView.findViewById(R.id.total_collected_txt);
        }

        public void updateUI(final Activity activity, final EventDto eventDto) {
            donateButton.setText("Vote");
            // The room may be null. Click handlers check it before launching anything, so a
            // missing room makes taps do nothing.
            final RoomDTO roomDto = eventDto.getRoomDTO();

            // Logs the prefixed cover URL, which is the same value passed to the image loader on
            // the next line.
            ShareHelper.debugLog("Image url:", eventDto.getCoverImageWithPrefix());
            MediaHelper.setImageWithAnimWithBitmap(App.getContext(), bannerImage, eventDto.getCoverImageWithPrefix(), R.color.ringID_schedule_color_blue, MediaHelper.AnimationType.NO_ANIM);

            // The request type picks the click behaviour. 3 hides the button and the card opens
            // the room owner's profile. 2 hides the button and the card shows a toast. 1 shows the
            // button, which opens the special event screen. Any other value sets no listeners, so
            // a reused holder keeps the previous bind's listeners and button visibility.
            final int requestType = eventDto.getRequestType();

            switch (requestType) {
                case 3: { // open the owner's profile
                    donateButton.setVisibility(View.GONE);
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (roomDto != null) {
                                ProfileLauncher.startMainProfile(activity, roomDto.getUtId(), roomDto.getProfileType());
                            }
                        }
                    });
                    break;
                }
                case 2: { // not yet available
                    donateButton.setVisibility(View.GONE);
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(activity, "Get ready for events coming soon on ringID", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                }
                case 1: { // open the event
                    donateButton.setVisibility(View.VISIBLE);

                    donateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (roomDto != null) {
                                SpecialEventActivity.startSpecialEventActivity(activity, roomDto);
                            }
                        }
                    });
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forwards the card tap to the button's listener, so tapping anywhere
                            // on the card acts like pressing the button.
                            donateButton.performClick();
                        }
                    });
                    break;
                }
            }

        }
    }

    /**
     * Donation cards show the collected amount and contributor count from the event's donation
     * page, besides the image and click wiring the vote card also has.
     */
    private static class DonationViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView donorCountText;
        public TextView collectedText;
        public Button donateButton;
        public ImageView bannerImage;

        public DonationViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            donateButton = itemView.findViewById(R.id.btn_donate_now);
            bannerImage = itemView.findViewById(R.id.donate_banner_img);
            donorCountText = itemView.findViewById(R.id.total_donor_txt);
            collectedText = itemView.findViewById(R.id.total_collected_txt);
        }

        public void updateUI(final Activity activity, final EventDto eventDto) {
            final DonationPageDTO donationPage = eventDto.getDonationPageDTO();
            ShareHelper.debugLog("Image url:", eventDto.getCoverImageWithPrefix());
            MediaHelper.setImageWithAnimWithBitmap(App.getContext(), bannerImage, eventDto.getCoverImageWithPrefix(), R.color.ringID_schedule_color_blue, MediaHelper.AnimationType.NO_ANIM);


            // The amount line shows only when the amount is positive and the formatted text is not
            // empty. Both other outcomes hide it, so a reused holder never shows a stale amount.
            if (donationPage.getDonationAmount() > 0) {
                // Passes 2 as the digit count for formatting the donation amount.
                String percentage = AppUtils.nDigitFractionConversion(donationPage.getDonationAmount(), 2);
                if (TextUtils.isEmpty(percentage)) {
                    collectedText.setVisibility(View.GONE);
                } else {
                    collectedText.setVisibility(View.VISIBLE);
                    // The format string gets the formatted amount first and the currency second,
                    // and the result is parsed as HTML, so the resource string may contain markup.
                    collectedText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.donation_amount_msg), percentage, donationPage.getCurrency())));
                }
            } else {
                collectedText.setVisibility(View.GONE);
            }
            // A count of 0 hides the line. A positive count is converted to a string before it is
            // put into the HTML message.
            if (donationPage.getContributorCount() > 0) {
                donorCountText.setVisibility(View.VISIBLE);
                donorCountText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.contributor_count_msg), String.valueOf(donationPage.getContributorCount()))));
            } else {
                donorCountText.setVisibility(View.GONE);
            }


            int requestType = eventDto.getRequestType();

            // Uses the same request-type codes as the vote card. In case 1, though, the button and
            // the card go to different places. The button opens the page owner's profile, and the
            // card opens the donation page's stream list.
            switch (requestType) {
                case 3: { // open the owner's profile
                    donateButton.setVisibility(View.GONE);
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (donationPage != null) {

                                ProfileLauncher.startMainProfile(activity, donationPage.getUtId(), donationPage.getProfileType());
                            }

                        }
                    });
                    break;
                }
                case 2: { // not yet available
                    donateButton.setVisibility(View.GONE);
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(activity, "Get ready for events coming soon on ringID", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                }
                case 1: { // donate, or open the page's streams
                    donateButton.setVisibility(View.VISIBLE);

                    donateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (donationPage != null) {

                                ProfileLauncher.startMainProfile(activity, donationPage.getUtId(), donationPage.getProfileType());
                            }
                        }
                    });
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            DonationPageStreamListActivity.startDonationPageStreamListActivity(activity, donationPage);
                        }
                    });
                    break;
                }
            }

        }
    }

}
