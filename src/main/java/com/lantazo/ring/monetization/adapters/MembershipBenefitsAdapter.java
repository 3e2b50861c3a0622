/*
 * Feeds a grid RecyclerView whose position 0 is a membership header and whose later positions each
 * show one benefit. The constructor installs a span lookup so the header fills a whole row while
 * each benefit takes one cell. The header holder shows or hides its sections according to the
 * shared MemberHeader's status. In status 0 it hosts a nested OfferListAdapter, and that adapter's
 * buy callback runs buyOffer, which stores the chosen product on the MemberHeader and sends a
 * purchase request. A later bind in status 1 reads that product to mount a PaymentMethodsFragment.
 * setMemberHeaderDTO and setBenefitListData swap in new data and redraw every row, header
 * included.
 */
package com.lantazo.ring.monetization.adapters;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.monetization.dto.Benefit;
import com.lantazo.ring.monetization.dto.MemberHeader;
import com.lantazo.ring.monetization.dto.Offer;
import com.lantazo.ring.monetization.listener.OfferTypeListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.transaction.TransactionType;

import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.ui.common.ImageLoader;

import java.util.List;

public class MembershipBenefitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only position 0 ever gets the header type; every other position is a benefit row.
     */
    private final static int ITEM_TYPE_HEADER = 0;
    private final static int ITEM_TYPE_LIST_ITEM = 1;

    private static String TAG = "MonetizationOfferListAdapter";

    /**
     * Read at adapter position minus one, because position 0 belongs to the header. The caller's
     * list is kept by reference, not copied.
     */
    private List<Benefit> benefits;
    /**
     * Stays null until setMemberHeaderDTO is called; while it is null, bindHeader and buyOffer
     * both return without doing anything.
     */
    private MemberHeader memberHeader;

    /**
     * Handed to each payment fragment the header creates, so it must be set before a product is
     * selected for the fragment to get it directly.
     */
    private PaymentCompleteListener paymentCompleteListener;

    private Activity activity;

    public MembershipBenefitsAdapter(Activity activity, List<Benefit> list, GridLayoutManager gridLayoutManager, final int spanCount) {

        this.activity = activity;
        this.benefits = list;

        // With spanCount 3, position 0 returns 3 and fills the row, and positions 1, 2, 3 each
        // return 1, so three benefits share the next row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (getItemViewType(position) == ITEM_TYPE_HEADER) {
                    return spanCount;
                }
                return 1;
            }
        });

    }

    /**
     * Checks connectivity first, so an offline tap only shows a toast, even for a null offer. The
     * chosen product info is saved on the shared header so the status-1 branch of bindHeader can
     * build the payment fragment from it. The request is tagged with TAG, then notification 4152
     * is raised on the packet queue processor with no payload.
     */
    private void buyOffer(Offer offer) {

        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (offer == null || memberHeader == null) {
            return;
        }

        memberHeader.setSelectedProductInfo(offer.getProductInfo());

        RequestSender.buyMonetizationPackage(TAG, offer.getType(), offer.getMonetizationType());
        PacketQueueProcessor.getInstance().notifyDataReceiveListener(4152, null);
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return ITEM_TYPE_HEADER;
        }

        return ITEM_TYPE_LIST_ITEM;
    }


    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty benefit list still yields one row.
        return benefits.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Both the position and the holder class are checked, so a benefit holder at position 0
        // falls to the else branch and its instanceof test.
        if (position == 0 && holder instanceof HeaderViewHolder) {

            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            headerViewHolder.bindHeader(memberHeader);


        } else {

            if (holder instanceof BenefitViewHolder) {

                try {

                    // Position 1 maps to benefits index 0. Any exception in this block is caught,
                    // and the row keeps whatever the recycled views last showed.
                    final Benefit benefit = benefits.get(position - 1);
                    BenefitViewHolder itemHolder = (BenefitViewHolder) holder;

                    // The title is preferred; the description is shown only when the title is null
                    // or empty.
                    if (!TextUtils.isEmpty(benefit.getTitle())) {
                        itemHolder.benefitText.setText(benefit.getTitle());
                    } else {
                        itemHolder.benefitText.setText(benefit.getDescription());
                    }

                    if (!TextUtils.isEmpty(benefit.getImageUrl())) {
                        // The stored image path is relative and is appended to the image server
                        // base URL; rows with an empty path load nothing.
                        ImageLoader.loadRatioImage(ServerUrls.getImageServerBaseUrl() + benefit.getImageUrl(), itemHolder.benefitIcon);
                    }

                    // Built from the text actually shown, so it follows the title-or-description
                    // choice: a row showing "Free calls" toasts "Free calls" plus the coming-soon
                    // string.
                    final String message = itemHolder.benefitText.getText() + " " + activity.getResources().getString(R.string.coming_soon_smaller);

                    itemHolder.benefitContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {

                }

            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than the two constants, and getItemViewType only
        // returns those two.
        RecyclerView.ViewHolder mViewHolder = null;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        View headerView;
        View listView;


        switch (viewType) {
            case ITEM_TYPE_HEADER:
                headerView = mInflater.inflate(R.layout.memberzone_header_layout, parent, false);
                mViewHolder = new HeaderViewHolder(headerView);
                break;
            case ITEM_TYPE_LIST_ITEM:
                listView = mInflater.inflate(R.layout.memberzone_benefits_list_item, parent, false);
                mViewHolder = new BenefitViewHolder(listView);
                break;

        }

        return mViewHolder;
    }


    /**
     * Replaces the list reference and rebinds all rows, header included.
     */
    public void setBenefitListData(List<Benefit> addItems) {

        this.benefits = addItems;

        notifyDataSetChanged();
    }

    /**
     * The full redraw rebinds position 0, which runs bindHeader again with the new status.
     */
    public void setMemberHeaderDTO(MemberHeader dto) {

        memberHeader = dto;
        notifyDataSetChanged();
    }

    /**
     * Only stored here; showPaymentFragment reads it when it next builds a payment fragment.
     */
    public void setPaymentCompleteListenter(PaymentCompleteListener listener) {
        this.paymentCompleteListener = listener;
    }

    class BenefitViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public ImageView benefitIcon;
        public TextView benefitText;
        public LinearLayout benefitContainer;

        BenefitViewHolder(View view) {
            super(view);

            this.itemView = view;

            benefitIcon = (ImageView) view.findViewById(R.id.img_view_benefits);
            benefitContainer = (LinearLayout) itemView.findViewById(R.id.linear_benefits_container);
            benefitText = (TextView) itemView.findViewById(R.id.txt_view_benefits);
        }

    }

    /**
     * Created once per header view, so its offer adapter and payment fragment survive across
     * rebinds of the same holder.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;

        public ImageView headerImage;

        private Button statusButton;

        private ImageView headerBackground;

        private LinearLayout referSection;

        private LinearLayout serverMsgContainer;

        private Button submitButton;

        private EditText referCodeEdit;

        private RecyclerView purchaseTypesList;

        private OfferListAdapter offerAdapter;

        private FrameLayout purchaseMethodsFrame;

        private RelativeLayout cardContainer;

        /**
         * The last fragment this holder put into the purchase frame; showPaymentFragment removes
         * it before creating a replacement.
         */
        private PaymentMethodsFragment paymentFragment;

        private TextView serverMsgView;

        private Button callRingidButton;

        HeaderViewHolder(View view) {
            super(view);

            itemView = view;

            headerImage = (ImageView) itemView.findViewById(R.id.img_header_card);
            statusButton = (Button) this.itemView.findViewById(R.id.btn_status);
            headerBackground = (ImageView) this.itemView.findViewById(R.id.img_header_bg);

            serverMsgContainer = (LinearLayout) this.itemView.findViewById(R.id.linear_server_msg_container);

            referSection = (LinearLayout) this.itemView.findViewById(R.id.linear_refer_section);
            // Hidden from the start; only the status 2 and 4 branches of bindHeader can make it
            // visible.
            referSection.setVisibility(View.GONE);

            submitButton = (Button) this.itemView.findViewById(R.id.btn_submit);
            referCodeEdit = (EditText) this.itemView.findViewById(R.id.edt_txt_refer_code);

            cardContainer = (RelativeLayout) this.itemView.findViewById(R.id.relative_card_container);

            purchaseTypesList = (RecyclerView) this.itemView.findViewById(R.id.recycleview_monetization_purchase_types);

            purchaseMethodsFrame = (FrameLayout) this.itemView.findViewById(R.id.puchase_methods_frame);

            serverMsgView = (TextView) this.itemView.findViewById(R.id.txt_view_server_msg);
            callRingidButton = (Button) this.itemView.findViewById(R.id.btn_call_ringid);

            // The offer list stacks vertically, and the smooth scrollbar is turned off.
            LinearLayoutManager llm = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            llm.setSmoothScrollbarEnabled(false);

            LinearLayoutManager llm1 = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            llm1.setSmoothScrollbarEnabled(false);
            purchaseTypesList.setLayoutManager(llm);
            offerAdapter = new OfferListAdapter(activity);

            // On API 21 and later the inner list does not run its own nested scrolling, so
            // scrolling goes to the outer grid.
            if (Build.VERSION.SDK_INT >= 21) {
                purchaseTypesList.setNestedScrollingEnabled(false);
            }

            purchaseTypesList.setAdapter(offerAdapter);
        }

        /**
         * A null header returns at once and leaves the views as they were. The status value
         * decides which sections show: offers for 0, the payment frame for 1, the card alone for
         * 2, and the server message for 3 and 4. Statuses 2 and 4 may also show the referral
         * section. Any other status leaves every section's visibility as it was before.
         */
        private void bindHeader(final MemberHeader memberHeader) {

            if (memberHeader == null) {
                return;
            }

            // The member type picks the card and background images, and types 1 and 2 share one
            // background. A type outside 1 to 4 keeps the previous images.
            if (memberHeader.getMemberType() == 1) {
                headerImage.setImageResource(2131233469);
                headerBackground.setImageResource(2131233467);
            } else if (memberHeader.getMemberType() == 2) {
                headerImage.setImageResource(2131233485);
                headerBackground.setImageResource(2131233467);
            } else if (memberHeader.getMemberType() == 3) {
                headerImage.setImageResource(2131233166);
                headerBackground.setImageResource(2131233165);
            } else if (memberHeader.getMemberType() == 4) {
                headerImage.setImageResource(2131231070);
                headerBackground.setImageResource(2131231069);
            }


            // The status button is hidden for every status.
            statusButton.setVisibility(View.GONE);

            // The code is trimmed first, so a code of only spaces gets the enter-code toast. A
            // non-empty code is sent only when the device is online.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TextUtils.isEmpty(referCodeEdit.getText().toString().trim())) {

                        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        RequestSender.getComWoReferAdd(0, 0, referCodeEdit.getText().toString().trim(), 1, 0, 0, "");
                    } else {
                        Toast.makeText(App.getContext(), R.string.enter_referral_code, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The callback is re-registered on each bind and replaces the previous one, and it
            // routes buy taps into buyOffer. Offers are reloaded only when the monetization DTO is
            // present; otherwise the list keeps its earlier items.
            if (memberHeader.getStatus() == 0) {

                purchaseTypesList.setVisibility(View.VISIBLE);

                offerAdapter.addCallBackListener(new OfferTypeListener() {
                    @Override
                    public void onOfferTypeSelected(Offer offer) {
                        buyOffer(offer);
                    }
                });

                if (memberHeader.getMonetizationDTO() != null) {
                    offerAdapter.setAddItems(memberHeader.getMonetizationDTO().getOfferList());
                }

                purchaseMethodsFrame.setVisibility(View.GONE);
                serverMsgContainer.setVisibility(View.GONE);
                referSection.setVisibility(View.GONE);

                cardContainer.setVisibility(View.VISIBLE);

            } else if (memberHeader.getStatus() == 1) {

                // The payment frame is shown only after buyOffer has stored a selected product;
                // without one, the frame keeps its earlier visibility.
                purchaseTypesList.setVisibility(View.GONE);

                if (memberHeader.getSelectedProductInfo() != null) {
                    showPaymentFragment(memberHeader);
                    purchaseMethodsFrame.setVisibility(View.VISIBLE);
                }

                cardContainer.setVisibility(View.GONE);
                serverMsgContainer.setVisibility(View.GONE);
                referSection.setVisibility(View.GONE);

            } else if (memberHeader.getStatus() == 3) {

                purchaseTypesList.setVisibility(View.GONE);
                purchaseMethodsFrame.setVisibility(View.GONE);
                cardContainer.setVisibility(View.GONE);
                serverMsgContainer.setVisibility(View.VISIBLE);

                // Appending "" turns the status text into a string, so a null status text is shown
                // as "null".
                serverMsgView.setText(memberHeader.getStatusText() + "");

                referSection.setVisibility(View.GONE);

                // A call starts only for a positive caller id, and any exception from starting it
                // is caught and dropped.
                callRingidButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (memberHeader.getCallerID() > 0) {
                                CallStarter.startFriendCallActivity(memberHeader.getCallerID(), memberHeader.getCallerName() + "", activity);
                            }
                        } catch (Exception e) {

                        }
                    }
                });

            } else if (memberHeader.getStatus() == 4) {

                purchaseTypesList.setVisibility(View.GONE);
                cardContainer.setVisibility(View.GONE);
                purchaseMethodsFrame.setVisibility(View.GONE);
                serverMsgContainer.setVisibility(View.VISIBLE);

                serverMsgView.setText(memberHeader.getStatusText() + "");

                callRingidButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (memberHeader.getCallerID() > 0) {
                                CallStarter.startFriendCallActivity(memberHeader.getCallerID(), memberHeader.getCallerName() + "", activity);
                            }
                        } catch (Exception e) {

                        }
                    }
                });

                // The referral section is hidden first, so it becomes visible only when both
                // conditions below hold.
                referSection.setVisibility(View.GONE);

                // For example, referBy 0 with creation time 5 shows the section, while referBy 1
                // or creation time 0 keeps it hidden.
                if (memberHeader.getReferBy() < 1) {
                    try {
                        if (memberHeader.getCreationTime() > 0) {
                            referSection.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                    }
                }

            } else if (memberHeader.getStatus() == 2) {

                // Same card layout as status 0 but with no offer list, plus the same referral rule
                // as status 4.
                purchaseTypesList.setVisibility(View.GONE);
                purchaseMethodsFrame.setVisibility(View.GONE);
                serverMsgContainer.setVisibility(View.GONE);
                cardContainer.setVisibility(View.VISIBLE);
                referSection.setVisibility(View.GONE);

                if (memberHeader.getReferBy() < 1) {
                    try {
                        if (memberHeader.getCreationTime() > 0) {
                            referSection.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }

        private void showPaymentFragment(MemberHeader dto) {

            if (dto.getSelectedProductInfo() != null) {

                // The holder's own context must be an AppCompatActivity for this cast to succeed.
                FragmentManager fragmentManager = ((AppCompatActivity) itemView.getContext()).getSupportFragmentManager();

                if (paymentFragment != null) {
                    // The old fragment is removed before a new instance is created, so repeated
                    // binds in status 1 do not stack fragments.
                    fragmentManager.beginTransaction().remove(paymentFragment).commit();
                }

                paymentFragment = PaymentMethodsFragment.createInstance(dto.getSelectedProductInfo().getProductId(),
                        PaymentPurpose.MEMBER_OFFER,
                        WalletUtils.PaymentType.COMMON_PRODUCT_PAYMENT,
                        TransactionType.MEMBERSHIP,
                        dto.getSelectedProductInfo().getProductPrice(),
                        "",
                        1,
                        false);

                // A listener set before this point is passed straight through. Otherwise a wrapper
                // reads the field when a result arrives, so a listener set later still receives
                // it, and results are dropped if none is ever set.
                if (paymentCompleteListener != null) {
                    paymentFragment.setPaymentCompleteListenter(paymentCompleteListener);
                } else {
                    paymentFragment.setPaymentCompleteListenter(new PaymentCompleteListener() {
                        @Override
                        public void onFailure(WalletException error) {

                            if (paymentCompleteListener != null) {
                                paymentCompleteListener.onFailure(error);
                            }
                        }

                        @Override
                        public void onSuccess(PaymentResult result) {

                            if (paymentCompleteListener != null) {
                                paymentCompleteListener.onSuccess(result);
                            }
                        }
                    });
                }

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.puchase_methods_frame, paymentFragment);
                // The commit is allowed even after the activity has saved its state, but then the
                // change can be lost when that state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

    }


}
