/*
 * Lists commission entries as cards, each with an image, a title and an optional HTML description.
 * addData sorts the given list and adopts it as the backing list, then refreshes. Each bound row
 * hands its entry to MemberViewHolder.update, which fills the views. The buy button in the row
 * layout is hidden once, when the holder is built, and this adapter never shows it again.
 */
package com.lantazo.communitywork.adapter;

import android.app.Activity;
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

import com.lantazo.communitywork.model.CommissionInfo;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import app.chat.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;

public class MemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CommissionInfo> members;
    private Activity activity;


    public MemberListAdapter(Activity activity) {

        this.activity = activity;
        members = new ArrayList<>();
    }

    /**
     * Keeps a reference to the caller's list instead of copying it, after sorting it in place by
     * natural order, so later changes the caller makes to that list appear here on the next
     * refresh.
     */
    public void addData(ArrayList<CommissionInfo> membershipInfoArrayList) {

        Collections.sort(membershipInfoArrayList);
        this.members = membershipInfoArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero until addData runs, because the constructor starts with an empty list.
        return members.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An exception thrown while binding is caught and ignored, so the row keeps whatever
        // content it last showed.
        try {
            if (holder instanceof MemberViewHolder) {
                CommissionInfo commissionInfo = members.get(position);
                ((MemberViewHolder) holder).update(commissionInfo);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Passing the parent with attachToRoot false applies the row's root layout parameters
        // without adding the view to the parent, which RecyclerView does itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comwo_member_list_layout, viewGroup, false);
        return new MemberViewHolder(view);
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView descView;
        public TextView buttonText;
        public RelativeLayout buyButtonLayout;
        public ImageView memberImage;
        public final View itemView;

        public MemberViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.member_title);
            descView = itemView.findViewById(R.id.member_desc);
            buyButtonLayout = itemView.findViewById(R.id.relative_buy_btn);
            memberImage = itemView.findViewById(R.id.member_image);
            buttonText = itemView.findViewById(R.id.btn_txt);
            // Hidden once here and never shown by update, so member rows have no buy action.
            buyButtonLayout.setVisibility(View.GONE);
        }

        public void update(CommissionInfo commission) {

            if (commission == null) {
                return;
            }

            // The entry's image path is joined to the image server base URL, and the default cover
            // is passed as the placeholder resource.
            String smallImage = ServerUrls.getImageServerBaseUrl() + commission.getImg();
            ChatUtils.setImageWithAnimWithBitmap(memberImage, smallImage, R.drawable.default_cover_image_small);
            // The empty-string prefix turns a null title into the text null instead of throwing.
            titleView.setText("" + commission.getTitle());

            // The body is parsed as HTML. A null or empty body hides the description view so the
            // card collapses to image and title.
            if (!TextUtils.isEmpty(commission.getBodyMsg())) {
                descView.setText(Html.fromHtml("" + commission.getBodyMsg()));
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.GONE);
            }
        }
    }
}
