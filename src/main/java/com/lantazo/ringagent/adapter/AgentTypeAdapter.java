/*
 * Lists agent types as a mix of header rows and type cards, and each model's getViewType picks the
 * layout: 0 for a header that shows only the description, 1 for a card with name, description,
 * benefits and a deposit area. Cards take optional colours from the model's JSON object, and their
 * benefit rows are rebuilt on every bind. Tapping a card's deposit area opens AgentPaymentActivity
 * directly, with no listener involved.
 */
package com.lantazo.ringagent.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.ringagent.activities.AgentPaymentActivity;
import com.lantazo.ringagent.model.AgentType;

import java.util.List;

public class AgentTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Used as given; the adapter never adds or removes entries.
     */
    private List<AgentType> types;

    public AgentTypeAdapter(Activity activity, List<AgentType> types) {
        this.activity = activity;
        this.types = types;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * The view type comes from the model, so it has to be 0 or 1 to match a case in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return types.get(position).getViewType();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the view type, picks the branch, so a header holder never
        // touches card views.
        AgentType type = types.get(position);

        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).statusText.setText(type.getDes());
        } else if (holder instanceof TypeItemViewHolder) {
            ((TypeItemViewHolder) holder).typeNameText.setText(type.getName());
            ((TypeItemViewHolder) holder).typeDescriptionText.setText(type.getDes());

            // Styling applies only when a JSON object is present. On API 23 and up, btnClr is
            // parsed only when non-empty, so a present value must hold a colour Color.parseColor
            // accepts. A missing key gives "" and is skipped.
            if (type.getJsonObject() != null) {
                String imagePath = type.getJsonObject().optString("icn");
                String color = type.getJsonObject().optString("btnClr");
                String bgColor = type.getJsonObject().optString("bgClr");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (bgColor != null && bgColor.length() > 0) {
                        // mutate() detaches this card's background so the colour stays on this
                        // row; the cast requires the status layout's background to be a
                        // GradientDrawable.
                        GradientDrawable shape = (GradientDrawable) ((TypeItemViewHolder) holder).statusLayout.getBackground().mutate();
                        shape.setColor(Color.parseColor(bgColor));
                    }
                    // btnClr replaces the deposit area's background with a plain colour.
                    if (color != null && color.length() > 0) {
                        ((TypeItemViewHolder) holder).depositLayout.setBackgroundColor(Color.parseColor(color));
                    }
                }
            }

            ((TypeItemViewHolder) holder).benefitsLayout.removeAllViews();
            // Benefit rows were cleared just above, so a recycled card keeps no rows from an
            // earlier type; each benefit becomes a TextView formatted with list_item_row, with
            // padding in pixels, added in list order.
            if (type.getBenefits() != null) {

                for (int i = 0; i < type.getBenefits().size(); i++) {
                    TextView textView = new TextView(activity);
                    textView.setText(activity.getString(R.string.list_item_row, type.getBenefits().get(i)));
                    textView.setPadding(2, 5, 2, 5);
                    ((TypeItemViewHolder) holder).benefitsLayout.addView(textView);
                }
            }

            ((TypeItemViewHolder) holder).depositLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every card opens the same payment screen; the bound type is not passed to
                    // it.
                    AgentPaymentActivity.startAgentPaymentActivity(activity);
                }
            });

        }

    }


    /**
     * Fields are public so onBindViewHolder can set them directly through casts.
     */
    class TypeItemViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public TextView typeNameText, typeDescriptionText;
        public LinearLayout statusLayout, benefitsLayout, depositLayout;

        TypeItemViewHolder(View view) {
            super(view);
            this.rootView = view;
            statusLayout = rootView.findViewById(R.id.agent_status_type);
            typeNameText = rootView.findViewById(R.id.agent_type_name);
            typeDescriptionText = rootView.findViewById(R.id.agent_type_des);
            benefitsLayout = rootView.findViewById(R.id.agent_type_benifits);
            depositLayout = rootView.findViewById(R.id.agent_deposit);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView statusText;

        public HeaderViewHolder(View view) {
            super(view);
            statusText = view.findViewById(R.id.txt_agent_status_body);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflate = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh = null;
        View view;

        // Type 0 inflates the header layout and type 1 the card layout.
        switch (viewType) {

            case 0:
                view = inflate.inflate(R.layout.agent_type_header, parent, false);
                vh = new HeaderViewHolder(view);
                break;


            case 1:
                view = inflate.inflate(R.layout.agent_type_item_row, parent, false);
                vh = new TypeItemViewHolder(view);
                break;
        }

        if (vh != null) {
            return vh;
        }


        return null;
    }
}
