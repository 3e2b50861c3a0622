/*
 * Shows a user's photo albums as a paged grid that loads more as the user scrolls, and lets an
 * album owner rename an album, delete it or change its cover. It can also run in a picking mode
 * that hands a chosen image back to the caller. onCreate registers for server packets, builds the
 * views, reads the launch extras, attaches the adapter and asks for the first page. Replies arrive
 * in onReceivedMessage, which appends pages or looks albums up in albumMap by id to rename,
 * re-cover or remove them, posting view changes to the UI thread. The long-pressed album is kept
 * in selectedAlbum, and the cover-change path reads it later.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.BookSingleAlbumImagesActivityRecycle;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import com.bumptech.glide.Glide;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the server action codes in receivedActions; its own onClick and onLocalDataReceived
 * do nothing.
 */
public class RingAlbumActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {

	private static String			TAG							= "RingAlbumActivity";
	public static String			EXTRA_FUID					= "fuid";
	public static String			EXTRA_FUTID					= "futid";
	public static String			EXTRA_FND_NAME				= "fndName";
	public static String			EXTRA_ALBUM					= "album";
	public static String			EXTRA_PROFILE_ID			= ProfileLauncher.KEY_PAGE_ID;
	public static String			EXTRA_RETURN_RESULT			= "returnResult";
	public static String			EXTRA_REQUESTED_ALBUM		= "requestedAlbum";
	private boolean					returnResult;
	View							toolbar;
	private RecyclerView			recyclerView;
	private AlbumAdapter			adapter;
	private List<AlbumDTO>			albumList;
	private GridLayoutManager		gridLayoutManager;

	/**
	 * Keyed by album id string and passed to the parser with each list page. The rename, cover and
	 * delete handlers then read it by id. Collections.synchronizedMap locks each single call,
	 * because onReceivedMessage uses it both directly and inside posted runnables.
	 */
	private Map<String, AlbumDTO>	albumMap;

	/**
	 * The same array instance is passed to addActionReceiveListener in onCreate and
	 * removeActionReceiveListener in onDestroy. Code 246 is registered but no case in
	 * onReceivedMessage handles it, so it is ignored.
	 */
	private int[]					receivedActions				= new int[] { 96, 246, 254, 1012, 255 };
	/**
	 * Stays -1 unless the launch intent carries EXTRA_RETURN_RESULT. It is only passed on to the
	 * album image grid.
	 */
	private int						requestedAlbumId			= -1;
	/**
	 * Paging cursor: the empty string asks for the first page, each list reply replaces it, and
	 * null marks that no page is left.
	 */
	private String					nextPageUuid				= "";
	private int						pageSize					= 10;
	private String					friendUid;
	private long					friendUserTableId;
	private long					ownerId;
	private String					friendName;
	private Activity				activity;
	private AlbumDTO				selectedAlbum;
	private int						selectedPosition;
	private UserRoleDto				userRoleDto					= new UserRoleDto();

	/**
	 * Must run before setupRecyclerView, because the adapter copies albumList when it is built.
	 */
	private void init() {
		albumMap = Collections.synchronizedMap(new LinkedHashMap<String, AlbumDTO>());
		albumList = new ArrayList<>();
	}

	/**
	 * Needs toolbar, so setupViews must run first. A missing long extra reads as 0. ownerId is 0
	 * whenever the intent came from the two launchers below, since neither puts EXTRA_PROFILE_ID.
	 */
	private void loadIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		friendUid = bundle.getString(EXTRA_FUID);
		friendUserTableId = bundle.getLong(EXTRA_FUTID);
		friendName = bundle.getString(EXTRA_FND_NAME);
		ownerId = getIntent().getExtras().getLong(EXTRA_PROFILE_ID);
		userRoleDto = UserRoleLoader.loadRoleIdFromIntent(userRoleDto, getIntent());

		// A non-empty friend name gives a title of the name followed by the s_with_photos string.
		// An empty name gives the plain photos title.
		if (!friendName.equalsIgnoreCase("")) {
			((TextView) toolbar.findViewById(R.id.actionbar_title)).setText(friendName + getString(R.string.s_with_photos));
		} else {
			((TextView) toolbar.findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.txt_photos));
		}

		// Both launchers in this class always put EXTRA_RETURN_RESULT, so intents from them always
		// set the picking mode and requested album id here.
		if (getIntent().getExtras().containsKey(EXTRA_RETURN_RESULT)) {
			returnResult = getIntent().getExtras().getBoolean(EXTRA_RETURN_RESULT);
			requestedAlbumId = getIntent().getExtras().getInt(EXTRA_REQUESTED_ALBUM);
		}
	}

	private void setupViews() {
		// The layout manager is fixed at two columns, while the spacing decoration takes its
		// column count from a resource.
		gridLayoutManager = new CustomGridLayoutManager(this, 2);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		toolbar = findViewById(com.facebook.ads.R.id.toolbar);
		toolbar.findViewById(R.id.actionBar_backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityHelper.stopAnim(RingAlbumActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
			}
		});
	}

	private void requestAlbumList() {
		// A friend table id of 0, which is also what getLong returns when the extra is missing,
		// sends no request at all.
		// A null cursor means the last page has already arrived.
		if (friendUserTableId != 0 && nextPageUuid != null)
			RequestSender.sendAlbumListRequestWithPageId(friendUserTableId, ownerId, pageSize, nextPageUuid, userRoleDto.getRoleId());
	}

	private void setupRecyclerView() {
		recyclerView.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.photos_list_spacin), getResources().getInteger(R.integer.photo_list_preview_columns)));
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(gridLayoutManager);
		// The adapter keeps its own copy of the list, so later pages reach the grid only through
		// addItems. Each load-more callback goes through the null-cursor guard in
		// requestAlbumList.
		adapter = new AlbumAdapter(this, albumList);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				requestAlbumList();
			}
		});
	}

	/**
	 * Packs the friend ids, name, role and picking flags into the intent and starts this activity
	 * for a result with myRequestCode, sliding right to left. The role object travels under the
	 * "extRoleDto" key.
	 */
	public static void showAlbumsForResult(String friendUid, long friendUserTableId, String friendName, Fragment fragment, boolean returnresult, int requestedAlbumId, int myRequestCode, UserRoleDto userRoleDto) {
		Intent intent = new Intent(fragment.getContext(), RingAlbumActivity.class);

		int myRequestCode1;
		myRequestCode1 = myRequestCode;
		intent.putExtra(EXTRA_FUID, friendUid);
		intent.putExtra(EXTRA_FUTID, friendUserTableId);
		intent.putExtra(EXTRA_FND_NAME, friendName);
		intent.putExtra("extRoleDto", userRoleDto);
		intent.putExtra(EXTRA_RETURN_RESULT, returnresult);
		intent.putExtra(EXTRA_REQUESTED_ALBUM, requestedAlbumId);
		ActivityHelper.startAnim(fragment.getActivity(), intent, myRequestCode1, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	/**
	 * Same as showAlbumsForResult, but it starts from an Activity rather than a Fragment's host
	 * activity.
	 */
	public static void showAlbumsForResultFromActivity(String friendUid, long friendUserTableId, String friendName, Activity activity, boolean returnresult, int requestedAlbumId, int myRequestCode, UserRoleDto userRoleDto) {
		Intent intent = new Intent(activity, RingAlbumActivity.class);

		int myRequestCode1;
		myRequestCode1 = myRequestCode;
		intent.putExtra(EXTRA_FUID, friendUid);
		intent.putExtra(EXTRA_FUTID, friendUserTableId);
		intent.putExtra(EXTRA_FND_NAME, friendName);
		intent.putExtra("extRoleDto", userRoleDto);
		intent.putExtra(EXTRA_RETURN_RESULT, returnresult);
		intent.putExtra(EXTRA_REQUESTED_ALBUM, requestedAlbumId);
		ActivityHelper.startAnim(activity, intent, myRequestCode1, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	/**
	 * Show options sheet - delete album, rename album, change cover image.
	 * 
	 * @param album
	 */
	private void showAlbumOptionsDialog(final AlbumDTO album) {
		// The menu resource supplies three item ids: delete, rename and cover update. Any other id
		// falls through the switch with no action.
		BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(activity);
		bottomSheetBuilder.sheet(R.menu.media_album_update_popup);

		bottomSheetBuilder.listener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case R.id.menu_media_album_delete:
						showDeleteAlbumDialog(album);
						break;

					case R.id.menu_media_album_rename:
						showRenameAlbumDialog(album);
						break;

					case R.id.menu_media_img_update:
						// Changing the cover opens the album's image grid for a result, and
						// onActivityResult handles that result.
						BookSingleAlbumImagesActivityRecycle.startAlbumGridActivityForResult(RingAlbumActivity.this, friendUid, friendUserTableId, album, requestedAlbumId, userRoleDto);
						break;

				}
			}
		});
		bottomSheetBuilder.build().show();
	}

	private void showDeleteAlbumDialog(final AlbumDTO album) {
		String msg = activity.getString(R.string.delete_album_msg);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(album.getAlbn());
		// The confirm toast appears at once. The tile only leaves the grid when a successful 255
		// reply arrives.
		builder.setMessage(msg).setCancelable(false).setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				Toast.makeText(activity, activity.getResources().getString(R.string.delete_album_toast), Toast.LENGTH_SHORT).show();

				ShareHelper.debugLog(TAG, "Media Album ID" + album.getAlbId() + " " + album.getMediaType());
				// Media type 3 is written onto the album before each request in this class. The
				// rename and cover reply handlers only act on replies carrying that type.
				album.setMediaType(3);
				MediaRequests.sendMediaAlbumDeleteRequest(TAG, album, userRoleDto.getRoleId());
			}
		}).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showRenameAlbumDialog(AlbumDTO album) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. The dialog is closed only by its own OK and Cancel buttons,
		// because setCancelable is false.
		View dialogView = inflater.inflate(R.layout.add_to_new_album_dialog, null);
		TextView titleText = (TextView) dialogView.findViewById(R.id.addAlbumTitle);
		titleText.setText(activity.getResources().getString(R.string.rename_album_txt));

		final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(dialogView);

		final EditText input = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
		final String originalName = album.getAlbn();
		ShareHelper.errorLog(TAG, "media type: " + album.getMediaType());
		input.setText(originalName);
		// Places the cursor after the current name so the user can edit it straight away.
		input.setSelection(input.getText().length());
		Button okBtn = (Button) dialogView.findViewById(R.id.dialogOkBtn);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.dialogCancelBtn);

		final android.app.AlertDialog alertDialog = alertDialogBuilder.create();

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareHelper.debugLog("", "CLICK userInput" + input.getText().toString() + " getCvImg " + album.getCvImg());
				String newAlbumName = input.getText().toString();

				// Example: with the original "Trip", submitting "Trip" or "" shows the enter-name
				// toast and keeps the dialog open. "Trip 2" goes on to the network check.
				if (!newAlbumName.equals(originalName) && !TextUtils.isEmpty(newAlbumName)) {
					// The name is changed on the shared AlbumDTO only when the request is sent.
					// The dialog closes either way.
					if (NetworkUtils.isConnectedToInternet(App.getContext())) {
						album.setAlbn(input.getText().toString());
						album.setMediaType(3);
						MediaRequests.sendMediaAlbumUpdateRequest("", album, userRoleDto.getRoleId());
					} else
						AppUtils.checkNetworkToast(App.getContext());
					alertDialog.dismiss();
				} else {
					Toast.makeText(activity, activity.getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareHelper.debugLog("", "CLICK");
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Writes the new cover and media type 3 onto selectedAlbum and sends the cover request. It
	 * then refreshes the tile at once, without waiting for the 1012 reply, which refreshes it
	 * again. Any exception is only logged.
	 */
	private void updateAlbumCover(String imagePath) {

		try {
			selectedAlbum.setCvImg(imagePath);
			selectedAlbum.setMediaType(3);
			selectedAlbum.setImgWidth(selectedAlbum.getImgWidth());
			selectedAlbum.setImgHight(selectedAlbum.getImgHight());

			RequestSender.sendUpdateAlbumCoverImageRequest(TAG, selectedAlbum, userRoleDto.getRoleId());

			if (selectedAlbum != null && selectedAlbum.getMediaType() == 3 && adapter != null) {
				adapter.updateItem(selectedAlbum);
			}
		} catch (Exception e) {
			ShareHelper.debugLog(TAG, e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the left-to-right slide when returning from the child screen, whatever the result.
		overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Request code 3 returns an image Uri. It is turned into a file path, and any
				// failure there is swallowed, leaving the cover unchanged.
				case 3:
					if (data != null) {
						Uri imageUri = data.getData();
						if (imageUri != null) {
							try {
								String imagePath = ShareHelper.getImagePath(imageUri, activity);
								selectedAlbum.setCvImg(imagePath);
								updateAlbumCover(imagePath);
							} catch (Exception exception) {

							}

						}
					}
					break;

				case 1111: {
					ShareHelper.debugLog("RingAlbumActivity", "onActivityResult of RingAlbumActivity   ");
					if (data != null) {
						ShareHelper.errorLog(TAG, "Data:  " + data.getIntExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IMG_VAL, 0));
						// action type 2: the chosen image becomes the album cover
						if (data.getIntExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IMG_VAL, 0) == 2 && !returnResult) {
							ImageDto imageDTO = (ImageDto) data.getSerializableExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IMAGE_DTO);
							String imageUrl = imageDTO.getImageUrlWithoutPrefix();
							ShareHelper.errorLog(TAG, "Image_path " + imageUrl);
							ShareHelper.errorLog(TAG, "Image width : " + imageDTO.getImageWidth() + " " + imageDTO.getImageHeight());
							selectedAlbum.setCvImg(imageUrl);
							selectedAlbum.setImgWidth(imageDTO.getImageWidth());
							selectedAlbum.setImgHight(imageDTO.getImageHeight());
							updateAlbumCover(imageUrl);
						} else {
							// Reached in picking mode, or for any other action value. The picked
							// image's data is passed unchanged to this activity's caller, which
							// then closes.
							setResult(RESULT_OK, data);
							finish();
						}
					}
					break;
				}
			}
		}
	}

	/**************************************************************************************
	 * LifeCycles
	 **************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_album);
		// Registering before requestAlbumList runs means the first list reply already has a
		// listener.
		PacketQueueProcessor.getInstance().addActionReceiveListener(receivedActions, this);
		activity = this;
		init();
		// Order matters: views before extras for the toolbar title, and init before
		// setupRecyclerView for the list copy.
		setupViews();
		loadIntentExtras();
		setupRecyclerView();
		requestAlbumList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(receivedActions, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar home item acts like the back button.
				super.onBackPressed();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		JSONObject jObject;
		try {
			jObject = packet.getJsonObject();
			final int action = packet.getAction();
			// Every handled reply needs the success key. If it is missing, getBoolean throws and
			// the catch below prints the stack trace.
			boolean isSuccess = jObject.getBoolean(JsonKeys.success);
			switch (action) {
				case 96:
					if (isSuccess) {
						// Clears only the activity's list. The adapter's copy keeps earlier pages,
						// and new albums are appended to it.
						albumList.clear();
						// An absent or empty "npuuid" becomes null, which stops requestAlbumList
						// from asking again.
						nextPageUuid = jObject.optString("npuuid");
						if (TextUtils.isEmpty(nextPageUuid)) {
							nextPageUuid = null;
						}
						final List<AlbumDTO> albums = ProfileJsonParser.getAlbumListFromJSON(jObject, albumMap);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Appending and notifying happen together on the UI thread.
								if (adapter != null)
									adapter.addItems(albums);
							}
						});
					}
					break;
				case 1012:
					if (jObject.getBoolean(JsonKeys.success)) {
						String albumId = jObject.getString("albId");
						int mediaType = jObject.getInt("mdaT");
						String coverUrl = jObject.getString("cvrURL");
						// Replies whose media type is not 3, or whose album id is not in albumMap,
						// are ignored.
						if (mediaType == 3 && albumMap != null && albumMap.containsKey(albumId)) {
							AlbumDTO album = albumMap.get(albumId);
							album.setCvImg(coverUrl);
							adapter.updateItem(album);
						}
					}
					break;
				case 254:
					if (jObject.getBoolean(JsonKeys.success)) {
						JSONObject dtoObj = jObject.getJSONObject("mdaAlbmDTO");
						String albumId = dtoObj.getString("albId");
						int mediaType = dtoObj.getInt("mdaT");
						String rename = dtoObj.getString(JsonKeys.albumName);
						if (mediaType == 3 && albumMap != null && albumMap.containsKey(albumId)) {
							AlbumDTO album = albumMap.get(albumId);
							album.setAlbn(rename);
							adapter.updateItem(album);
						}
					} else {
						// A failed rename reply shows the server's "mg" text on the UI thread. If
						// that key is missing, nothing is shown.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Toast.makeText(activity, jObject.getString("mg"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
								}

							}
						});

					}
					break;
				case 255:
					if (jObject.getBoolean(JsonKeys.success)) {
						final String albumId = jObject.getString("albId");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Lookup and removal both run inside the UI runnable, so the map
								// and the adapter list change together.
								if (albumMap != null && albumMap.containsKey(albumId)) {
									AlbumDTO album = albumMap.get(albumId);
									albumMap.remove(albumId);
									adapter.removeItem(album);
								}
							}
						});

					}
					break;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocalDataReceived(int actionId, Object value) {
	}

	/**************************************************************************************
	 * listeners
	 **************************************************************************************/
	@Override
	public void onClick(View v) {
	}

	/**
	 * Splits the spacing so that neighbouring tiles are exactly spacing apart while every column
	 * keeps the same width. Items in the first row get no top offset, and later rows get spacing
	 * above them.
	 */
	public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
		private int		spacing;
		private boolean	isFirstColumn	= false;
		private int		spanCount;

		public GridSpacingDecoration(int spacing, int spanCount) {
			super();
			this.spacing = spacing;
			this.spanCount = spanCount;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			float screenWidth = parent.getWidth();
			// Example: width 900, spacing 12, 3 columns gives viewWidth (900-24)/3 = 292 and
			// spacingBtw 300-292 = 8. Columns get offsets (0,8), (4,4) and (8,0), so both gaps are
			// 12 and each tile is 292 wide.
			float viewWidth = (screenWidth - (spacing * (spanCount - 1))) / spanCount;
			int spacingBtw = (int) screenWidth / spanCount - (int) viewWidth;
			int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
			if (position < spanCount) {
				outRect.top = 0;
			} else {
				outRect.top = spacing;
			}
			// The first column gets spacingBtw on the right and the last column gets it on the
			// left. Middle columns make up the rest of spacing. With 2 columns and width 1000,
			// spacing 10, that is (0,5) and (5,0).
			if (position % spanCount == 0) {
				outRect.left = 0;
				outRect.right = spacingBtw;
				isFirstColumn = true;
			} else if ((position + 1) % spanCount == 0) {
				isFirstColumn = false;
				outRect.right = 0;
				outRect.left = spacingBtw;
			} else if (isFirstColumn) {
				isFirstColumn = false;
				outRect.left = spacing - spacingBtw;
				if ((position + 2) % spanCount == 0) {
					outRect.right = spacing - spacingBtw;
				} else {
					outRect.right = spacing / 2;
				}
			} else if ((position + 2) % spanCount == 0) {
				isFirstColumn = false;
				outRect.left = spacing / 2;
				outRect.right = spacing - spacingBtw;
			} else {
				isFirstColumn = false;
				outRect.left = spacing / 2;
				outRect.right = spacing / 2;
			}
			outRect.bottom = 0;
		}
	}

	/**
	 * Owns its own list, separate from albumList. addItems, removeItem and updateItem change it in
	 * place.
	 */
	public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
		public List<AlbumDTO>	albums;

		public AlbumAdapter(Context context, List<AlbumDTO> albums) {
			this.albums = new ArrayList<>(albums);
		}

		/**
		 * Appends the page and notifies only the inserted range. Example: 10 items plus a page of
		 * 10 inserts positions 10 to 19.
		 */
		public void addItems(List<AlbumDTO> albums) {
			if (this.albums != null) {
				int postion = this.albums.size();
				this.albums.addAll(albums);
				notifyItemRangeInserted(postion, albums.size());
			}
		}

		@Override
		public int getItemCount() {
			return albums.size();
		}

		/**
		 * Finds the position by indexOf, so AlbumDTO equality decides the match, and an album not
		 * in the list changes nothing. The list changes on the calling thread, and the
		 * notification is posted to the UI thread.
		 */
		public void removeItem(final AlbumDTO album) {
			final int position = albums.indexOf(album);
			if (position < 0) {
				return;
			}
			albums.remove(album);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyItemRemoved(position);
				}
			});

		}

		/**
		 * Uses the same indexOf match as removeItem and stores the object back at its slot. The
		 * change notification is posted to the UI thread, and an unknown album is ignored.
		 */
		public void updateItem(final AlbumDTO album) {
			final int position = albums.indexOf(album);
			if (position >= 0 && position < albums.size()) {
				albums.set(position, album);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyItemChanged(position);
					}
				});
			}
		}

		@Override
		public void onBindViewHolder(AlbumViewHolder holder, int position) {
			AlbumDTO album = albums.get(position);
			holder.albumNameText.setText(album.getAlbn());
			// Zero or a negative count shows the empty-album text. Any other count shows the
			// number followed by the photo string.
			if (album.getTotalImageCount() < 1) {
				holder.contentCountText.setText(R.string.empty_album);
			} else if (album.getTotalImageCount() == 1) {
				holder.contentCountText.setText(album.getTotalImageCount() + " " + getString(R.string.update_feed_photo));
			} else {
				holder.contentCountText.setText(album.getTotalImageCount() + " " + getString(R.string.update_feed_photo));
			}

			try {
				ShareHelper.errorLog(TAG, album.getCvImg());
				// Loads the album's 300 cover URL with a default_album placeholder, center crop
				// and a cross-fade. Glide's SOURCE disk cache strategy is used. Exceptions are
				// logged, and an OutOfMemoryError is swallowed.
				com.bumptech.glide.DrawableRequestBuilder builder = Glide.with(App.getContext()).load(album.get300CVImageUrl());
				builder.crossFade();
				builder.placeholder(R.drawable.default_album);
				builder.centerCrop();
				builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
				builder.into(holder.albumImage);
			} catch (OutOfMemoryError error) {
			} catch (Exception e) {
				ShareHelper.errorLog(TAG, e.toString());
			}
		}

		@Override
		public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated without a parent view, so the layout's root layout params are not applied
			// against the grid.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_view, null);
			return new AlbumViewHolder(v);
		}

		public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
			public TextView		albumNameText;
			public TextView		contentCountText;
			public ImageView	albumImage;

			public AlbumViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				itemView.setOnLongClickListener(this);
				albumNameText = (TextView) itemView.findViewById(R.id.album_name_txt);
				contentCountText = (TextView) itemView.findViewById(R.id.content_count_txt);
				albumImage = (ImageView) itemView.findViewById(R.id.img_profile_pic);
			}

			@Override
			public void onClick(View v) {
				// In picking mode a tap opens the album's images for a result. Otherwise it opens
				// the plain album grid screen.
				if (returnResult) {
					BookSingleAlbumImagesActivityRecycle.startAlbumGridActivityForResult(RingAlbumActivity.this, friendUid, friendUserTableId, albums.get(getPosition()), requestedAlbumId, userRoleDto);
				} else {
					AlbumGridActivity.startAlbumGridActivity(RingAlbumActivity.this, friendUid, friendUserTableId, albums.get(getPosition()), userRoleDto);
				}

			}

			@Override
			public boolean onLongClick(View v) {
				ShareHelper.errorLog(TAG, "Album type: " + albums.get(getPosition()).getAlbumType() + " " + UserHelper.getInstance(activity).isMySelfOrPage(userRoleDto.getRoleId()));
				// The options sheet appears only for album type 2, and only when UserHelper
				// reports the current role as the user or their page. In every other case the
				// press is not consumed.
				if (albums.get(getPosition()).getAlbumType() == 2 && UserHelper.getInstance(activity).isMySelfOrPage(userRoleDto.getRoleId())) {
					showAlbumOptionsDialog(albums.get(getPosition()));
					// Set after show returns, but the sheet's item listener runs on a later click,
					// so selectedAlbum and selectedPosition are ready by then.
					selectedAlbum = albums.get(getPosition());
					selectedPosition = getPosition();
					return true;
				}
				// Returning false leaves the long-press unconsumed when no options sheet is shown.
				return false;
			}
		}
	}
}
