/*
 * Lists the languages from LocaleHelper in a RecyclerView and applies the one the user taps. A
 * boolean intent extra chooses the path. For a logged-in user the locale is set with a server
 * update and the vendor app or HomeActivity is started. Otherwise the locale is set locally, the
 * app restarts at SplashScreen, and this screen finishes. Row highlighting is taken from the
 * language LocaleHelper has saved when each row is bound, not from the isSelected flags. Clicks go
 * from the view holder to the adapter's listener and then to the callback set in onCreate.
 */
package com.lantazo.utils.localization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.SplashScreen;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.VendorAppStarter;
import com.lantazo.utils.localization.dataModel.LanguageDTO;

import java.util.List;

public class LanguageSelectionActivity extends LocalizedActivity {

    /**
     * hasExtra checks this field, but getBoolean below uses the literal "LOGGEDIN_USER". The two
     * match only while this field keeps its initial value.
     */
    public static String LOGGED_IN_USER_EXTRA = "LOGGEDIN_USER";
    /**
     * Stays false when the extra is missing or reading it throws, which sends a tap down the
     * not-logged-in path.
     */
    private boolean loggedInUser = false;
    private List<LanguageDTO> languageList;
    private RecyclerView recyclerView;

    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);


        // Any exception is swallowed, so a bad or missing extras bundle just leaves loggedInUser
        // false.
        try {
            if (getIntent().hasExtra(LOGGED_IN_USER_EXTRA)) {
                loggedInUser = getIntent().getExtras().getBoolean("LOGGEDIN_USER", false);
            }
        } catch (Exception ex) {

        }
        // The adapter gets this same list instance, so the isSelected updates in the click loop
        // act on the entries it binds.
        languageList = LocaleHelper.getLanguageList(this);

        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_language_selection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new LanguageAdapter(languageList, this);
        adapter.SetOnItemClickListener(new LanguageAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, LanguageDTO languageDTO) {
                // A null entry is ignored: no toast, no locale change.
                if (languageDTO == null) {
                    return;
                }
                Toast.makeText(LanguageSelectionActivity.this, languageDTO.getShowableName(), Toast.LENGTH_SHORT).show();
                languageDTO.setIsSelected(true);
                // The logged-in path notifies the server and starts the next screen without
                // calling finish here. The other path restarts from SplashScreen and closes this
                // activity.
                if (loggedInUser) {
                    LocaleHelper.setLocaleUpdateServer(getBaseContext(), languageDTO);
                    if (AppUtils.isAppTypeVendor()) {
                        VendorAppStarter.startVendorApp(LanguageSelectionActivity.this);
                    } else {
                        HomeActivity.startHomeActivity(LanguageSelectionActivity.this);
                    }
                } else {
                    LocaleHelper.setLocale(getBaseContext(), languageDTO);
                    Intent intent = new Intent(LanguageSelectionActivity.this, SplashScreen.class);
                    startActivity(intent);
                    finish();
                }

                // Marks every entry whose ISO name equals the tapped one, ignoring case, and
                // clears the rest. notifyDataSetChanged runs inside the loop, so a list of 5
                // languages triggers 5 refreshes.
                for (int i = 0; i < languageList.size(); i++) {
                    if (languageList.get(i).getIsoName().equalsIgnoreCase(languageDTO.getIsoName())) {
                        languageList.get(i).setIsSelected(true);
                    } else {
                        languageList.get(i).setIsSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen, and the item is still passed on to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds LanguageDTO entries to rows of one layout and reports taps through an optional
     * listener.
     */
    public static class LanguageAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<LanguageDTO> languages;

        public interface OnItemClickListener {
            void onItemClick(View view, LanguageDTO obj);

        }

        OnItemClickListener itemClickListener;
        private Activity activity;

        public LanguageAdapter(List<LanguageDTO> languages, Activity activity) {
            this.languages = languages;
            this.activity = activity;
        }

        public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
            this.itemClickListener = mItemClickListener;
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Always 0, so every row uses the single layout from onCreateViewHolder.
            return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
            LanguageDTO languageDTO = languages.get(position);
            holder.headerTitle.setText(languageDTO.getShowableName());
            holder.wordText.setText(languageDTO.getStringHello() + "");

            // Highlight the row of the currently saved language
            LanguageDTO savedLanguage = LocaleHelper.getLanguage(App.getContext());
            if (savedLanguage != null) {
                if (savedLanguage.getIsoName().equalsIgnoreCase(languageDTO.getIsoName())) {
                    languages.get(position).setIsSelected(true);
                    holder.selectedIndicator.setVisibility(View.VISIBLE);
                    holder.headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.ring_id_tweenty_percent_transparent));
                } else {
                    holder.selectedIndicator.setVisibility(View.INVISIBLE);
                    holder.headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                }
            } else {
                holder.selectedIndicator.setVisibility(View.INVISIBLE);
                holder.headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_selection_row, parent, false);
            return new LanguageViewHolder(view);
        }

        public class LanguageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView headerTitle;
            public final LinearLayout headerLayout;
            private final TextView wordText;
            private final TextView selectedIndicator;


            public LanguageViewHolder(View view) {
                super(view);
                // The whole row view is the click target, so a tap anywhere in the row counts.
                view.setOnClickListener(this);
                headerTitle = (TextView) view.findViewById(R.id.header_title);
                headerLayout = (LinearLayout) view.findViewById(R.id.linear_header);
                wordText = (TextView) view.findViewById(R.id.txt_word);
                selectedIndicator = (TextView) view.findViewById(R.id.txt_selected_indicator);
            }


            @Override
            public void onClick(View v) {
                // Taps do nothing until SetOnItemClickListener has been called. The entry is
                // looked up by the holder's position at click time.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, languages.get(getPosition()));
                }

            }
        }

    }
}
