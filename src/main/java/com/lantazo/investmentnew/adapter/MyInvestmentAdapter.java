/*
 * Lists the user's own investments, one card per Investment showing its current balance and, until
 * a referral has been added, a referral code form. addData replaces the list and redraws all rows,
 * addDataRange appends a sorted batch, and removeAll empties the list. Card taps and referral
 * submissions are passed to the InvestmentListener given at construction, and the adapter only
 * collects the input.
 */
package com.lantazo.investmentnew.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.investment.model.Investment;
import com.lantazo.investmentnew.listener.InvestmentListener;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Collections;

public class MyInvestmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private ArrayList<Investment> investments;
    private Activity activity;
    private InvestmentListener listener;
    /**
     * Each bind writes this field, so it holds the type of the last bound row and does not belong
     * to any one card.
     */
    private int investmentType;

    public MyInvestmentAdapter(Activity activity, InvestmentListener listener)
    {
        this.activity = activity;
        investments = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * The sorted caller list becomes the adapter's own list, so a later addDataRange or removeAll
     * changes that same object.
     */
    public void addData(ArrayList<Investment> investments)
    {
        Collections.sort(investments);
        this.investments = investments;
        notifyDataSetChanged();
    }

    /**
     * Only the new batch is sorted before it is appended. For example, with 5 rows and a batch of
     * 3, positions 5 to 7 are reported as inserted.
     */
    public void addDataRange(ArrayList<Investment> investments)
    {
        Collections.sort(investments);

        int size = this.investments.size();

        this.investments.addAll(investments);
        notifyItemRangeInserted(size, investments.size());
    }

    @Override
    public int getItemCount()
    {
        return investments != null ? investments.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Exceptions while binding are swallowed, and the holder keeps its earlier contents.
        try
        {
            if (holder instanceof MyInvestmentViewHolder)
            {

                Investment investment = investments.get(position);
                ((MyInvestmentViewHolder) holder).update(investment);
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

        View view = inflater.inflate(R.layout.my_investment_cell, parent, false);
        return new MyInvestmentViewHolder(view);
    }

    public void removeAll()
    {
        investments.clear();
        notifyDataSetChanged();
    }

    class MyInvestmentViewHolder extends RecyclerView.ViewHolder
    {
        public TextView unitText;
        public LinearLayout referSection;
        public RelativeLayout investmentCard;
        public EditText referCodeInput;
        public Button submitButton;
        public final View itemView;

        public MyInvestmentViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;

            unitText = itemView.findViewById(R.id.txt_investment_unit);
            referSection = itemView.findViewById(R.id.linear_refer_section);
            investmentCard = itemView.findViewById(R.id.relative_my_investment);
            referCodeInput = itemView.findViewById(R.id.edt_txt_refer_code);
            submitButton = itemView.findViewById(R.id.btn_submit);

            investmentCard.setVisibility(View.VISIBLE);
        }

        public void update(Investment investment)
        {
            if (investment == null)
            {
                return;
            }

            // Both branches set the visibility, so a recycled card never keeps the referral form
            // state of its previous investment.
            if(investment.isReferAdded() == true){

                referSection.setVisibility(View.GONE);
            }
            else {

                referSection.setVisibility(View.VISIBLE);
            }


            // Type 1 is shown in units, type 2 in the country's currency
            investmentType = investment.getInvestmentType();
            if (investmentType == 1) {

                unitText.setText(investment.getCurrentBalance() + " " + App.getContext().getString(R.string.units));
            }
            else if (investmentType == 2)
            {
                unitText.setText(investment.getCurrentBalance() + " " + investment.getCountryIso());
            }
            else
            {
                // Any other type clears the text, so the previous card's balance is not left
                // showing.
                unitText.setText("");
            }

            // The click listeners capture this bind's investment, and each rebind replaces them.
            investmentCard.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onOwnInvestmentClick(investment);
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // The code is trimmed before both the check and the send, so input made only
                    // of spaces counts as empty and shows the toast instead.
                    if (! TextUtils.isEmpty(referCodeInput.getText().toString().trim())){

                        listener.onReferAdd(referCodeInput.getText().toString().trim(), investment.getInvestmentID());
                    }
                    else {

                        Toast.makeText(App.getContext(), R.string.enter_referral_code, Toast.LENGTH_SHORT).show();
                    }


                }
            });

        }
    }
}
