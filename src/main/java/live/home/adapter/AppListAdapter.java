/*
 * Shows each app in the given ResolveInfo list as a row of the invite grid layout, with its label
 * and icon loaded through the given PackageManager, and hands the tapped app's ResolveInfo to the
 * listener set last. The list is held by reference and never copied, so the caller must notify the
 * adapter after changing it. A null list counts as empty.
 */
package live.home.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import java.util.List;

/**
 * Lists the apps that take a share (icon and label); a tap hands the app's ResolveInfo to the
 * click listener.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    private Context context;
    private PackageManager packageManager;
    private List<ResolveInfo> apps;
    private AppItemClickListener listener;

    public AppListAdapter(Context context, PackageManager packageManager, List<ResolveInfo> apps) {
        this.context = context;
        this.packageManager = packageManager;
        this.apps = apps;
    }

    /**
     * Each click reads this field when it fires, so the listener can be set or replaced after rows
     * are bound. With none set, taps do nothing.
     */
    public void setOnItemClickListener(AppItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Final so the click listener below captures this row's entry. A recycled holder gets a
        // fresh listener on its next bind, so an old entry never leaks into a reused row.
        final ResolveInfo resolveInfo = apps.get(position);
        // Label and icon are loaded from the PackageManager on every bind, not cached, so the cost
        // repeats as rows scroll back into view.
        holder.nameView.setText(resolveInfo.loadLabel(packageManager));
        holder.iconView.setImageDrawable(resolveInfo.loadIcon(packageManager));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(resolveInfo);
                }
            }
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.invite_friend_new_grid_layout, parent, false);
        return new AppViewHolder(view);
    }

    public interface AppItemClickListener {
        void onItemClick(ResolveInfo resolveInfo);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        AppViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.phone_app_list_name_textView);
            iconView = itemView.findViewById(R.id.phone_app_list_icon_iView);
        }
    }
}
