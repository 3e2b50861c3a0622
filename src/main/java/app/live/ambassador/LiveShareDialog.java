/*
 * Shows a bottom sheet listing every activity that accepts a plain-text ACTION_SEND and sends the
 * share URL to whichever one is tapped. onAttach captures the PackageManager and Context,
 * setupDialog inflates and keeps the root view, and onActivityCreated reads the arguments, binds
 * the views and starts ShareLoadTask once per instance. The task queries matching activities on
 * the main thread in onPreExecute, sorts them on a worker thread, then hides the progress bar and
 * builds the list in onPostExecute. shareUrl and roleId, read from the arguments, are what the
 * click listener later puts into the outgoing intent.
 */
package app.live.ambassador;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import live.home.adapter.AppListAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveShareDialog extends BottomSheetDialogFragment {

	/**
	 * Bundle keys that newInstance writes and onActivityCreated reads back.
	 */
	public static String EXTRA_SHARE_URL = "extra_share_url_live";
	public static String ROLE_ID_KEY = "role_id_live";
	public static String EXTRA_HIDE_RING_ID = "extra_hide_ringID";
	private String shareUrl;
	private long roleId;

	private TextView titleView;
	private boolean hideRingId;
	private ProgressBar progressBar;
	private RecyclerView recyclerView;
	/**
	 * Builds an explicit ACTION_SEND intent aimed at the tapped activity's package and class name,
	 * carrying the share URL as EXTRA_TEXT, and still starts it through a chooser titled "Share".
	 */
	private AppListAdapter.AppItemClickListener itemClickListener = new AppListAdapter.AppItemClickListener() {
		@Override
		public void onItemClick(ResolveInfo resolveInfo) {
			ActivityInfo ai = resolveInfo.activityInfo;
			ComponentName name = new ComponentName(ai.applicationInfo.packageName, ai.name);
			Intent sendIntent= new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.setComponent(name);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Live Share");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

			// roleId falls back to 0 when the argument is absent, so extRoleID is attached only
			// for a positive id.
			if(roleId> 0){
				sendIntent.putExtra("extRoleID", roleId);
			}
			ShareHelper.debugLog("ModalBottomSheetDialog", "share url : " + shareUrl);
			startActivity(Intent.createChooser(sendIntent, "Share"));
		}
	};
	private PackageManager packageManager;
	private Context context;

	/**
	 * Dismisses the fragment once the sheet reaches STATE_HIDDEN; slide offsets are ignored.
	 */
	private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState) {
			if (newState == BottomSheetBehavior.STATE_HIDDEN) {
				dismiss();
			}
		}
		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
	};

	/**
	 * Searches inside rootView, so it returns real views only after setupDialog has inflated it;
	 * initUI relies on that order.
	 */
	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Runs from onPostExecute, after resolveInfos has been filled and sorted, so the adapter
	 * receives the final order; the click listener is attached to the adapter after it is set on
	 * the RecyclerView.
	 */
	private void setupRecyclerView() {
		AppListAdapter appListAdapter = new AppListAdapter(context, packageManager, resolveInfos);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(appListAdapter);
		appListAdapter.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Filled in onPreExecute on the main thread, reordered in place by the background sort, then
	 * handed to the adapter.
	 */
	private List<ResolveInfo> resolveInfos;
	/**
	 * Fixed priority order: own app first, then the listed packages, then the "Messages" and
	 * "Email" labels, and the rest alphabetically with case ignored. Each check tests a before b,
	 * so the first matching package decides; when a and b both match it, the later checks and
	 * then the label decide. For example, a = whatsapp and b = viber reaches the
	 * b-viber check first and returns 18, so viber sorts ahead. Twitter is promoted only for its
	 * "Tweet" activity. Runs on the background thread because loadLabel is called inside every
	 * comparison.
	 */
	private void sortResolveInfos() {
		Collections.sort(resolveInfos, new Comparator<ResolveInfo>(){
			public int compare(ResolveInfo a, ResolveInfo b) {
				// Labels are loaded once per comparison for the label checks and the final
				// alphabetical step; the Messages and Email checks load them again.
				String aName = String.valueOf(a.loadLabel(packageManager));
				String bName = String.valueOf(b.loadLabel(packageManager));
				// Collections.sort only uses the sign; the magnitudes just mirror each rule's
				// rank. Every rule comes as a mirrored pair, so compare(a, b) equals -compare(b,
				// a) and the ordering stays consistent.
				if (a.activityInfo.packageName.equals("com.lantazo.ringagent") && !b.activityInfo.packageName.equals("com.lantazo.ringagent")) return -21;
				if (b.activityInfo.packageName.equals("com.lantazo.ringagent") && !a.activityInfo.packageName.equals("com.lantazo.ringagent")) return 21;
				if (a.activityInfo.packageName.equals("com.facebook.orca") && !b.activityInfo.packageName.equals("com.facebook.orca")) return -20;
				if (b.activityInfo.packageName.equals("com.facebook.orca") && !a.activityInfo.packageName.equals("com.facebook.orca")) return 20;
				if (a.activityInfo.packageName.equals("com.facebook.katana") && !b.activityInfo.packageName.equals("com.facebook.katana")) return -19;
				if (b.activityInfo.packageName.equals("com.facebook.katana") && !a.activityInfo.packageName.equals("com.facebook.katana")) return 19;
				if (a.activityInfo.packageName.equals("com.viber.voip") && !b.activityInfo.packageName.equals("com.viber.voip")) return -18;
				if (b.activityInfo.packageName.equals("com.viber.voip") && !a.activityInfo.packageName.equals("com.viber.voip")) return 18;
				if (a.activityInfo.packageName.equals("com.skype.raider") && !b.activityInfo.packageName.equals("com.skype.raider")) return -17;
				if (b.activityInfo.packageName.equals("com.skype.raider") && !a.activityInfo.packageName.equals("com.skype.raider")) return 17;
				if (a.activityInfo.packageName.equals("com.whatsapp") && !b.activityInfo.packageName.equals("com.whatsapp")) return -16;
				if (b.activityInfo.packageName.equals("com.whatsapp") && !a.activityInfo.packageName.equals("com.whatsapp")) return 16;
				if (a.activityInfo.packageName.equals("com.imo.android.imoim") && !b.activityInfo.packageName.equals("com.imo.android.imoim")) return -15;
				if (b.activityInfo.packageName.equals("com.imo.android.imoim") && !a.activityInfo.packageName.equals("com.imo.android.imoim")) return 15;
				if (a.activityInfo.packageName.equals("com.instagram.android") && !b.activityInfo.packageName.equals("com.instagram.android")) return -14;
				if (b.activityInfo.packageName.equals("com.instagram.android") && !a.activityInfo.packageName.equals("com.instagram.android")) return 14;
				if (a.activityInfo.packageName.equals("com.twitter.android") && aName.equals("Tweet") && !(b.activityInfo.packageName.equals("com.twitter.android") && bName.equals("Tweet"))) return -13;
				if (b.activityInfo.packageName.equals("com.twitter.android") && bName.equals("Tweet") && !(a.activityInfo.packageName.equals("com.twitter.android") && aName.equals("Tweet"))) return 13;
				if (a.activityInfo.packageName.equals("com.snapchat.android") && !b.activityInfo.packageName.equals("com.snapchat.android")) return -12;
				if (b.activityInfo.packageName.equals("com.snapchat.android") && !a.activityInfo.packageName.equals("com.snapchat.android")) return 12;
				// These two rules match on the displayed label rather than the package, so any
				// activity whose label is exactly Messages or Email is promoted.
				if (a.loadLabel(packageManager).equals("Messages") && !b.loadLabel(packageManager).equals("Messages")) {
					return -11;
				}
				if (b.loadLabel(packageManager).equals("Messages") && !a.loadLabel(packageManager).equals("Messages")) {
					return 11;
				}
				if (a.loadLabel(packageManager).equals("Email") && !b.loadLabel(packageManager).equals("Email")) {
					return -10;
				}
				if (b.loadLabel(packageManager).equals("Email") && !a.loadLabel(packageManager).equals("Email")) {
					return 10;
				}
				// Unranked entries fall back to case-insensitive label order: "beta" against
				// "Alpha" gives a positive result, so Alpha sorts first.
				return aName.compareToIgnoreCase(bName);
			}
		});
		// The sort has already put the first-ranked package at index 0, so only that slot needs
		// checking; hideRingId is tested first, so get(0) is reached only when hiding is
		// requested.
		if (hideRingId && resolveInfos.get(0).activityInfo.packageName.equals("com.lantazo.ringagent")) {
			resolveInfos.remove(0);
		}
	}

	/**
	 * Lets the fragment supply the task's three steps, so the static task class holds no direct
	 * reference to the fragment.
	 */
	private interface ShareTaskCallback{
		void doInBackground();
		void onPostExecute();
		void onPreExecute();
	}

	/**
	 * Forwards each AsyncTask phase to its callback: onPreExecute and onPostExecute run on the
	 * main thread, doInBackground on a worker thread. It returns null, so the callback works
	 * through the fragment's fields instead of a result.
	 */
	private static class ShareLoadTask extends AsyncTask{
		ShareTaskCallback callback;

		public ShareLoadTask(ShareTaskCallback callback){
			this.callback=callback;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			callback.doInBackground();
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			callback.onPostExecute();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			callback.onPreExecute();
		}
	}

	/**
	 * Needs rootView from setupDialog; an id missing from the inflated layout leaves its field
	 * null.
	 */
	private void initUI(){
		titleView = (TextView) findViewById(R.id.dialog_title);
		progressBar = (ProgressBar) findViewById(R.id.progess_bar);
		recyclerView = (RecyclerView) findViewById(R.id.dialog_recycle_view);
	}

	/**
	 * Puts all three values in the fragment arguments so they survive recreation of the fragment,
	 * which fields set directly would not.
	 */
	public static LiveShareDialog newInstance(String shareUrl, long roleId,
			boolean hideRingId) {
		LiveShareDialog bottomSheetDialog = new LiveShareDialog();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_SHARE_URL, shareUrl);
		bundle.putLong(ROLE_ID_KEY, roleId);
		bundle.putBoolean(EXTRA_HIDE_RING_ID, hideRingId);
		bottomSheetDialog.setArguments(bundle);
		return bottomSheetDialog;
	}

	/**
	 * Kept per instance so onActivityCreated creates and starts the load at most once for this
	 * fragment.
	 */
	private ShareLoadTask shareTask;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() is expected to be non-null, as it is when the fragment comes from
		// newInstance.
		shareUrl = getArguments().getString(EXTRA_SHARE_URL);
		roleId = getArguments().getLong(ROLE_ID_KEY, 0);
		hideRingId = getArguments().getBoolean(EXTRA_HIDE_RING_ID, false);
		initUI();
		if (shareTask == null) {
			shareTask = new ShareLoadTask(new ShareTaskCallback() {
				@Override
				public void doInBackground() {
					sortResolveInfos();
				}
				@Override
				public void onPostExecute() {
					progressBar.setVisibility(View.GONE);
					setupRecyclerView();
				}
				@Override
				public void onPreExecute() {
					// Runs on the main thread before the worker starts, so resolveInfos is
					// assigned before sortResolveInfos reads it.
					Intent sharingIntent = new Intent();
					sharingIntent.setAction(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					resolveInfos = packageManager.queryIntentActivities(sharingIntent, 0);
					progressBar.setVisibility(View.VISIBLE);
				}
			});

			// LiveUtils chooses between the shared THREAD_POOL_EXECUTOR and execute(), which uses
			// AsyncTask's default serial executor.
			if (LiveUtils.executeAsysTaskWithPool()) {
				shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				shareTask.execute();
			}
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Captured here because onPreExecute, the sort and the adapter need them, and onAttach
		// runs before onActivityCreated starts the task.
		packageManager = context.getPackageManager();
		this.context = context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View rootView = null;

	@SuppressLint("RestrictedApi")
	@Override
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		// The root view is inflated once and reused on later calls; the window animation is set
		// only on that first call.
		if(rootView == null){
			rootView = View.inflate(getContext(),  R.layout.live_bottom_sheet_dialog_layout, null);
			dialog.getWindow().getAttributes().windowAnimations =R.style.DialogAnimation ;
		}
		dialog.setContentView(rootView);
	}
}
