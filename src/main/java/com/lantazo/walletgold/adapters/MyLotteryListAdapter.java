/*
 * Shows the user's purchased lottery and event tickets as rows in a RecyclerView, each bound from
 * a Lottery item. Items are appended through setAddItems, and winner data arrives separately
 * through updateMyWinningTickets, which rebinds every row so draw results can appear under the
 * matching lottery. Each bind picks a row colour, which tints the draw-date badge and is passed to
 * the details screen when the row is tapped. Taps on the image or title go to the listener set
 * with setCallBackListener; the result button and the row open other activities directly.
 */
package com.lantazo.walletgold.adapters;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.utils.ColorPalette;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import app.ui.common.ImageLoader;
import com.lantazo.walletgold.MyLotteryDetailsActivity;
import com.lantazo.walletgold.PrizeDetailsActivity;
import com.lantazo.walletgold.listener.OnLotteryClickListener;
import com.lantazo.walletgold.model.Lottery;
import com.lantazo.walletgold.model.LotteryWinner;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyLotteryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "MyLotteryListAdapter";

    private Activity activity;
    private ArrayList<Lottery> items;
    /**
     * Winners keyed by string, shared by all rows; null until updateMyWinningTickets is first
     * called, and every row's winner text is rebuilt from it on each bind.
     */
    private HashMap<String, LotteryWinner> winningTicketMap;

    /**
     * Source of the per-row badge colour used in onBindViewHolder.
     */
    private ColorPalette colorPalette;

    /**
     * Receives taps on a row's image and title, together with the item and its adapter position.
     */
    private OnLotteryClickListener itemClickListener;

    public MyLotteryListAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        colorPalette = ColorPalette.defaultPalette;
    }

    @Override
    public int getItemCount() {
        ShareHelper.debugLog(TAG, "Size is " + items.size());
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Lottery item = items.get(position);


        LotteryHolder upcomingLotteryHolder = (LotteryHolder) viewHolder;
        ShareHelper.debugLog(TAG, "pro img " + item.getProfileImage());
        if (item.getProfileImage() != null && item.getProfileImage().length() > 0) {
            ImageLoader.loadRatioImage(item.getProfileImage(), upcomingLotteryHolder.lotteryPageImg);
        } else {
            upcomingLotteryHolder.lotteryPageImg.setImageResource(R.drawable.glide_default_placeholder);
        }
        upcomingLotteryHolder.title.setText(item.getName() + "");
        try {
            upcomingLotteryHolder.drawDate.setText(Html.fromHtml(item.getFormatedDrawDate() + ""));
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
        upcomingLotteryHolder.ticketNoText.setText(item.getMyLotteryTicketIds() + "");
        upcomingLotteryHolder.purchaseTime.setText("Last Purchased " + DateUtils.getProperShowableTime(item.getTicketPurchaseTime(), activity));
        try {
            upcomingLotteryHolder.drawDateView.setText(item.getLotteryUniqueID() + "");
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }

        // Starts from a palette colour; a status of 1 (ended or drawn) replaces it with gray
        // below, so finished draws look muted in the badge and on the details screen.
        int color = colorPalette.getRandomColorPrev();

        // 41 = event, 40 = lottery
        if (item.getEventType() == 41) {
            upcomingLotteryHolder.drawStatusMsg.setVisibility(View.VISIBLE);
            if (item.getDrawStatus() == 0) {
                upcomingLotteryHolder.drawStatusMsg.setText(R.string.event_status_upcoming);
            } else if (item.getDrawStatus() == 1) {
                upcomingLotteryHolder.drawStatusMsg.setText(R.string.event_status_ended);
                color = ContextCompat.getColor(activity, R.color.rng_gray_less);
            } else if (item.getDrawStatus() == 2) {
                upcomingLotteryHolder.drawStatusMsg.setText(R.string.event_status_ongoing);
            }
        } else if (item.getEventType() == 40) {
            upcomingLotteryHolder.drawStatusMsg.setVisibility(View.VISIBLE);
            if (item.getDrawStatus() == 0) {
                upcomingLotteryHolder.drawStatusMsg.setText(R.string.lottery_status_not_drawn);
            } else if (item.getDrawStatus() == 1) {
                upcomingLotteryHolder.drawStatusMsg.setText(R.string.lottery_status_drawn);
                color = ContextCompat.getColor(activity, R.color.rng_gray_less);
            }
        } else {
            upcomingLotteryHolder.drawStatusMsg.setVisibility(View.GONE);
        }


        // Only shape, gradient and plain colour backgrounds are tinted; any other drawable type
        // keeps its own colour.
        Drawable background = upcomingLotteryHolder.drawDate.getBackground();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(color);
        }

        // Winner tickets are listed only for lotteries (type 40); both views are hidden first so a
        // recycled row shows nothing unless a match is found below.
        if (item.getEventType() == 40) {
            upcomingLotteryHolder.resultTicket.setVisibility(View.GONE);
            upcomingLotteryHolder.winnerTicketNo.setVisibility(View.GONE);
            if (winningTicketMap != null) {
                try {
                    String str = "";
                    // The map holds winners for many lotteries, so every entry is scanned and kept
                    // only when its lottery ID equals this item's.
                    ArrayList<LotteryWinner> values = new ArrayList<LotteryWinner>(winningTicketMap.values());
                    if (values.size() > 0) {
                        for (int i = 0; i < values.size(); i++) {
                            LotteryWinner winnerLottery = values.get(i);
                            if (winnerLottery.getLotteryID() == item.getLotteryId()) {
                                // Each match adds one line of ticket ID, two spaces and the prize
                                // name in brackets; for example, winners 12 (Gold) and 15 (Silver)
                                // give "12  (Gold)\n15  (Silver)\n".
                                str = str + winnerLottery.getTicketID() + "  (" + winnerLottery.getPrizeName() + ")" + "\n";
                            }
                        }
                        // Trimming drops the trailing newline, and it leaves an empty string when
                        // nothing matched, which keeps the views hidden.
                        String winnerTicketStr = str.trim();
                        if (!TextUtils.isEmpty(winnerTicketStr)) {
                            upcomingLotteryHolder.winnerTicketNo.setText(winnerTicketStr);
                            upcomingLotteryHolder.winnerTicketNo.setVisibility(View.VISIBLE);
                            upcomingLotteryHolder.resultTicket.setVisibility(View.VISIBLE);
                        } else {

                            upcomingLotteryHolder.resultTicket.setVisibility(View.GONE);
                            upcomingLotteryHolder.winnerTicketNo.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            upcomingLotteryHolder.resultTicket.setVisibility(View.GONE);
            upcomingLotteryHolder.winnerTicketNo.setVisibility(View.GONE);
        }

        try {
            // With more than nine tickets the "more" label appears; for example, 10 tickets show
            // it and 9 do not. If the list can't be read, the label is hidden.
            if (item.getMyTicketItems().size() > 9) {
                upcomingLotteryHolder.ticketMore.setVisibility(View.VISIBLE);
            } else {
                upcomingLotteryHolder.ticketMore.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            upcomingLotteryHolder.ticketMore.setVisibility(View.GONE);
            ShareHelper.printStackTrace(TAG, ex);
        }

        // Image and title taps are delegated to the listener, while the row itself opens the
        // details screen directly.
        upcomingLotteryHolder.lotteryPageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(item,position);
            }
        });

        upcomingLotteryHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(item,position);
            }
        });

        upcomingLotteryHolder.viewResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the prize page for this item's page, lottery and event type.
                PrizeDetailsActivity.startPrizeDetailsActivity(activity, item.getPageId(), item.getLotteryId(), item.getEventType());
            }
        });

        // Copies the final badge colour into a final local so the anonymous listener below can
        // capture it, since color is reassigned above.
        final int ticketColor = color;

        upcomingLotteryHolder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts as an empty list so the details screen still gets a non-null list when no
                // winners have been loaded.
                ArrayList<LotteryWinner> values = new ArrayList<>();
                if (winningTicketMap != null) {
                    try {
                        // Passes all winners, not only this lottery's, so any filtering is left to
                        // the details screen.
                        values = new ArrayList<LotteryWinner>(winningTicketMap.values());
                    } catch (Exception ex) {
                        ShareHelper.printStackTrace(TAG, ex);
                    }
                }

                MyLotteryDetailsActivity.startMyLotteryDetailsActivity(activity, item, values, ticketColor);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout; attachToRoot is false because RecyclerView attaches the
        // view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_lottery_tickets, viewGroup, false);
        return new LotteryHolder(v);
    }

    /**
     * Caches the row's child views once per inflated row so binding does not repeat findViewById.
     */
    public class LotteryHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private TextView title, ticketNoText, drawDate, resultTicket, purchaseTime, drawDateView, winnerTicketNo, ticketMore,drawStatusMsg;
        private Button viewResultButton;
        private CircleImageView lotteryPageImg;
        private RelativeLayout ticketListLayout;

        public LotteryHolder(View v) {
            super(v);
            rowView = v;
            lotteryPageImg = (CircleImageView) rowView.findViewById(R.id.lotteryPageImg);
            title = (TextView) rowView.findViewById(R.id.txt_item_title);
            drawDate = (TextView) rowView.findViewById(R.id.draw_date);
            ticketNoText = (TextView) rowView.findViewById(R.id.ticket_no_txt);
            resultTicket = (TextView) rowView.findViewById(R.id.result_ticket);
            viewResultButton = (Button) rowView.findViewById(R.id.txt_view_result);
            purchaseTime = (TextView) rowView.findViewById(R.id.txt_purchase_time);
            drawDateView = (TextView) rowView.findViewById(R.id.draw_date_txt_view);
            winnerTicketNo = (TextView) rowView.findViewById(R.id.winner_ticket_no);
            ticketMore = (TextView) rowView.findViewById(R.id.ticket_more);
            // The "more" label and the winner views start hidden; onBindViewHolder shows them only
            // when the item's tickets or the winner map call for it.
            ticketMore.setVisibility(View.GONE);
            ticketListLayout = (RelativeLayout) rowView.findViewById(R.id.relative_ticket_list);
            drawStatusMsg = (TextView) rowView.findViewById(R.id.txt_draw_status_msg);

            resultTicket.setVisibility(View.GONE);
            winnerTicketNo.setVisibility(View.GONE);
        }
    }

    /**
     * Appends rows without rebinding existing ones; the count is read before addAll so the
     * inserted range starts at the old end, e.g. 5 rows plus 3 new ones notifies positions 5 to 7.
     */
    public void setAddItems(ArrayList<Lottery> addedItems) {
        int prevCount = getItemCount();
        items.addAll(addedItems);
        notifyItemRangeInserted(prevCount, addedItems.size());

    }

    public void setCallBackListener(OnLotteryClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Keeps the caller's map rather than a copy, and rebinds every row because any visible lottery
     * may gain or lose winner lines.
     */
    public void updateMyWinningTickets(HashMap<String, LotteryWinner> lotteryWinners) {
        this.winningTicketMap = lotteryWinners;
        notifyDataSetChanged();
    }
}
