/*
 * Lists investment offers in one of two row styles, chosen once at construction. viewType 1 gives
 * member rows with an image, a price title and a unit count, and any other value gives bundle rows
 * with a title, a price and a description. addData sorts and replaces the whole list, removeAll
 * empties it, and both redraw every row. Each row's buy button opens BuyNewInvestmentActivity for
 * its own item, and the button is recolored when the item supplies a color string.
 */
package com.lantazo.investmentnew.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import com.lantazo.investmentnew.BuyNewInvestmentActivity;
import com.lantazo.investmentnew.model.InvestmentItem;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.chat.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;

public class InvestmentBundleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private ArrayList<InvestmentItem> items;
    private Activity                  activity;
    /**
     * Layout for every row, fixed at construction: 1 selects the member layout and anything else
     * selects the bundle layout.
     */
    private int                       viewType;

    public InvestmentBundleAdapter(Activity activity, int viewType)
    {
        this.activity = activity;
        items = new ArrayList<>();
        this.viewType = viewType;
    }

    /**
     * The caller's list is sorted in place and kept as the adapter's own list, so a later
     * removeAll clears that same list object. InvestmentItem must be Comparable for the sort to
     * run.
     */
    public void addData(ArrayList<InvestmentItem> items)
    {
        Collections.sort(items);
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount()
    {
        // addData(null) throws in the sort before the field is replaced, so items stays non-null
        // here.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Exceptions from binding, including a failed recolor, are swallowed, so a bad item leaves
        // its row partly updated.
        try
        {
            if (holder instanceof MemberViewHolder)
            {
                InvestmentItem item = items.get(position);
                ((MemberViewHolder) holder).update(item);
            }
            else if (holder instanceof BundleViewHolder)
            {
                InvestmentItem item = items.get(position);
                ((BundleViewHolder) holder).update(item);
            }

        }
        catch (Exception e)
        {
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;
        // The viewType parameter is ignored. Without a getItemViewType override RecyclerView
        // passes 0, so the field decides the layout for every row.
        if (this.viewType == 1)
        {
            View view = inflater.inflate(R.layout.comwo_member_list_layout, parent, false);
            viewHolder = new MemberViewHolder(view);
        }
        else
        {
            View view = inflater.inflate(R.layout.nrb_invest_bundle_list_item, parent, false);
            viewHolder = new BundleViewHolder(view);
        }

        return viewHolder;

    }

    public void removeAll()
    {
        items.clear();
        notifyDataSetChanged();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder
    {
        public TextView           titleText, descText, buttonText, imageText;
        public ImageView          image;
        public RelativeLayout     buyButtonLayout;
        public final View itemView;

        public MemberViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;

            titleText = (TextView) this.itemView.findViewById(R.id.member_title);
            descText = (TextView) this.itemView.findViewById(R.id.member_desc);
            buyButtonLayout = (RelativeLayout) this.itemView.findViewById(R.id.relative_buy_btn);
            image = (ImageView) this.itemView.findViewById(R.id.member_image);
            buttonText = (TextView) this.itemView.findViewById(R.id.btn_txt);
            imageText = (TextView) this.itemView.findViewById(R.id.img_txt);

            // The buy button is made visible once per holder, and no bind hides it again.
            buyButtonLayout.setVisibility(View.VISIBLE);

        }

        public void update(InvestmentItem item)
        {
            if (item == null)
            {
                return;
            }

            // The item's image path is appended directly to the image server base URL and handed
            // to the loader together with the default cover drawable.
            String imgUrl = ServerUrls.getImageServerBaseUrl() + item.getImg();
            ChatUtils.setImageWithAnimWithBitmap(image, imgUrl, R.drawable.default_cover_image_small);
            titleText.setText(LotteryUtils.getFormattedAmountMinMaxAmount(item.getPrice(), 2, 4) + " " + item.getCurrency());

            // An empty or null body hides the description, so a recycled row does not keep the
            // previous item's text. Otherwise the body is rendered as HTML.
            if (!TextUtils.isEmpty(item.getBodyMsg()))
            {
                descText.setText(Html.fromHtml("" + item.getBodyMsg()));
                descText.setVisibility(View.VISIBLE);
            }
            else
            {
                descText.setVisibility(View.GONE);
            }

            buttonText.setText(item.getBtnTxt());
            // The unit count is followed by the localized units string, read through the
            // application context.
            imageText.setText(item.getUnitCount() + " "+ App.getContext().getString(R.string.units));
            imageText.setVisibility(View.VISIBLE);

            // The listener captures this bind's item, so a recycled holder's button always opens
            // the item most recently bound to it.
            buyButtonLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    BuyNewInvestmentActivity.startBuyInvestmentActivity(activity, item);
                }
            });

            if (item.getBtnColor() != null && item.getBtnColor().length() > 0)
            {
                // mutate() gives this view its own drawable state, so recoloring does not reach
                // other views inflated from the same resource. The cast needs the background to be
                // a GradientDrawable. If the cast fails or parseColor rejects the string, the
                // outer catch ends the bind here, after the click listener above is set.
                GradientDrawable gradientDrawable = (GradientDrawable) buyButtonLayout.getBackground().mutate();
                gradientDrawable.setColor(Color.parseColor(item.getBtnColor()));
            }

        }

    }

    class BundleViewHolder extends RecyclerView.ViewHolder
    {
        public TextView       titleText, buttonText, descText, priceText;
        public RelativeLayout buyButtonLayout;
        public final   View itemView;

        public BundleViewHolder(View item)
        {
            super(item);
            this.itemView = item;

            priceText = (TextView) item.findViewById(R.id.txt_prc);
            // This id comes from the com.facebook R class instead of the app's R, so the bundle
            // layout must contain a view with that id or titleText is null.
            titleText = (TextView) itemView.findViewById(com.facebook.R.id.title);
            buyButtonLayout = (RelativeLayout) itemView.findViewById(R.id.relative_buy_btn);
            buttonText = (TextView) itemView.findViewById(R.id.btn_txt);
            descText = (TextView) itemView.findViewById(R.id.desc);

            buyButtonLayout.setVisibility(View.VISIBLE);

        }

        public void update(InvestmentItem item)
        {
            if (item == null)
            {
                return;
            }

            // Uses the same price format as member rows but writes it to priceText, because the
            // title view here shows the item's title.
            priceText.setText(LotteryUtils.getFormattedAmountMinMaxAmount(item.getPrice(), 2, 4) + " " + item.getCurrency());

            if (!TextUtils.isEmpty(item.getBodyMsg()))
            {
                descText.setText(Html.fromHtml("" + item.getBodyMsg()));
                descText.setVisibility(View.VISIBLE);
            }
            else
            {
                descText.setVisibility(View.GONE);
            }

            buttonText.setText(item.getBtnTxt());
            // Concatenating with an empty string turns a null title into the text "null" instead
            // of failing.
            titleText.setText(""+item.getTitle());

            titleText.setVisibility(View.VISIBLE);

            buyButtonLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    BuyNewInvestmentActivity.startBuyInvestmentActivity(activity, item);
                }
            });

            // Recolors the same way as the member row. With no color string the background keeps
            // the color it last had, which can be one set for an earlier item on this holder.
            if (item.getBtnColor() != null && item.getBtnColor().length() > 0)
            {

                GradientDrawable gradientDrawable = (GradientDrawable) buyButtonLayout.getBackground().mutate();
                gradientDrawable.setColor(Color.parseColor(item.getBtnColor()));
            }
        }
    }

}
