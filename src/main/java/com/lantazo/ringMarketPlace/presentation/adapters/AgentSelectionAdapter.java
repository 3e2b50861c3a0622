/*
 * RecyclerView adapter for a list of agent profiles, with at most one selected agent tracked in
 * selectedAgent. Each row shows an image, first name, formatted id and an optional category badge
 * read from the profile's JSON object. Tapping a row toggles its checkbox, updates selectedAgent
 * and reports the agent or null to the listener. It then posts a full refresh after 100 ms so
 * other rows re-render their checks. addItems appends, removeAll clears items and selection, and
 * updateSelection auto-selects a lone agent whose id matches a suggestion.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;

public class AgentSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private OnAgentClickListener listener;
    private Profile selectedAgent;
    private ArrayList<Profile> agents;

    public AgentSelectionAdapter(Activity activity, OnAgentClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        agents=new ArrayList<>();
    }

    /**
     * Appends rather than replaces; e.g. with 3 agents shown and 2 added, it notifies an insert at
     * position 3 of 2 items. items must be non-null.
     */
    public void addItems(ArrayList<Profile>items){
        int recentSize = agents.size();
        agents.addAll(items);
        notifyItemRangeInserted(recentSize, items.size());
    }

    /**
     * Returns the adapter's own list, so changes made through it skip the adapter's notifications.
     */
    public ArrayList<Profile>getAgentList(){
        return agents;
    }

    @Override
    public int getItemCount() {
        return agents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AgentViewHolder)holder).updateUI(agents.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agent_selection_layout, parent, false);
        return new AgentViewHolder(view);
    }

    /**
     * Non-static inner class, so each row reads and writes the adapter's selectedAgent, activity
     * and listener.
     */
    private class AgentViewHolder extends RecyclerView.ViewHolder{
        private View rootView;
        private ProfileImageView profileImage;
        private TextView nameText;
        private CheckBox selectorCheckBox;
        private TextView idText;
        private TextView categoryText;
        private ImageView categoryImage;

        public AgentViewHolder(View rootView) {
            super(rootView);
            this.rootView =  rootView;
            profileImage = rootView.findViewById(R.id.profile_img);
            nameText = rootView.findViewById(R.id.agnet_name);
            selectorCheckBox = rootView.findViewById(R.id.method_selector);
            idText =  rootView.findViewById(R.id.agent_id);
            categoryText = rootView.findViewById(R.id.agent_cat_name);
            categoryImage = rootView.findViewById(R.id.agent_cat_image);
            // Taps go to the row's click listener, which toggles the checkbox itself, keeping the
            // checkbox and selectedAgent in step.
            selectorCheckBox.setClickable(false);

        }

        public void updateUI(final Profile agent){
            // agent.getImagePath() must be non-null because it is trimmed.
            if(activity!=null)ProfileImageUtils.setImageFromProfile(Glide.with(activity),
                    profileImage,
                    agent.getImagePath().trim(),
                    agent.getFullName(),
                    agent.getProfileColor(),
                    agent.getUpdateTime());
            nameText.setText(agent.getFirstName());
            idText.setText(agent.getFormatedUId());
            // Rows are recycled, so both branches set category visibility explicitly.
            if(agent.getJsonObject()!=null){
                int catId = agent.getJsonObject().optInt("catId");
                // optString returns an empty string for a missing key, which the length checks
                // below treat as absent.
                String catName = agent.getJsonObject().optString("nm");
                String image = agent.getJsonObject().optString("icn");
                String catColor = agent.getJsonObject().optString("btnClr");
                categoryText.setVisibility(View.VISIBLE);
                categoryImage.setVisibility(View.VISIBLE);

                categoryText.setText(catName);
                // Context.getColor needs API 23, so on older devices the whole badge styling is
                // skipped and the layout's colours stay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // mutate() keeps the colour change on this row's drawable instead of the
                    // shared one; Color.parseColor throws on a malformed colour string.
                    if (catColor != null && catColor.length() > 0) {
                        ((GradientDrawable) categoryText.getBackground().mutate()).setColor(Color.parseColor(catColor));
                    }
                    categoryText.setTextColor(activity.getColor(R.color.white));

                }
                if(image!=null && image.length()>0){
                    // The icon value is appended to the image server base URL, and the source data
                    // is cached on disk.
                    DrawableTypeRequest<String> builder = Glide.with(App.getContext()).load(ServerUrls.getImageServerBaseUrl() + image);
                    builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    builder.into(categoryImage);
                } else {
                    // Cancels any pending load from the row's previous agent so a recycled row
                    // does not show a stale icon.
                    Glide.clear(categoryImage);
                    categoryImage.setImageDrawable(null);
                }
            } else {
                categoryText.setVisibility(View.GONE);
                categoryImage.setVisibility(View.GONE);
            }

            // Compared by user table id, so a different Profile object for the same agent still
            // shows as checked.
            if(selectedAgent!=null && selectedAgent.getUserTableId() == agent.getUserTableId()){
                selectorCheckBox.setChecked(true);
            }else {
                selectorCheckBox.setChecked(false);
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle first, then read: tapping an unchecked row selects its agent, while
                    // tapping the checked row clears the selection and reports null.
                    selectorCheckBox.setChecked(!selectorCheckBox.isChecked());
                    if(selectorCheckBox.isChecked()){
                        selectedAgent = agent;
                        listener.onItemClick(selectedAgent);
                    } else {
                        selectedAgent = null;
                        listener.onItemClick(null);
                    }

                    try {
                        // The full rebind runs 100 ms later on the main thread and unchecks the
                        // previously selected row; any exception from posting is swallowed.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        }, 100);
                    }catch (Exception e){
                    }
                }
            });
        }
    }

    public void removeAll(){
        // Selection is cleared with the items so a removed agent is not shown as checked among new
        // ones.
        selectedAgent = null;
        agents.clear();
        notifyDataSetChanged();

    }

    public interface OnAgentClickListener{
        public void onItemClick(Profile selectedAgent);
    }

    public void updateSelection(String suggestedAgentId) {
        // Acts only when exactly one agent is listed; the id is compared with spaces removed and
        // case ignored, e.g. "12 34" matches "1234". A mismatch leaves the selection unchanged.
        if(agents!=null && agents.size() == 1){
            Profile selectAgent = agents.get(0);
            if(selectAgent.getFormatedUId().replaceAll(" ", "").equalsIgnoreCase(suggestedAgentId)){
                selectedAgent = selectAgent;
                listener.onItemClick(selectedAgent);
                notifyDataSetChanged();
            }
        }
    }
}
