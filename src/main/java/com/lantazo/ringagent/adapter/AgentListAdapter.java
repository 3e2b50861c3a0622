/*
 * Feeds a RecyclerView with a search and filter header at position 0, followed by one row per
 * agent profile, so adapter position p shows agents[p - 1]. Every user action in either kind of
 * row is forwarded to the AgentListListener given at construction; the adapter does no filtering
 * or loading itself. The chosen district and upazila names are stored in the adapter and pushed
 * into the header on the full rebind that setDistrictInfo or setUpazilaInfo triggers. addItems
 * appends agents and removeAll drops them, and the header row stays in place in both cases.
 */
package com.lantazo.ringagent.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AgentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds agent rows only; the header has no entry here, which is why counts and positions are
     * offset by one.
     */
    private ArrayList<Profile> agents = new ArrayList<>();
    private Activity activity;
    /**
     * Set through setDistrictInfo and setUpazilaInfo; a null or empty value means nothing is
     * chosen, and the header then shows the select prompt.
     */
    private String districtName, upazilaName;
    private AgentListListener listener;

    public AgentListAdapter(Activity activity, AgentListListener listener) {
        this.activity = activity;
        this.listener = listener;
        agents = new ArrayList<>();
    }

    /**
     * Appends to the end and notifies only the new range. Example: with 3 agents stored and 2
     * added, oldSize becomes 4, so adapter positions 4 and 5 are inserted.
     */
    public void addItems(ArrayList<Profile> items) {
        int oldSize = agents.size();
        agents.addAll(items);
        // Agents start at position 1, after the search filter header.
        notifyItemRangeInserted(++oldSize, items.size());
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty agent list still gives a count of 1 and the
        // filter row stays visible.
        return agents.size() + 1;
    }

    /**
     * Type 0 is the header at position 0 and type 1 is every agent row; onCreateViewHolder and
     * onBindViewHolder rely on this same split, so the casts there hold.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it are not announced to the
     * RecyclerView.
     */
    public ArrayList<Profile> getAgentList() {
        return agents;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (position == 0) {
            ((SearchFilterViewHolder) holder).updateUI();
        } else {
            ((AgentViewHolder) holder).updateUI(agents.get(position - 1));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agent_search_filter_layout, parent, false);
            return new SearchFilterViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agent_list_ui, parent, false);
            return new AgentViewHolder(view);
        }
    }

    /**
     * Header row with the search field, the QR scan button and the division, district and upazila
     * pickers; it keeps its current TextWatcher so the next bind can detach it.
     */
    private class SearchFilterViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView districtNameText, upazilaNameText, scanQrButton, divisionNameText;
        private LinearLayout districtHolder, upazilaHolder, divisionHolder;
        private EditText searchField;
        private TextWatcher searchWatcher;

        public SearchFilterViewHolder(View view) {
            super(view);
            this.rootView = view;
            divisionNameText = view.findViewById(R.id.division_name_tv);
            districtNameText = view.findViewById(R.id.district_name_tv);
            upazilaNameText = view.findViewById(R.id.upazilla_name_tv);
            divisionHolder = view.findViewById(R.id.divisionHolderLayout);
            districtHolder = view.findViewById(R.id.districtHolderLLayout);
            upazilaHolder = view.findViewById(R.id.upazillaHolderLLayout);
            searchField = view.findViewById(R.id.edt_txt_search_field);
            // Forces the search field visible whatever the layout's default is.
            searchField.setVisibility(View.VISIBLE);
            scanQrButton = view.findViewById(R.id.scan_qr);
        }

        /**
         * Runs on every bind, including each notifyDataSetChanged from the setters, so it
         * reattaches the click listeners and rebuilds the picker labels from the adapter's current
         * names.
         */
        public void updateUI() {
            scanQrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onQRCodeSelected();
                }
            });
            // Detaches the watcher from the previous bind first; without this, each rebind would
            // stack one more watcher and every keystroke would reach the listener several times.
            if (searchWatcher != null) {
                searchField.removeTextChangedListener(searchWatcher);
            }
            // beforeTextChanged passes on the text as it was before the edit, and afterTextChanged
            // passes on the Editable after it.
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    listener.beforeTextChange(charSequence);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    listener.afterTextChange(editable);
                }
            };
            searchField.addTextChangedListener(searchWatcher);

            divisionHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDivisionClick();
                }
            });

            districtHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDistrictClick();
                }
            });
            upazilaHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSubDistrictClick();
                }
            });

            // The upazila picker depends on a district: with no district name it is dimmed to 0.6
            // alpha and disabled, so its click does not fire; once a district is set, it returns
            // to full opacity and is enabled.
            if (TextUtils.isEmpty(districtName)) {
                districtNameText.setText(App.getContext().getString(R.string.select_korun));
                upazilaNameText.setAlpha(0.6f);
                upazilaHolder.setEnabled(false);
            } else {
                districtNameText.setText(districtName);
                upazilaNameText.setAlpha(1);
                upazilaHolder.setEnabled(true);
            }
            // The label text comes only from upazilaName; the district check above changes just
            // its opacity and enabled state.
            if (TextUtils.isEmpty(upazilaName)) {
                upazilaNameText.setText(App.getContext().getString(R.string.select_korun));
            } else {
                upazilaNameText.setText(upazilaName);
            }

        }
    }

    /**
     * Row for one agent profile; each bind sets the category views in both branches, so a recycled
     * holder does not keep a previous agent's category.
     */
    private class AgentViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ProfileImageView profileImage;
        private TextView nameText, idText, categoryNameText;
        private ImageButton chatButton;
        private ImageView categoryImage;

        public AgentViewHolder(View view) {
            super(view);
            this.rootView = view;
            profileImage = view.findViewById(R.id.profile_img);
            nameText = view.findViewById(R.id.agnet_name);
            chatButton = view.findViewById(R.id.btn_chat);
            idText = view.findViewById(R.id.agent_id);
            categoryNameText = view.findViewById(R.id.agent_cat_name);
            categoryImage = view.findViewById(R.id.agent_cat_image);

        }

        /**
         * Fills the row from the profile and binds the chat and avatar clicks to this same
         * profile, captured as final.
         */
        public void updateUI(final Profile profile) {
            // The avatar loads only when there is an activity; getImagePath() must return non-null
            // here because it is trimmed before use.
            if (activity != null) {
                ProfileImageUtils.setImageFromProfile(Glide.with(activity), profileImage, profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
            }
            nameText.setText(profile.getFirstName());
            idText.setText(profile.getFormatedUId());

            // Category data comes from the profile's JSON object; optString gives an empty string
            // for a missing key, so the length checks below then skip colouring and image loading.
            if (profile.getJsonObject() != null) {
                int catID = profile.getJsonObject().optInt("catId");
                String catName = profile.getJsonObject().optString("nm");
                String imagePath = profile.getJsonObject().optString("icn");
                String color = profile.getJsonObject().optString("btnClr");

                categoryNameText.setVisibility(View.VISIBLE);
                categoryImage.setVisibility(View.VISIBLE);

                categoryNameText.setText(catName);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (color != null && color.length() > 0) {
                        // mutate() gives this view its own copy of the background, so recolouring
                        // does not change other views that share the drawable; the cast needs the
                        // layout background to be a GradientDrawable shape, and Color.parseColor
                        // throws on a string it cannot parse.
                        GradientDrawable shape = (GradientDrawable) categoryNameText.getBackground().mutate();
                        shape.setColor(Color.parseColor(color));

                    }
                    // The text turns white only on API 23 and up, where Context.getColor(int)
                    // exists.
                    categoryNameText.setTextColor(activity.getColor(R.color.white));


                }

                if (imagePath != null && imagePath.length() > 0) {
                    // The icon URL is the image server base joined directly to the icn path;
                    // SOURCE caches the downloaded original on disk.
                    DrawableRequestBuilder data = Glide.with(App.getContext()).load(ServerUrls.getImageServerBaseUrl() + imagePath);

                    data.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                    data.into(categoryImage);


                } else {
                    // Clears any pending or finished Glide load on the recycled ImageView, so an
                    // earlier agent's icon cannot show up in this row.
                    Glide.clear(categoryImage);
                    categoryImage.setImageDrawable(null);
                }

            } else {
                // Without JSON the category views are hidden, which undoes a visible state left by
                // an earlier bind.
                categoryNameText.setVisibility(View.GONE);
                categoryImage.setVisibility(View.GONE);
            }
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onChatButtonClick(profile);
                }
            });

            // Only the avatar reports onItemClick, not the whole row.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(profile);
                }
            });
        }
    }

    /**
     * Empties the agents; the header stays because getItemCount adds one.
     */
    public void removeAll() {
        agents.clear();
        notifyDataSetChanged();
    }

    /**
     * Full rebind so the header picks up the new name; agent rows are rebound as well.
     */
    public void setDistrictInfo(String districtName) {
        this.districtName = districtName;

        notifyDataSetChanged();
    }

    /**
     * Stores the upazila label and rebinds all rows, so the header shows it on its next updateUI.
     */
    public void setUpazilaInfo(String upazilaName) {
        this.upazilaName = upazilaName;
        notifyDataSetChanged();
    }

    /**
     * The header calls the text, division, district, subdistrict and QR callbacks; agent rows call
     * onChatButtonClick and onItemClick.
     */
    public interface AgentListListener {


        void beforeTextChange(CharSequence charSequence);

        void afterTextChange(Editable editable);

        void onChatButtonClick(Profile profile);

        void onItemClick(Profile profile);

        void onDivisionClick();

        void onDistrictClick();

        /**
         * Fired by the upazila picker, and only while it is enabled because a district is set.
         */
        void onSubDistrictClick();
        void onQRCodeSelected();

    }

}
