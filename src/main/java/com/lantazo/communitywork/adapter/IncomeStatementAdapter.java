/*
 * Shows an income statement in a RecyclerView: position 0 is a header with the total income, total
 * fee, currency and the active membership's name and icon, and every later position shows one
 * earning with its share of the total income as a coloured progress bar. Callers supply the totals
 * through setHeaderInfo and the rows through addIncomeArrayList, and each call triggers a full
 * rebind. Rows are kept one position behind the adapter positions because of the header. Each
 * earning row gets a dark and light colour pair chosen at random every time it is bound.
 */
package com.lantazo.communitywork.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.communitywork.model.WorkEarning;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.chat.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class IncomeStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept sorted by WorkEarning's natural order; the earning at index i is shown at adapter
     * position i + 1.
     */
    private ArrayList<WorkEarning> incomes;
    /**
     * Denominator for every row's percentage; stays 0 until setHeaderInfo is called.
     */
    private double totalIncome;
    private double totalFee;
    private Activity activity;
    private String logTag = "IncomeStatementAdapter";
    private CommunityWorkProfile membershipInfo;
    private String currency = "";

    /**
     * Entries at the same index in colorsDark and colorsLight form one pair: the dark one tints
     * progress layer 1 and the light one tints layer 0.
     */
    private Integer[] colorsDark = {0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4};
    private Integer[] colorsLight = {0xFFC5CAE9, 0xFFBBDEFB, 0xFFB3E5FC, 0xFFB2EBF2};
    /**
     * Highest valid palette index (3 for four colours), not the number of colours.
     */
    private final int colorCount = colorsLight.length - 1;

    public IncomeStatementAdapter(Activity activity, CommunityWorkProfile membershipInfo) {

        this.activity = activity;
        this.membershipInfo = membershipInfo;
        incomes = new ArrayList<>();
    }

    /**
     * Replaces the rows rather than appending; the caller's list is sorted in place before being
     * copied in, so its own order changes too.
     */
    public void addIncomeArrayList(ArrayList<WorkEarning> incomeArrayList) {

        incomes.clear();
        Collections.sort(incomeArrayList);
        incomes.addAll(incomeArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        if (incomes == null) {
            incomes = new ArrayList<>();
        }
        // One extra position for the header, so an empty list still shows the header alone.
        return incomes.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == 0) {

            IncomeHeaderViewHolder viewHolder = (IncomeHeaderViewHolder) holder;

            // Amounts are formatted and then followed by a space and the currency, which is empty
            // until setHeaderInfo sets it.
            viewHolder.totalFeeView.setText(LotteryUtils.getFormattedAmount(totalFee) + " " + currency);
            viewHolder.totalIncomeView.setText(LotteryUtils.getFormattedAmount(totalIncome) + " " + currency);

            viewHolder.statusView.setText("" + membershipInfo.getActivatedMembership().getName());
            String statusIconUrl = "";
            // The small image path is preferred; when it is null or empty the detail image is used
            // instead, and either path is prefixed with the image server base URL.
            if (!TextUtils.isEmpty(membershipInfo.getActivatedMembership().getSmlImgUrl())) {
                statusIconUrl = ServerUrls.getImageServerBaseUrl() + membershipInfo.getActivatedMembership().getSmlImgUrl();
            } else {
                statusIconUrl = ServerUrls.getImageServerBaseUrl() + membershipInfo.getActivatedMembership().getDetailImg();
            }
            ChatUtils.setImageAsTarget(statusIconUrl, viewHolder.iconView, R.drawable.default_cover_image_small);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else if (viewType == 1) {

            IncomeItemViewHolder itemHolder = (IncomeItemViewHolder) holder;
            // Subtracts one to skip the header, so position 1 shows incomes[0].
            WorkEarning working = incomes.get(position - 1);
            itemHolder.titleView.setText(working.getTitle());
            itemHolder.balanceView.setText(LotteryUtils.getFormattedAmount(working.getTotalEarn()) + " " + working.getCurrency());

            // Share of total income as a percent, e.g. an earning of 25 out of 200 gives 12.5, and
            // the cast to int sets progress 12.
            double percentage = (working.getTotalEarn() / totalIncome) * 100;
            itemHolder.progressBar.setProgress((int) percentage);
            try {
                // pick a random color pair in [min, max]
                int min = 0;
                int max = colorCount;
                // A new random pick on every bind means a row's colours can change whenever it is
                // rebound, for example after notifyDataSetChanged.
                Random r = new Random();
                // nextInt(3 - 0 + 1) returns 0 to 3, which covers every palette index.
                int randomInt = r.nextInt(max - min + 1) + min;

                // Needs the progress drawable to be a LayerDrawable with at least two layers; a
                // failed cast or missing layer is caught below and only logged, leaving the
                // default colours.
                LayerDrawable progressDrawable = (LayerDrawable) itemHolder.progressBar.getProgressDrawable();
                Drawable completedProgressDrawable = progressDrawable.getDrawable(0);
                Drawable internalProgressDrawable = progressDrawable.getDrawable(1);
                // SRC_IN keeps each layer's shape and replaces only its colour.
                completedProgressDrawable.setColorFilter(colorsLight[randomInt], PorterDuff.Mode.SRC_IN);
                internalProgressDrawable.setColorFilter(colorsDark[randomInt], PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                ShareHelper.printStackTrace(logTag, e);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.incomestatement_header_layout, null);
            viewHolder = new IncomeHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.income_statement_item, null);
            viewHolder = new IncomeItemViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Must be called for the header to show real totals and for row percentages to have a non-zero
     * denominator.
     */
    public void setHeaderInfo(double totalIncome, double totalFee, String currency) {
        this.totalIncome = totalIncome;
        this.totalFee = totalFee;
        this.currency = currency;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 is the header; every other position is an earning row.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public class IncomeHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView totalFeeView;
        private TextView totalIncomeView;
        private TextView statusView;
        private ImageView iconView;

        public IncomeHeaderViewHolder(View itemView) {
            super(itemView);
            totalIncomeView = itemView.findViewById(R.id.txt_total_income);
            totalFeeView = itemView.findViewById(R.id.txt_total_fee);
            statusView = itemView.findViewById(R.id.txt_membership_status);
            iconView = itemView.findViewById(R.id.img_view_membership_icon);
        }
    }

    public class IncomeItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView balanceView;
        private ProgressBar progressBar;

        public IncomeItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_income_name);
            balanceView = itemView.findViewById(R.id.txt_income_balance);
            progressBar = itemView.findViewById(R.id.progress_line);
        }
    }
}
