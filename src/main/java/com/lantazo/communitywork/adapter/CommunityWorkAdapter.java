/*
 * Shows the community-work home screen as one header row whose views are all found, filled and
 * shown or hidden inside HeaderViewHolder. The adapter holds the worker profile, gold wallet, earn
 * item and membership plans. Each setter stores its value and calls notifyDataSetChanged, which
 * rebinds position 0. Binding runs updateHeaderState, then bindMembershipPlans, then bindEarnCard,
 * and each reads the adapter's fields directly through the inner class. The membership status
 * picks the header state, and taps go to CommunityWorkListener, except the be-member card, which
 * reveals the plan list in place.
 */
package com.lantazo.communitywork.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.communitywork.callback.CommunityWorkListener;
import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.communitywork.model.MembershipPlan;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.walletgold.model.GoldWalletInfo;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.chat.ChatUtils;
import app.earnings.EarnItem;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class CommunityWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Data for the work card; bindEarnCard shows that card only while this is non-null and the
     * worker is an active member.
     */
    private EarnItem earnItem;
    /**
     * Source of the gold balance text; while null, the gold text keeps whatever it last showed.
     */
    private GoldWalletInfo goldCoinData;
    /**
     * Starts empty and is replaced by assignment in setMembershipPlan, so the list handed to
     * MembershipPlanAdapter.addData, and sorted there, is this same object.
     */
    private ArrayList<MembershipPlan> membershipPlans;
    /**
     * Drives the layout choice, the background and every visibility decision; while null,
     * updateHeaderState changes only the gold text.
     */
    private CommunityWorkProfile workerProfile;
    private Activity activity;
    /**
     * Receives every header tap except the be-member card, and is also handed to
     * MembershipPlanAdapter for purchase taps.
     */
    private CommunityWorkListener listener;

    public CommunityWorkAdapter(Activity activity, CommunityWorkProfile workerProfile, CommunityWorkListener listener) {
        membershipPlans = new ArrayList<>();
        this.activity = activity;
        this.workerProfile = workerProfile;
        this.listener = listener;
    }

    /**
     * There is only one view type and one row, so position 0 is always the header.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Runs the three binders in a fixed order on every rebind, so each setter's
        // notifyDataSetChanged refreshes the whole header and not only the part whose data
        // changed.
        if (position == 0) {
            if (viewHolder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) viewHolder).updateHeaderState();
                ((HeaderViewHolder) viewHolder).bindMembershipPlans();
                ((HeaderViewHolder) viewHolder).bindEarnCard();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = null;
            // Job type 0 uses the default header and job type 1 the blue one; a null profile or
            // any other job type, e.g. 2, falls back to comwo_header_layout.
            if (workerProfile != null && workerProfile.getComWorkMainJobType() == 0) {
                view = inflater.inflate(R.layout.comwo_header_layout, parent, false);
            } else if (workerProfile != null && workerProfile.getComWorkMainJobType() == 1) {
                view = inflater.inflate(R.layout.com_wo_header_layout_blue, parent, false);
            } else {
                view = inflater.inflate(R.layout.comwo_header_layout, parent, false);
            }
            return new HeaderViewHolder(view);
        }
        return null;
    }

    /**
     * Triggers a full header rebind; bindEarnCard then decides whether the work card shows.
     */
    public void setEarnItemDTO(EarnItem earnItem) {
        this.earnItem = earnItem;
        notifyDataSetChanged();
    }

    public void setGoldCoinData(GoldWalletInfo goldCoinData) {
        this.goldCoinData = goldCoinData;
        notifyDataSetChanged();
    }

    /**
     * A null list is accepted: bindMembershipPlans treats it like an empty one and keeps the plan
     * list hidden.
     */
    public void setMembershipPlan(ArrayList<MembershipPlan> plan) {
        membershipPlans = plan;
        notifyDataSetChanged();
    }

    /**
     * The rebind reruns all visibility logic, but the header layout and the background image
     * chosen from the job type are set only when a holder is created.
     */
    public void setWorkerProfile(CommunityWorkProfile workerProfile) {
        this.workerProfile = workerProfile;
        notifyDataSetChanged();
    }

    /**
     * Non-static inner class, so it reads the adapter's fields directly; the constructor wires
     * views and taps once, and the bind methods only change text, images and visibility.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        private TextView earnTitleText;
        private ImageView backgroundImage;
        private TextView earnDescText;
        private TextView earnButtonText;
        private ImageView earnImage;
        private CardView workContainer;
        private LinearLayout statusContainer;
        private CardView summaryCard;
        private TextView balanceText;
        private CardView comShopCard;
        private LinearLayout goldContainer;
        private LinearLayout cashContainer;
        private TextView totalGoldText;
        private CardView pendingMembershipCard;
        private TextView nonMemberMsgText;
        private CardView incomeStatementCard;
        private CardView beMemberCard;
        private Button shopButton;
        private RecyclerView membershipPlanList;
        private CardView topEarnersCard;
        private ImageView infoGraphicsImage;
        private TextView membershipStatusText;
        private ImageView membershipIconImage;
        private ImageView rightArrowImage;
        private LinearLayout memberContainer;
        private LinearLayout topBalanceContainer;
        private TextView referCodeText;
        private CardView faqCard;
        private ImageView brandPromoterImage;
        private TextView faqButtonText;
        private MembershipPlanAdapter membershipPlanAdapter;

        HeaderViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            //Header items

            backgroundImage = rootView.findViewById(R.id.img_view_bg);
            // The background is set only for job types 0 and 1; for any other type the layout's
            // own background stays.
            if (workerProfile != null && workerProfile.getComWorkMainJobType() == 0) {
                backgroundImage.setBackgroundResource(R.drawable.money_withdraw_background);
            } else if (workerProfile != null && workerProfile.getComWorkMainJobType() == 1) {
                backgroundImage.setBackgroundResource(R.drawable.comwo_bg);
            }

            shopButton = this.rootView.findViewById(R.id.btn_com_shop);
            referCodeText = this.rootView.findViewById(R.id.txt_refer_code);
            // Optional sections start GONE, so each appears only once updateHeaderState or a tap
            // makes it visible.
            referCodeText.setVisibility(View.GONE);

            beMemberCard = this.rootView.findViewById(R.id.card_be_member);
            beMemberCard.setVisibility(View.GONE);

            faqCard = this.rootView.findViewById(R.id.card_faq);
            faqCard.setVisibility(View.GONE);

            faqButtonText = this.rootView.findViewById(R.id.txt_faq_btn);

            brandPromoterImage = this.rootView.findViewById(R.id.img_brand_promoter);
            brandPromoterImage.setVisibility(View.GONE);

            topBalanceContainer = this.rootView.findViewById(R.id.top_balance_container);
            topBalanceContainer.setVisibility(View.GONE);

            memberContainer = this.rootView.findViewById(R.id.linear_member_view);
            memberContainer.setVisibility(View.GONE);

            comShopCard = this.rootView.findViewById(R.id.card_com_shopping);
            comShopCard.setVisibility(View.GONE);

            incomeStatementCard = this.rootView.findViewById(R.id.card_view_income_statement);
            incomeStatementCard.setVisibility(View.GONE);

            topEarnersCard = this.rootView.findViewById(R.id.card_community_top_earners);

            infoGraphicsImage = this.rootView.findViewById(R.id.img_info_graphics);

            summaryCard = this.rootView.findViewById(R.id.card_view_summery);

            balanceText = this.rootView.findViewById(R.id.balance);

            totalGoldText = this.rootView.findViewById(R.id.total_gold);

            nonMemberMsgText = this.rootView.findViewById(R.id.txt_nonmember_msg);
            nonMemberMsgText.setVisibility(View.GONE);

            pendingMembershipCard = this.rootView.findViewById(R.id.card_pending_membership);
            pendingMembershipCard.setVisibility(View.GONE);

            membershipStatusText = this.rootView.findViewById(R.id.txt_membership_status);

            membershipIconImage = this.rootView.findViewById(R.id.img_view_membership_icon);
            rightArrowImage = this.rootView.findViewById(R.id.img_btn_right_arrow);
            membershipIconImage.setVisibility(View.GONE);
            rightArrowImage.setVisibility(View.GONE);

            statusContainer = this.rootView.findViewById(R.id.linear_status_container);

            workContainer = this.rootView.findViewById(R.id.work_container);
            workContainer.setVisibility(View.GONE);

            earnTitleText = this.rootView.findViewById(R.id.earn_title);

            earnDescText = this.rootView.findViewById(R.id.earn_desc);

            earnButtonText = this.rootView.findViewById(R.id.earn_btn);

            earnImage = this.rootView.findViewById(R.id.earn_image);

            cashContainer = this.rootView.findViewById(R.id.linear_cash);

            goldContainer = this.rootView.findViewById(R.id.linear_gold);

            membershipPlanList = this.rootView.findViewById(R.id.recycleview_membership_plan);
            // The plan list sits inside this header row of an outer RecyclerView; turning off the
            // smooth scrollbar and nested scrolling (the latter guarded to API 21 and above) keeps
            // it from scrolling apart from the outer list.
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(false);
            membershipPlanList.setLayoutManager(layoutManager);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                membershipPlanList.setNestedScrollingEnabled(false);
            }
            // One plan adapter per holder; bindMembershipPlans feeds it, and its purchase taps go
            // to the same listener.
            membershipPlanAdapter = new MembershipPlanAdapter(activity, listener);
            membershipPlanList.setAdapter(membershipPlanAdapter);
            membershipPlanList.setVisibility(View.GONE);

            if (workerProfile != null) {
                new WorkBenefitsAdapter(activity, false, workerProfile.getComWorkMainJobType());
            }

            // These taps are forwarded to the listener with no local state change; only the
            // be-member card below handles its tap itself.
            statusContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMembershipStatusClick();
                }
            });

            summaryCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSummeryClick();
                }
            });

            earnButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onWorkListClick();
                }
            });

            topEarnersCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPaymentsClick();
                }
            });

            goldContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onGoldContainerClick();
                }
            });

            cashContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCashContainerClick();
                }
            });

            shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onComShopBtnClick();
                }
            });

            incomeStatementCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onIncomeStatementClick();
                }
            });

            // Swaps the non-member prompt for the plan list in place. The change lasts only until
            // the next rebind, because the non-member branch of updateHeaderState hides the list
            // and message again and shows this card.
            beMemberCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    beMemberCard.setVisibility(View.GONE);
                    faqCard.setVisibility(View.GONE);
                    brandPromoterImage.setVisibility(View.GONE);
                    nonMemberMsgText.setVisibility(View.VISIBLE);
                    membershipPlanList.setVisibility(View.VISIBLE);
                }
            });

            faqCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFaqBtnClick();
                }
            });
        }

        /**
         * Rebuilds all membership-dependent visibility from workerProfile. Each branch sets every
         * section it owns, because a recycled holder would otherwise keep state from an earlier
         * bind.
         */
        void updateHeaderState() {
            // Clears the alert icon, padding and dashed background that the status 3 and status 1
            // branches may have left from an earlier bind.
            nonMemberMsgText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nonMemberMsgText.setCompoundDrawablePadding(0);
            nonMemberMsgText.setBackgroundResource(0);

            if (goldCoinData != null) {
                totalGoldText.setText(LotteryUtils.getFormattedAmount(goldCoinData.getGoldCoinBalance()));
            }
            if (workerProfile != null) {
                if (workerProfile.getCommunityWallet() != null) {
                    // Joins cash balance and currency with a space, e.g. balance 150 and currency
                    // "USD" show "150 USD"; with no wallet the text is left as it was.
                    balanceText.setText(workerProfile.getCommunityWallet().getmMyCashBalance() + " " + workerProfile.getComWorkCurrency());
                }

                // Hidden up front; only the status 1 branch shows it.
                pendingMembershipCard.setVisibility(View.GONE);

                // Status 3 hides every section, and the only thing that can appear is the cancel
                // message with the red alert icon drawn above the text.
                if (workerProfile.getMembershipStatus() == 3) {
                    referCodeText.setVisibility(View.GONE);
                    pendingMembershipCard.setVisibility(View.GONE);
                    memberContainer.setVisibility(View.GONE);
                    topBalanceContainer.setVisibility(View.GONE);
                    comShopCard.setVisibility(View.GONE);
                    incomeStatementCard.setVisibility(View.GONE);
                    beMemberCard.setVisibility(View.GONE);
                    faqCard.setVisibility(View.GONE);
                    brandPromoterImage.setVisibility(View.GONE);
                    membershipPlanList.setVisibility(View.GONE);

                    // With an empty cancel message the status 3 header shows no message at all.
                    if (!TextUtils.isEmpty(workerProfile.getCancelMsg())) {
                        nonMemberMsgText.setBackgroundResource(0);
                        nonMemberMsgText.setText(Html.fromHtml(workerProfile.getCancelMsg()));

                        Drawable itemDrawable = App.getContext().getResources().getDrawable(R.drawable.red_alert_icon);

                        nonMemberMsgText.setCompoundDrawablesWithIntrinsicBounds(null, itemDrawable, null, null);
                        // The padding of 20 is in pixels, the unit setCompoundDrawablePadding
                        // takes.
                        nonMemberMsgText.setCompoundDrawablePadding(20);
                        nonMemberMsgText.setVisibility(View.VISIBLE);
                    } else {
                        nonMemberMsgText.setVisibility(View.GONE);
                    }

                    membershipIconImage.setVisibility(View.GONE);
                    rightArrowImage.setVisibility(View.GONE);

                } else if (workerProfile.getMembershipStatus() == 1) {
                    referCodeText.setVisibility(View.GONE);
                    pendingMembershipCard.setVisibility(View.VISIBLE);
                    // Set again on every bind and reads workerProfile when tapped, so it uses the
                    // profile current at that moment; it does nothing when the profile carries no
                    // pending order.
                    pendingMembershipCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (workerProfile.getAgentOrderDTO() != null)
                                listener.onPendingOrderClick(workerProfile.getAgentOrderDTO());
                        }
                    });
                    memberContainer.setVisibility(View.GONE);
                    topBalanceContainer.setVisibility(View.GONE);
                    comShopCard.setVisibility(View.GONE);
                    if (workerProfile.getComWorkMainJobType() == 0) {
                        nonMemberMsgText.setBackgroundResource(R.drawable.filled_dashed_rect_bg);
                    } else if (workerProfile.getComWorkMainJobType() == 1) {
                        nonMemberMsgText.setBackgroundResource(R.drawable.filled_dashed_rect_bg_blue);
                    }
                    nonMemberMsgText.setVisibility(View.VISIBLE);
                    // Default text, replaced below when the profile has a pending message of its
                    // own.
                    nonMemberMsgText.setText(App.getContext().getString(R.string.pending_order_list));
                    incomeStatementCard.setVisibility(View.GONE);
                    beMemberCard.setVisibility(View.GONE);
                    faqCard.setVisibility(View.GONE);
                    brandPromoterImage.setVisibility(View.GONE);
                    membershipPlanList.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(workerProfile.getPendingMembershipMsg())) {
                        nonMemberMsgText.setText(Html.fromHtml(workerProfile.getPendingMembershipMsg()));
                    }

                    membershipIconImage.setVisibility(View.GONE);
                    rightArrowImage.setVisibility(View.GONE);
                } else {
                    // The member view needs both an activated membership and status 0; any other
                    // case, e.g. status 0 with no activated membership or status 2 with one, falls
                    // to the non-member view.
                    if (workerProfile.getActivatedMembership() != null && workerProfile.getMembershipStatus() == 0) {
                        referCodeText.setText(App.getContext().getString(R.string.code_txt) + ": " + workerProfile.getReferCode());
                        referCodeText.setVisibility(View.VISIBLE);
                        memberContainer.setVisibility(View.VISIBLE);
                        topBalanceContainer.setVisibility(View.VISIBLE);
                        incomeStatementCard.setVisibility(View.VISIBLE);

                        membershipStatusText.setText("" + workerProfile.getActivatedMembership().getName());
                        String url;
                        // Prefers the small image and falls back to the detail image when the
                        // small path is empty; either path is appended to the image server base
                        // URL.
                        if (!TextUtils.isEmpty(workerProfile.getActivatedMembership().getSmlImgUrl())) {
                            url = ServerUrls.getImageServerBaseUrl() + workerProfile.getActivatedMembership().getSmlImgUrl();
                        } else {
                            url = ServerUrls.getImageServerBaseUrl() + workerProfile.getActivatedMembership().getDetailImg();
                        }
                        ChatUtils.setImageAsTarget(url, membershipIconImage, R.drawable.default_cover_image_small);

                        membershipIconImage.setVisibility(View.VISIBLE);
                        rightArrowImage.setVisibility(View.VISIBLE);

                        nonMemberMsgText.setVisibility(View.GONE);
                        beMemberCard.setVisibility(View.GONE);
                        faqCard.setVisibility(View.GONE);
                        brandPromoterImage.setVisibility(View.GONE);
                        membershipPlanList.setVisibility(View.GONE);

                        // The shop card appears only with a positive shop category id; 0 or a
                        // negative id keeps it hidden.
                        if (CommunityWorkAdapter.this.workerProfile != null && CommunityWorkAdapter.this.workerProfile.getComShopCatId() > 0) {
                            comShopCard.setVisibility(View.VISIBLE);
                        } else {
                            comShopCard.setVisibility(View.GONE);
                        }
                    } else {
                        memberContainer.setVisibility(View.GONE);
                        topBalanceContainer.setVisibility(View.GONE);
                        comShopCard.setVisibility(View.GONE);
                        incomeStatementCard.setVisibility(View.GONE);
                        // The message text and dashed background are prepared per job type, but
                        // the message stays hidden here; the be-member tap reveals it.
                        if (workerProfile != null && workerProfile.getComWorkMainJobType() == 0) {
                            nonMemberMsgText.setText(App.getContext().getString(R.string.no_member_msg));
                            nonMemberMsgText.setBackgroundResource(R.drawable.filled_dashed_rect_bg);
                        } else if (workerProfile != null && workerProfile.getComWorkMainJobType() == 1) {
                            nonMemberMsgText.setText(App.getContext().getString(R.string.no_member_msg_nrb_income));
                            nonMemberMsgText.setBackgroundResource(R.drawable.filled_dashed_rect_bg_blue);
                        }
                        nonMemberMsgText.setVisibility(View.GONE);
                        beMemberCard.setVisibility(View.VISIBLE);
                        // The FAQ card shows only when the profile asks for it, labelled with the
                        // profile's own button text.
                        if (workerProfile.isShouldShowFaqBtn()) {
                            faqButtonText.setText("" + workerProfile.getFaqBtnTxt());
                            faqCard.setVisibility(View.VISIBLE);
                        } else {
                            faqCard.setVisibility(View.GONE);
                        }
                        membershipPlanList.setVisibility(View.GONE);
                        membershipStatusText.setText(App.getContext().getString(R.string.membership_status));
                        membershipIconImage.setVisibility(View.GONE);
                        rightArrowImage.setVisibility(View.GONE);

                        // The brand promoter image shows only when the profile has an image path;
                        // otherwise it is hidden.
                        if (!TextUtils.isEmpty(workerProfile.getBrandPromoterImg())) {
                            String url = ServerUrls.getImageServerBaseUrl() + workerProfile.getBrandPromoterImg();
                            ChatUtils.setImageAsTarget(url, brandPromoterImage, R.drawable.default_cover_image_small);
                            brandPromoterImage.setVisibility(View.VISIBLE);
                        } else {
                            brandPromoterImage.setVisibility(View.GONE);
                        }
                    }
                }
                // Handled after every status branch, so the infographic can show in any of them,
                // status 3 included.
                if (!TextUtils.isEmpty(workerProfile.getInfoGraphicsLink())) {
                    String url = ServerUrls.getImageServerBaseUrl() + workerProfile.getInfoGraphicsLink();
                    ChatUtils.setImageAsTarget(url, infoGraphicsImage, R.drawable.default_cover_image_small);
                    infoGraphicsImage.setVisibility(View.VISIBLE);
                } else {
                    infoGraphicsImage.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the work card only for an active member (activated membership and status 0, the
         * same test as the member view) with an earn item set; in every other case the card is
         * hidden.
         */
        void bindEarnCard() {
            if (workerProfile != null && earnItem != null && workerProfile.getActivatedMembership() != null && workerProfile.getMembershipStatus() == 0) {
                workContainer.setVisibility(View.VISIBLE);
                earnTitleText.setVisibility(View.GONE);
                earnDescText.setVisibility(View.GONE);
                earnButtonText.setVisibility(View.VISIBLE);
                if (earnItem.getImage() != null && earnItem.getImage().length() > 0) {
                    // Glide loads from the image server; DiskCacheStrategy.SOURCE caches the
                    // downloaded source data rather than the resized result.
                    DrawableRequestBuilder imageRequest = Glide.with(App.getContext()).load(ServerUrls.getImageServerBaseUrl() + earnItem.getImage());
                    imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    imageRequest.into(earnImage);
                } else {
                    earnImage.setImageResource(R.drawable.money_bag);
                }
                if (earnItem.getBtnColor() != null && earnItem.getBtnColor().length() > 0) {
                    // The cast needs the earn button's background to be a GradientDrawable; mutate
                    // gives this view its own drawable state so the color does not reach other
                    // views sharing it. Color.parseColor throws on a string it cannot parse.
                    GradientDrawable background = (GradientDrawable) earnButtonText.getBackground()
                            .mutate();
                    background.setColor(Color.parseColor(earnItem.getBtnColor()));
                }

                earnButtonText.setText(App.getContext().getString(R.string.click_here_for_work));
            } else {
                workContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Feeds the plan adapter only for a profile with no activated membership and a status
         * other than 1, so status 3 without a membership also gets the data. It never makes the
         * list visible; only the be-member tap does.
         */
        void bindMembershipPlans() {
            if (workerProfile != null && workerProfile.getActivatedMembership() == null && workerProfile.getMembershipStatus() != 1) {
                if (membershipPlans != null && membershipPlans.size() > 0) {
                    membershipPlanAdapter.addData(membershipPlans);
                } else {
                    // These branches only hide the list; plans passed by an earlier addData stay
                    // in the plan adapter.
                    membershipPlanList.setVisibility(View.GONE);
                }
            } else {
                membershipPlanList.setVisibility(View.GONE);
            }
        }
    }
}
