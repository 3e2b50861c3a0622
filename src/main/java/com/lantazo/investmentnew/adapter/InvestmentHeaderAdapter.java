/*
 * Shows a single header row holding a wallet summary, an optional old-investment line, the
 * investment name, a pending-order notice and a nested list of the user's investments backed by a
 * MyInvestmentAdapter. The setters only store data and call notifyDataSetChanged; the rebind that
 * follows reads those fields through bindSummary and bindInvestmentList. Scrolling the nested list
 * near its end asks the InvestmentListener for more investments, and every tap in the header is
 * forwarded to that listener.
 */
package com.lantazo.investmentnew.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.investment.model.Investment;
import com.lantazo.investmentnew.listener.InvestmentListener;
import com.lantazo.investmentnew.model.InvestmentQuote;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.walletgold.model.GoldWalletInfo;
import com.lantazo.walletgold.parser.LotteryUtils;

import java.util.ArrayList;

public class InvestmentHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private CashWalletInfo cashWallet;
    private GoldWalletInfo goldCoinData;
    /**
     * Created in the header holder's constructor, so it stays null until the header row is first
     * created; getInvestmentListItemCount reports 0 until then.
     */
    private MyInvestmentAdapter investmentList;
    private Activity activity;
    private InvestmentListener listener;
    private Investment oldInvestment;
    private ArrayList<Investment> investmentData;
    /**
     * Batches here are appended to the nested list on the next bind and then dropped, while
     * investmentData replaces the nested list as a whole.
     */
    private ArrayList<Investment> pendingData;
    private InvestmentQuote investmentInfo;
    private int displayMode;
    /**
     * The number of rows before the end of the nested list that triggers a load request.
     */
    private int loadThreshold = 10;
    private int lastVisiblePosition;
    private int totalItemCount;

    public InvestmentHeaderAdapter(Activity activity, InvestmentListener investmentListener, int displayMode)
    {
        investmentData = new ArrayList<>();
        pendingData = new ArrayList<>();
        this.activity = activity;
        this.listener = investmentListener;
        this.displayMode = displayMode;
    }

    public int getInvestmentListItemCount()
    {
        return investmentList != null ? investmentList.getItemCount() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // getItemCount is always 1, so position 0 is the only row and it always gets the header
        // holder.
        if (position == 0 && holder instanceof InvestmentHeaderViewHolder)
        {
            InvestmentHeaderViewHolder vh0 = (InvestmentHeaderViewHolder) holder;
            // Both parts are rebound on every notifyDataSetChanged, whichever setter caused it.
            vh0.bindSummary();
            vh0.bindInvestmentList();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType always returns 0, so case 0 always runs and the null start value is
        // never returned.
        switch (viewType)
        {
            case 0:
                View originPostView = inflater.inflate(R.layout.investment_header_layout, parent, false);
                viewHolder = new InvestmentHeaderViewHolder(originPostView);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getItemCount()
    {
        return 1;
    }

    class InvestmentHeaderViewHolder extends RecyclerView.ViewHolder
    {

        private TextView nameText, balanceText, myInvestmentText, buyInvestmentText, totalGoldText, pendingOrderText;
        private RecyclerView listView;
        private CardView summaryCard, infoCard;

        private LinearLayout goldLayout, cashLayout, oldInvestmentLayout;
        public final View itemView;

        InvestmentHeaderViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) this.itemView.findViewById(R.id.txt_investment_name);
            infoCard = (CardView) this.itemView.findViewById(R.id.card_investment_info);
            summaryCard = (CardView) this.itemView.findViewById(R.id.card_view_summery);
            balanceText = (TextView) this.itemView.findViewById(R.id.balance);
            totalGoldText = (TextView) this.itemView.findViewById(R.id.total_gold);
            goldLayout = (LinearLayout) this.itemView.findViewById(R.id.linear_gold);
            cashLayout = (LinearLayout) this.itemView.findViewById(R.id.linear_cash);
            oldInvestmentLayout = (LinearLayout) this.itemView.findViewById(R.id.linear_old_investment_container);
            oldInvestmentLayout.setVisibility(View.GONE);
            myInvestmentText = (TextView) this.itemView.findViewById(R.id.txt_my_investment);
            buyInvestmentText = (TextView) this.itemView.findViewById(R.id.txt_buy_investment);
            pendingOrderText = (TextView) this.itemView.findViewById(R.id.txt_pending_order);
            pendingOrderText.setVisibility(View.GONE);
            nameText.setText("");

            // Mode 1 shows the info card and mode 2 hides it; any other mode leaves the layout's
            // own visibility. Mode 1 also gates the old-investment line in bindSummary.
            if (displayMode == 1)
            {
                infoCard.setVisibility(View.VISIBLE);
            }
            else if (displayMode == 2)
            {
                infoCard.setVisibility(View.GONE);

            }

            listView = (RecyclerView) this.itemView.findViewById(R.id.recycleview_list);
            final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(false);
            listView.setLayoutManager(layoutManager);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                listView.setNestedScrollingEnabled(false);
            }

            // The nested adapter is built here, once per header holder, sharing this adapter's
            // activity and listener and replacing any earlier one in the field.
            investmentList = new MyInvestmentAdapter(activity, listener);
            listView.setAdapter(investmentList);
            // The list stays hidden until bindInvestmentList finds investmentData to show.
            listView.setVisibility(View.GONE);

            listView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    // This runs on every scroll callback, so the request can go out many times
                    // while the end stays near. Example: with 25 rows and the last visible at
                    // position 15, 25 <= 15 + 10 holds and a request is sent; at position 14 it is
                    // not.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Ask for more investments once the end of the list comes near
                    if (totalItemCount <= (lastVisiblePosition + loadThreshold))
                    {
                        listener.sendMyInvestmentRequest();
                    }
                }
            });


            oldInvestmentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onOldInvestmentClick();
                }
            });

            buyInvestmentText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onBuyClick();
                }
            });

            summaryCard.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onSummeryClick();
                }
            });

            goldLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onGoldCoinClick();
                }
            });

            cashLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onCashBalanceClick();
                }
            });

            infoCard.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onInvestmentInfoClick();
                }
            });

            pendingOrderText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onPendingInvestmentClick();
                }
            });


        }

        void bindSummary()
        {
            // A missing gold or cash wallet leaves its text as it was rather than clearing it.
            if (goldCoinData != null)
            {
                totalGoldText.setText(LotteryUtils.getFormattedAmount(goldCoinData.getGoldCoinBalance()));
            }

            if (cashWallet != null)
            {
                balanceText.setText(cashWallet.getmMyCashBalance() + " " + cashWallet.getmMyCashCurr());

            }

            // The old-investment line needs mode 1, an old investment and a positive balance. In
            // every other case it is hidden, so a later bind with a zero balance hides it again.
            if ((displayMode == 1) && (oldInvestment != null) && (oldInvestment.getCurrentBalance() > 0))
            {

                String unitText = oldInvestment.getCurrentBalance() + " " + App.getContext().getString(R.string.units);
                myInvestmentText.setText("" + unitText);
                oldInvestmentLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                oldInvestmentLayout.setVisibility(View.GONE);
            }

            if ((investmentInfo != null) && (! TextUtils.isEmpty(investmentInfo.getInvestmentName())))
            {
                nameText.setText(investmentInfo.getInvestmentName());
            }
            else
            {
                nameText.setText("");
            }

            // With a pending request the notice is shown even when its message is empty, keeping
            // the text it last had.
            if (investmentInfo != null && investmentInfo.isHasPendingRequest() == true)
            {
                if (! TextUtils.isEmpty(investmentInfo.getPendingOrderMsg()))
                {
                    pendingOrderText.setText(investmentInfo.getPendingOrderMsg());
                }
                pendingOrderText.setVisibility(View.VISIBLE);
            }
            else
            {
                pendingOrderText.setVisibility(View.GONE);
            }

        }


        void bindInvestmentList()
        {

            // Pending batches take priority: they are appended with addDataRange, and pendingData
            // is then replaced by an empty list so the same batch is not appended again on the
            // next rebind. This branch leaves the list's visibility unchanged.
            if ((pendingData != null) && (pendingData.size() > 0))
            {
                if (investmentList != null)
                {
                    investmentList.addDataRange(pendingData);

                }

                pendingData = new ArrayList<>();
            }

           else if ((investmentData != null) && (investmentData.size() > 0))
            {
                if (investmentList != null)
                {

                    // addData sorts investmentData in place and keeps that same list, so both
                    // adapters share one list object and clearing investmentData in
                    // removeInvestmentList also empties the nested data. Because every setter
                    // rebinds, this call repeats on each change and re-sorts the list.
                    investmentList.addData(investmentData);
                }

                listView.setVisibility(View.VISIBLE);

            }
            else
            {
                // With no data at all the nested list is emptied and hidden.
                if (investmentList != null)
                {
                    investmentList.removeAll();
                }

                listView.setVisibility(View.GONE);
            }

        }

    }

    public void removeInvestmentList()
    {
        try
        {
            // Both lists are emptied, and the rebind that follows takes the last branch of
            // bindInvestmentList; any exception here is dropped.
            investmentData.clear();
            pendingData.clear();
            notifyDataSetChanged();

        }
        catch (Exception e)
        {
        }

    }

    /**
     * Every setter rebinds the whole header, not just its own part, so bindInvestmentList also
     * runs on a wallet or info change.
     */
    public void setCashWallet(CashWalletInfo cashWallet)
    {
        this.cashWallet = cashWallet;
        notifyDataSetChanged();
    }

    public void setGoldCoinData(GoldWalletInfo goldCoinData)
    {
        this.goldCoinData = goldCoinData;
        notifyDataSetChanged();
    }

    public void setInvestmentData(ArrayList<Investment> investmentData)
    {
        this.investmentData = investmentData;
        notifyDataSetChanged();
    }

    public void setInvestmentInfo(InvestmentQuote investmentInfo)
    {
        this.investmentInfo = investmentInfo;
        notifyDataSetChanged();
    }

    public void setOldInvestment(Investment oldInvestment)
    {
        this.oldInvestment = oldInvestment;
        notifyDataSetChanged();
    }

}
