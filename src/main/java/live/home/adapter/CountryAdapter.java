package live.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.ui.activity.ChannelListDiscoverActivity;
import com.lantazo.live.ui.activity.CountryRegionActivity;
import com.lantazo.live.ui.activity.LiveStreamersGridActivity;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

/**
 * Country names of the live or channel discovery screens. A tap on a country opens its live
 * streams (live) or its channels; the "+ MORE" entry opens the full country list. The list is
 * kept as given, so the caller changes it and calls notifyDataSetChanged.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    private static final String MORE = "+ MORE";

    private Activity activity;
    private ArrayList<String> countries;
    private boolean isLive;

    /**
     * type is the list style of the callers; all of them show the same plain name rows.
     */
    public CountryAdapter(Activity activity, ArrayList<String> countries, int type, boolean isLive) {
        this.activity = activity;
        this.countries = countries;
        this.isLive = isLive;
    }

    @Override
    public int getItemCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        final String country = countries.get(position);
        holder.nameText.setText(country);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MORE.equals(country)) {
                    ArrayList<String> all = new ArrayList<>(countries);
                    all.remove(MORE);
                    CountryRegionActivity.startActivityForCountry(activity, isLive, all);
                } else if (isLive) {
                    LiveStreamersGridActivity.startActivityForCountrySearch(activity, country);
                } else {
                    ChannelListDiscoverActivity.start(activity, country);
                }
            }
        });
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.country_single_item, parent, false);
        return new CountryViewHolder(view);
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        CountryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.rngCounrtrytxtViewCountryName);
        }
    }
}
