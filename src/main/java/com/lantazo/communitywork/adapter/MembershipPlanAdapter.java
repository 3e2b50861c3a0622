/*
 * Lists membership plans as rows, each with an image, a name, an optional HTML description and a
 * buy button tinted with the plan's color. addData sorts the given list and replaces all rows.
 * Each bind fills one row through MembershipPlanViewHolder.update, and a tap on its buy button
 * passes that plan to CommunityWorkListener.
 */
package com.lantazo.communitywork.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;

import com.lantazo.communitywork.callback.CommunityWorkListener;
import com.lantazo.communitywork.model.MembershipPlan;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;
import java.util.Collections;

public class MembershipPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<MembershipPlan> plans;
    private CommunityWorkListener listener;

    public MembershipPlanAdapter(final Activity activity, CommunityWorkListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.plans = new ArrayList<>();
    }

    public void addData(ArrayList<MembershipPlan> plans) {
        // Collections.sort uses MembershipPlan's own compareTo and sorts the caller's list in
        // place; that list is then kept by reference, not copied.
        Collections.sort(plans);
        this.plans = plans;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is swallowed. The row is then left partly bound.
        try {
            if (holder instanceof MembershipPlanViewHolder) {
                MembershipPlan planItem = plans.get(position);
                ((MembershipPlanViewHolder) holder).update(planItem);
            }
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comwo_member_list_layout, parent, false);
        return new MembershipPlanViewHolder(view);
    }


    class MembershipPlanViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public TextView titleText;
        public TextView descText;
        public RelativeLayout buyButton;
        public ImageView planImage;
        public TextView buttonText;

        public MembershipPlanViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            titleText = rootView.findViewById(R.id.member_title);
            descText = this.rootView.findViewById(R.id.member_desc);
            buyButton = this.rootView.findViewById(R.id.relative_buy_btn);
            planImage = this.rootView.findViewById(R.id.member_image);
            buttonText = this.rootView.findViewById(R.id.btn_txt);

        }

        /**
         * A null plan leaves the row showing whatever an earlier bind put there.
         */
        public void update(MembershipPlan plan) {
            if (plan == null) {
                return;
            }

            // The plan's image path is appended to the image server base URL.
            String imageUrl = ServerUrls.getImageServerBaseUrl() + plan.getImg();
            ChatUtils.setImageWithAnimWithBitmap(planImage, imageUrl, R.drawable.default_cover_image_small);

            titleText.setText("" + plan.getName());

            if (!TextUtils.isEmpty(plan.getDescription())) {
                descText.setText(Html.fromHtml("" + plan.getDescription()));
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.GONE);
            }

            // Set on every bind, so a recycled row reports the plan it shows now and not one from
            // an earlier position.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMembershipPurchaseClick(plan);
                }
            });

            // Already purchased plans show the detail label instead of the buy label; both still
            // go through onMembershipPurchaseClick.
            if (plan.isAlreadyPurchased()) {
                buttonText.setText(App.getContext().getResources().getString(R.string.detail_txt));
            } else {
                buttonText.setText(App.getContext().getResources().getString(R.string.buy_membership));
            }

            // mutate() gives this drawable its own state, so one plan's tint does not spread to
            // other views using btn_bg_n. A null or invalid color leaves the drawable untinted.
            Drawable itemDrawable = App.getContext().getResources().getDrawable(R.drawable.btn_bg_n);
            try {
                itemDrawable.mutate().setColorFilter(Color.parseColor(plan.getBtnColor()), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                // keep the untinted background
            }

            buyButton.setBackground(itemDrawable);

        }

    }

}
