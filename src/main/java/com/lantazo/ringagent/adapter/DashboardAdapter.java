/*
 * Backs a grid-style RecyclerView for an agent dashboard: a full-width header with balances, agent
 * status and three groups of order counts, then one grid cell per benefit item, then a full-width
 * footer holding a QR card. The constructor installs a span lookup on the caller's
 * GridLayoutManager, so that manager must be the one attached to the RecyclerView. Callers push
 * data through the setters, each of which swaps the held object and calls notifyDataSetChanged so
 * the header rebinds. Clicks in all three row kinds are forwarded to the AgentClickListener
 * supplied through setClickListenter.
 */
package com.lantazo.ringagent.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.listeners.AgentClickListener;
import com.lantazo.ringagent.model.AgentBalanceDTO;
import com.lantazo.ringagent.model.AgentBalanceDetailDTO;
import com.lantazo.ringagent.model.AgentBenefitsDTO;
import com.lantazo.ringagent.model.AgentStatus;
import com.lantazo.ringagent.model.AgentVote;
import com.lantazo.ringagent.model.OrderCount;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.utils.AmountFormatter;
import com.lantazo.utils.ServerUrls;
import app.ui.common.ImageLoader;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<AgentBenefitsDTO> benefitItems;
    /**
     * Header data fields start as empty objects so the header can be bound before any server data
     * arrives; the setters replace them whole.
     */
    private AgentStatus agentStatus = new AgentStatus();
    private AgentVote voteInfo = new AgentVote();
    private AgentBalanceDTO balanceInfo = new AgentBalanceDTO();
    private OrderCount orderCount = new OrderCount();
    private OrderCount serviceOrderCount = new OrderCount();
    /**
     * Read at click time rather than captured at construction, so a listener set after the views
     * exist still receives clicks; header clicks are dropped while it is null.
     */
    private AgentClickListener listener;

    /**
     * getItemCount reads benefitItems.size(), so the list given here and to setBenefitListData
     * must be non-null; an empty list is fine and yields only header and footer.
     */
    public DashboardAdapter(Activity context, List<AgentBenefitsDTO> benefitItems, final GridLayoutManager gridLayoutManager, final int spanCount) {
        this.activity = context;
        this.benefitItems = benefitItems;

        // Header (type 0) and footer (type 2) fill a whole row; each benefit takes one cell, so
        // with spanCount 3 benefits sit three to a row between them.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int viewType = getItemViewType(position);
                switch (viewType) {
                    case 0:
                    case 2:
                        return spanCount;
                    default:
                        return 1;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Two extra positions for header and footer around the benefits; with 3 benefits the count
        // is 5: header at 0, benefits at 1 to 3, footer at 4.
        return benefitItems.size() + 2;
    }

    // 0: dashboard header, 1: benefit item, 2: footer
    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so the header always wins; with no benefits the count is 2
        // and position 1 satisfies the footer test because 1 + 1 equals 2.
        if (position == 0)
            return 0;
        else if ((position + 1) == getItemCount())
            return 2;
        else
            return 1;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The header reads all five data objects from the adapter fields on each bind, which is
        // why every setter triggers a full rebind.
        if (position == 0 && holder instanceof HeaderViewHolder) {

            ((HeaderViewHolder) holder).bind(agentStatus, voteInfo, balanceInfo, orderCount, serviceOrderCount);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).qrCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onQRCodeBtnClick();
                }
            });
        } else if (holder instanceof BenefitViewHolder) {
            try {
                // Benefit rows are offset by one for the header, so position 1 maps to index 0 of
                // benefitItems.
                final AgentBenefitsDTO model = benefitItems.get(position - 1);
                BenefitViewHolder viewHolder = (BenefitViewHolder) holder;
                // An empty or null title falls back to the description, so a benefit with no title
                // still shows text.
                if (!TextUtils.isEmpty(model.getTitle())) {
                    viewHolder.benefitTitle.setText(model.getTitle());
                } else {
                    viewHolder.benefitTitle.setText(model.getDescription());
                }
                // The image path is relative and gets the image server base URL prepended; nothing
                // is loaded when the path is empty.
                if (!TextUtils.isEmpty(model.getImageUrl())) {
                    ImageLoader.loadRatioImage(ServerUrls.getImageServerBaseUrl() + model.getImageUrl(), viewHolder.benefitImage);
                }
                viewHolder.benefitContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onBenefitsClick(model);
                    }
                });
            } catch (Exception ex) {

            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType only ever comes from getItemViewType, which returns 0, 1 or 2, so each real
        // call matches one of the cases below.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.dash_board_header_layout, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;

            case 1:
                view = inflater.inflate(R.layout.agent_benefits_layout, parent, false);
                viewHolder = new BenefitViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.agent_dashboard_footer, parent, false);
                viewHolder = new FooterViewHolder(view);
                break;

            // Leaves viewHolder null; none of the three types above reaches this branch.
            default:
                break;
        }

        return viewHolder;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes the caller makes to
     * that list show up after the next notify.
     */
    public void setBenefitListData(List<AgentBenefitsDTO> benefitsDTOS) {
        this.benefitItems = benefitsDTOS;

        notifyDataSetChanged();
    }

    /**
     * Like the other data setters, a full notifyDataSetChanged rebinds the header with the new
     * value.
     */
    public void setStatusDTO(AgentStatus statusDTO) {
        this.agentStatus = statusDTO;
        notifyDataSetChanged();
    }

    public void setVoteDTO(AgentVote voteDTO) {
        this.voteInfo = voteDTO;
        notifyDataSetChanged();
    }

    public void setBlanceDTO(AgentBalanceDTO balanceDTO) {
        this.balanceInfo = balanceDTO;
        notifyDataSetChanged();
    }

    /**
     * Setting the listener triggers no rebind; header click handlers look up this field when
     * tapped, so the change takes effect immediately.
     */
    public void setClickListenter(AgentClickListener clickListener) {
        this.listener = clickListener;
    }

    public void setOrderCountDTO(OrderCount orderCount) {
        this.orderCount = orderCount;
        notifyDataSetChanged();
    }

    public void setServiceOrderCountDTO(OrderCount orderCount) {
        this.serviceOrderCount = orderCount;
        notifyDataSetChanged();
    }

    // coin type 1: coin, 2: gold coin, 5: cash (security) balance
    public void updateBalance(AgentBalanceDetailDTO balanceDetailDTO) {
        // Unlike setBlanceDTO this changes the currently held balance object in place, so only the
        // field for the matching coin type changes and the other balances are kept.
        try {
            if (balanceDetailDTO.getCoinType() == 1) {
                // Coin balances are stored after a cast to long; gold and cash totals are passed
                // through unchanged.
                this.balanceInfo.setCoinBalance((long) balanceDetailDTO.getTotalBalance());
            } else if (balanceDetailDTO.getCoinType() == 2) {
                this.balanceInfo.setGoldCoinBalance(balanceDetailDTO.getTotalBalance());
            } else if (balanceDetailDTO.getCoinType() == 5) {
                this.balanceInfo.setSecurityBalance(balanceDetailDTO.getTotalBalance());
            }
            // Also reached when the coin type matches none of 1, 2 or 5, in which case the rebind
            // shows unchanged values.
            notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    /**
     * Holds one benefit cell's image, title and the clickable container that reports the bound
     * benefit model.
     */
    class BenefitViewHolder extends RecyclerView.ViewHolder {

        public ImageView benefitImage;
        public LinearLayout benefitContainer;
        public TextView benefitTitle;

        public final View rootView;

        BenefitViewHolder(View itemview) {
            super(itemview);
            this.rootView = itemview;
            benefitImage = (ImageView) itemview.findViewById(R.id.img_view_benefits);

            benefitContainer = (LinearLayout) rootView.findViewById(R.id.linear_benefits_container);
            benefitTitle = (TextView) rootView.findViewById(R.id.txt_view_benefits);
        }
    }


    /**
     * Holds all header views; the constructor wires click handlers once, and bind refreshes text,
     * colours and visibility from the adapter's current data.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryName;
        ImageView categoryImage;
        private LinearLayout statusBackground;
        private TextView coinBalanceText;
        private TextView goldCoinBalanceText;
        private TextView cashBalanceText;
        private Button statusButton;
        private LinearLayout cashBalanceLayout;
        private LinearLayout coinLayout;
        private LinearLayout goldCoinLayout;

        private Button detailsButton;
        private TextView totalOrderText;
        private TextView paymentCompletedText;
        private TextView canceledOrderText;

        private Button serviceDetailsButton;
        private TextView serviceTotalOrderText;
        private TextView servicePaymentCompletedText;
        private TextView serviceCanceledOrderText;

        private Button cashoutDetailsButton;
        private TextView cashoutTotalOrderText;
        private TextView cashoutPaymentCompletedText;
        private TextView cashoutCanceledOrderText;
        private TextView cashoutProcessingText;

        private ConstraintLayout pendingLayout;
        private ConstraintLayout completeLayout;
        private ConstraintLayout canceledLayout;

        private ImageView statusArrow;

        private ConstraintLayout servicePendingLayout;
        private ConstraintLayout serviceCompleteLayout;
        private ConstraintLayout serviceCanceledLayout;

        private ConstraintLayout cashoutPendingLayout;
        private ConstraintLayout cashoutCompleteLayout;
        private ConstraintLayout cashoutCanceledLayout;
        private LinearLayout cashoutProcessingLayout;


        public final View rootView;

        HeaderViewHolder(View itemview) {
            super(itemview);
            this.rootView = itemview;
            categoryName = (TextView) rootView.findViewById(R.id.agent_cat_name);
            categoryImage = rootView.findViewById(R.id.agent_cat_image);
            statusBackground = (LinearLayout) rootView.findViewById(R.id.linear_status_bg);
            goldCoinBalanceText = (TextView) rootView.findViewById(R.id.txt_gold_coin_balance);
            cashBalanceText = (TextView) rootView.findViewById(R.id.txt_cash_balance);

            coinBalanceText = (TextView) rootView.findViewById(R.id.txt_coin_balance);
            statusButton = (Button) rootView.findViewById(R.id.btn_status);
            cashBalanceLayout = (LinearLayout) rootView.findViewById(R.id.linear_cash_balance);
            coinLayout = (LinearLayout) rootView.findViewById(R.id.linear_coin);
            goldCoinLayout = (LinearLayout) rootView.findViewById(R.id.linear_goldcoin);

            detailsButton = (Button) rootView.findViewById(R.id.btn_details);
            totalOrderText = (TextView) rootView.findViewById(R.id.txt_total_order);
            paymentCompletedText = (TextView) rootView.findViewById(R.id.txt_payment_completed);
            canceledOrderText = (TextView) rootView.findViewById(R.id.txt_canceled_order);

            serviceDetailsButton = (Button) rootView.findViewById(R.id.btn_details_service);
            serviceTotalOrderText = (TextView) rootView.findViewById(R.id.txt_total_order_service);
            servicePaymentCompletedText = (TextView) rootView.findViewById(R.id.txt_payment_completed_service);
            serviceCanceledOrderText = (TextView) rootView.findViewById(R.id.txt_canceled_order_service);

            cashoutDetailsButton = (Button) rootView.findViewById(R.id.btn_details_cashout);
            cashoutTotalOrderText = (TextView) rootView.findViewById(R.id.txt_total_order_cashout);
            cashoutPaymentCompletedText = (TextView) rootView.findViewById(R.id.txt_payment_completed_cashout);
            cashoutCanceledOrderText = (TextView) rootView.findViewById(R.id.txt_canceled_order_cashout);
            cashoutProcessingText = (TextView) rootView.findViewById(R.id.txt_processing_cashout);

            statusArrow = rootView.findViewById(R.id.status_image_arrow);
            // Hidden until bind decides between the arrow and the category image based on agent
            // status.
            statusArrow.setVisibility(View.GONE);

            // The three balance areas each report their own callback with no arguments; the
            // listener picks which balance screen to open.
            cashBalanceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCashBalanceClick();
                    }
                }
            });

            coinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCoinClick();
                    }
                }
            });

            goldCoinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onGoldCoinClick();
                    }
                }
            });

            // The order details button opens the same page as the pending tile (argument 0); the
            // tiles below pass 1 for completed and 2 for canceled.
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOrderDetailsClick(0);
                    }
                }
            });

            serviceDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onServiceOrderDetailsClick(0);
                    }
                }
            });

            cashoutDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCashoutOrderDetailsClick(0);
                    }
                }
            });

            // Order tiles: pending, completed and canceled map to 0, 1 and 2 in
            // onOrderDetailsClick.
            pendingLayout = (ConstraintLayout) rootView.findViewById(R.id.pending_layout);
            completeLayout = (ConstraintLayout) rootView.findViewById(R.id.complete_layout);
            canceledLayout = (ConstraintLayout) rootView.findViewById(R.id.canceled_layout);

            pendingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOrderDetailsClick(0);
                    }
                }
            });

            completeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOrderDetailsClick(1);
                    }
                }
            });

            canceledLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOrderDetailsClick(2);
                    }
                }
            });

            // Service tiles use the same 0, 1, 2 mapping as the order tiles, sent through
            // onServiceOrderDetailsClick.
            servicePendingLayout = (ConstraintLayout) rootView.findViewById(R.id.pending_layout_service);
            serviceCompleteLayout = (ConstraintLayout) rootView.findViewById(R.id.complete_layout_service);
            serviceCanceledLayout = (ConstraintLayout) rootView.findViewById(R.id.canceled_layout_service);

            servicePendingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onServiceOrderDetailsClick(0);
                    }
                }
            });

            serviceCompleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onServiceOrderDetailsClick(1);
                    }
                }
            });

            serviceCanceledLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onServiceOrderDetailsClick(2);
                    }
                }
            });

            // Cashout has a fourth, processing tile, and its numbering differs: pending 0,
            // processing 1, completed 2, canceled 3.
            cashoutPendingLayout = (ConstraintLayout) rootView.findViewById(R.id.pending_layout_cashout);
            cashoutCompleteLayout = (ConstraintLayout) rootView.findViewById(R.id.complete_layout_cashout);
            cashoutCanceledLayout = (ConstraintLayout) rootView.findViewById(R.id.canceled_layout_cashout);
            cashoutProcessingLayout = (LinearLayout) rootView.findViewById(R.id.linear_cashout_processing);

            cashoutPendingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCashoutOrderDetailsClick(0);
                    }
                }
            });

            // Completed maps to 2 here, not 1 as for orders and services, because processing takes
            // 1.
            cashoutCompleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCashoutOrderDetailsClick(2);
                    }
                }
            });

            cashoutCanceledLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCashoutOrderDetailsClick(3);
                    }
                }
            });

            // The processing tile is a LinearLayout rather than a ConstraintLayout and reports
            // argument 1.
            cashoutProcessingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCashoutOrderDetailsClick(1);
                    }
                }
            });

        }

        /**
         * Fills the header from the adapter's current data: balances first, then status styling
         * chosen by whether the status carries a JSON object and whether the status code equals 5,
         * then the order counts, and last a status click handler bound to this statusDTO.
         */
        private void bind(AgentStatus statusDTO, AgentVote voteDTO, AgentBalanceDTO balanceDTO, OrderCount orderCount, OrderCount serviceOrderCount) {

            ShareHelper.errorLog("jdoe",statusDTO.toString());

            // Gold coin and cash balances go through AmountFormatter, while the coin balance below
            // is shown as its raw number.
            goldCoinBalanceText.setText(AmountFormatter.getFormattedAmount(balanceDTO.getGoldCoinBalance()) + "");
            // The ISO code follows a space; trim removes the trailing space when the code is
            // empty, so the text then ends in the amount.
            String cashBalance = AmountFormatter.getFormattedAmount(balanceDTO.getSecurityBalance()) + " " + balanceDTO.getCurrencyISO();
            cashBalanceText.setText(cashBalance.trim());
            coinBalanceText.setText(balanceDTO.getCoinBalance() + "");
            // With a JSON object the header takes its icon path and colours from it; without one,
            // only the plain type description is shown and both the status button and the category
            // image are hidden.
            if (statusDTO.getJsonObject() != null) {
                categoryName.setVisibility(View.VISIBLE);
                statusButton.setVisibility(View.GONE);
                // optString returns an empty string for a missing key, so the length checks below
                // are what skip unset values.
                String icUrl = statusDTO.getJsonObject().optString("icn");
                String btnClr = statusDTO.getJsonObject().optString("btnClr");
                String bgClr = statusDTO.getJsonObject().optString("bgClr");
                // Colour styling and the category text are applied only on API 23 and above; on
                // older devices this branch leaves the category name's text and colours as they
                // were.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (bgClr != null && bgClr.length() > 0) {
                        Drawable shapedrawable = statusBackground.getBackground();
                        // mutate() gives this view its own drawable state so recolouring does not
                        // change other views sharing the same background resource; the cast
                        // requires the layout background to be a GradientDrawable.
                        GradientDrawable gradientDrawable = (GradientDrawable) shapedrawable.mutate();
                        gradientDrawable.setColor(Color.parseColor(bgClr));
                    }
                    if (btnClr != null && btnClr.length() > 0) {
                        categoryName.setTextColor(Color.parseColor(btnClr));
                    }
                    categoryName.setText(statusDTO.getAgnetTypeDes());
                }
                // Statuses other than 5 show a tinted arrow, and only those make the status area
                // clickable below; status 5 shows the category icon instead.
                if (statusDTO.getAgentStatus() != 5) {
                    statusArrow.setVisibility(View.VISIBLE);
                    categoryImage.setVisibility(View.GONE);
                    try {
                        // Color.parseColor throws on an empty or malformed string, which the catch
                        // absorbs, leaving the arrow untinted.
                        statusArrow.setColorFilter(Color.parseColor(btnClr), PorterDuff.Mode.MULTIPLY);
                    } catch (Exception ex) {
                    }
                } else {
                    statusArrow.setVisibility(View.GONE);
                    categoryImage.setVisibility(View.VISIBLE);
                    if (icUrl != null && icUrl.length() > 0) {
                        // The icon path is relative to the image server and is loaded with the
                        // application context, so the request is not tied to the hosting activity.
                        DrawableTypeRequest<String> requestBuilder = Glide.with(App.getContext())
                                .load(ServerUrls.getImageServerBaseUrl() + icUrl);

                        // DiskCacheStrategy.SOURCE caches the downloaded source data on disk, so
                        // the icon is not refetched on each header rebind.
                        requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                        requestBuilder.into(categoryImage);
                    }
                }
            } else {
                // The category image is hidden here, but statusArrow keeps whatever visibility an
                // earlier bind gave it.
                statusButton.setVisibility(View.GONE);
                categoryImage.setVisibility(View.GONE);
                categoryName.setText(statusDTO.getAgnetTypeDes());
                categoryName.setVisibility(View.VISIBLE);
            }

            // Each count is boxed to a Double and formatted with 0 as the second argument; the
            // leading empty string turns the result into text.
            totalOrderText.setText("" + FeedActions.coolFormat(Double.valueOf(orderCount.getCurrentOrder()), 0));
            paymentCompletedText.setText("" + FeedActions.coolFormat(Double.valueOf(orderCount.getPaymentCompletedOrder()), 0));
            canceledOrderText.setText("" + FeedActions.coolFormat(Double.valueOf(orderCount.getCanceledOrder()), 0));

            serviceTotalOrderText.setText("" + FeedActions.coolFormat(Double.valueOf(serviceOrderCount.getCurrentOrder()), 0));
            servicePaymentCompletedText.setText("" + FeedActions.coolFormat(Double.valueOf(serviceOrderCount.getPaymentCompletedOrder()), 0));
            serviceCanceledOrderText.setText("" + FeedActions.coolFormat(Double.valueOf(serviceOrderCount.getCanceledOrder()), 0));

            // The cashout tiles read their counts from serviceOrderCount, the same object as the
            // service tiles, using its cashout getters.
            cashoutTotalOrderText.setText("" + FeedActions.coolFormat(Double.valueOf(serviceOrderCount.getCashoutCurrentOrder()), 0));
            cashoutPaymentCompletedText.setText("" + FeedActions.coolFormat(Double.valueOf(serviceOrderCount.getCashoutReceivedOrder()), 0));
            cashoutCanceledOrderText.setText("" + FeedActions.coolFormat(Double.valueOf(serviceOrderCount.getCashoutCancelOrder()), 0));
            cashoutProcessingText.setText("" + FeedActions.coolFormat(Double.valueOf(serviceOrderCount.getCashoutPaymentComplete()), 0));

            // Reassigned on every bind so the click reports the statusDTO from the latest bind.
            statusBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Status 5 taps are ignored, matching the branch above that shows the icon
                    // instead of the arrow for that status.
                    if (listener != null && statusDTO != null && statusDTO.getAgentStatus() != 5) {
                        listener.onStatusClick(statusDTO);
                    }
                }
            });
        }
    }


    /**
     * Holds only the QR card; its click listener is attached in onBindViewHolder, not here.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public CardView qrCardView;
        public final View rootView;

        FooterViewHolder(View itemview) {
            super(itemview);

            this.rootView = itemview;

            qrCardView = (CardView) rootView.findViewById(R.id.card_qr_code);
        }
    }
}
