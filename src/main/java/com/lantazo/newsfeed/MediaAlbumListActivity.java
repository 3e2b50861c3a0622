/*
 * Lets the user pick one of their albums, or name a new one, and hands the choice back to the
 * calling activity as a result. The static launcher packs the media type, download flag and role
 * into the intent. It also sends the first page request (ten albums, empty token) before it starts
 * the screen. onCreate registers for packet actions, and onReceivedMessage parses album list
 * replies, drops repeated ids and albums of type 1, then posts new rows to the adapter on the UI
 * thread. Scrolling to the end asks for the next page with the token from the latest reply, and
 * picking a row or confirming the dialog sets RESULT_OK with the album under rtrnAlbm and
 * finishes.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.UserRoleLoader;

import app.friends.RequestSender;
import app.friends.UserHelper;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as a PacketListener, so server replies feed the album list directly.
 */
public class MediaAlbumListActivity extends BaseToolbarActivity implements PacketListener
{
	Resources		resources;
	/**
	 * Packet actions this screen subscribes to in onCreate and unsubscribes from in onDestroy;
	 * both calls pass this same array. Replies for 256 and 96 are parsed in onReceivedMessage.
	 */
	private int[]	actionCodes	= {256, 253, 96};
	/**
	 * When true the screen picks a download target: the new-album row is hidden and the dialog
	 * uses download wording.
	 */
	private boolean				isDownload	= false;
	Toolbar						toolbar;
	private TextView			noAlbumText;
	private String				newAlbumName = "";
	private RelativeLayout		addNewAlbumLayout;
	private TextView			titleView;
	private LinearLayout		backLayout;
	private ArrayList<String>	albumNames;
	private int					mediaType;
	private TextView			addToAlbumText;
	/**
	 * Every album accepted so far, keyed by albId in arrival order; used to drop repeats across
	 * pages and to decide when the empty-state text shows.
	 */
	private Map<String, AlbumDTO>	albumsById;
	/**
	 * Token for the next page, copied from the npuuid field of the latest successful reply;
	 * optString makes it empty when absent.
	 */
	private String					nextPageToken		= "";
	/**
	 * Last token a scroll has asked for. Both tokens start empty, so scrolling sends nothing until
	 * a reply supplies a new token; the first page comes from the static launcher.
	 */
	private String					requestedPageToken	= "";
	private RecyclerView			albumList;
	private AlbumAdapter			adapter;
	private UserRoleDto roleDto = new UserRoleDto();

	/**
	 * Asks for a new album name in a dialog that cannot be cancelled by back or outside taps. The
	 * album is not created here: confirming returns an AlbumDTO carrying only the media type and
	 * name, with IS_REQUESTED_TO_SERVER set to true, unlike a picked row.
	 */
	private void showAddAlbumDialog(final boolean download)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Context mContext = getApplicationContext();
		LayoutInflater li = LayoutInflater.from(mContext);
		final View promptsView = inflater.inflate(R.layout.add_to_new_album_dialog, null);

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MediaAlbumListActivity.this);

		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		final Button oKButton = (Button) promptsView.findViewById(R.id.dialogOkBtn);
		final Button cancelButton = (Button) promptsView.findViewById(R.id.dialogCancelBtn);
		final TextView addAlbumTitle = (TextView) promptsView.findViewById(R.id.addAlbumTitle);
		if (download)
		{
			addAlbumTitle.setText(getResources().getString(R.string.download_to_new_album));
			oKButton.setText(getResources().getString(R.string.download));
		}

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		oKButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ShareHelper.debugLog("MediaAlbumListActivity", "CLICK userInput" + userInput.getText().toString() + " " + userInput.getText().length());
				// An empty field shows a toast and keeps the dialog open; a name made only of
				// spaces passes this check.
				if (userInput.getText().toString().length() > 0)
				{
					newAlbumName = userInput.getText().toString();
					AlbumDTO album = new AlbumDTO(mediaType);
					album.setAlbn(newAlbumName);
					Intent data = new Intent();
					data.putExtra("IS_REQUESTED_TO_SERVER", true);
					data.putExtra("rtrnAlbm", album);
					setResult(RESULT_OK, data);
					finish();
					alertDialog.dismiss();
				}
				else
					Toast.makeText(MediaAlbumListActivity.this, getString(R.string.enter_album_name), Toast.LENGTH_SHORT).show();
			}
		});

		// Cancel only closes the dialog; the picker stays open with no result set.
		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ShareHelper.debugLog("MediaAlbumListActivity", "CLICK");
				alertDialog.dismiss();
			}
		});

		// show it
		alertDialog.show();
	}

	/**
	 * Creates the map and an empty adapter, then attaches an endless scroll listener. Must run
	 * after albumList is looked up in onCreate, since it is used here.
	 */
	private void setupAlbumList()
	{
		albumsById = new LinkedHashMap<>();
		adapter = new AlbumAdapter(this, new ArrayList<AlbumDTO>());
		CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		albumList.setLayoutManager(layoutManager);
		albumList.setAdapter(adapter);
		albumList.addOnScrollListener(new EndlessScrollListener(layoutManager)
		{
			@Override
			public void onLoadMore(int page)
			{
				// request each page token only once
				if (!requestedPageToken.equals(nextPageToken))
				{
					// Recorded before sending so repeated scroll callbacks while a reply is
					// pending do not resend. Example: a reply gives npuuid p2; the first scroll
					// sends p2 and sets requestedPageToken to p2; later scrolls send nothing until
					// a reply brings a different token.
					requestedPageToken = nextPageToken;
					// Type 3 uses the album list request, other types the media album list request
					// with the media type; both ask for 10 items with the current role id.
					if(mediaType == 3){
						RequestSender.sendAlbumListRequest(UserHelper.getInstance(App.getContext()).getUserTableId(), 10, nextPageToken,roleDto.getRoleId());
					}
					else
						RequestSender.sendMediaAlbumListRequest(EndlessScrollListener.TAG, UserHelper.getInstance(App.getContext()).getUserTableId(), mediaType, nextPageToken, 10,roleDto.getRoleId());
				}
			}
		});
	}

	/**
	 * Holds the views of one media_album_single_item row; container is the tap target wired in
	 * onBindViewHolder.
	 */
	private class AlbumViewHolder extends RecyclerView.ViewHolder
	{
		private TextView	albumNameView, itemCountView;
		private ImageView	albumArtView, privacyView;
		private RelativeLayout container;

		public AlbumViewHolder(View itemView)
		{
			super(itemView);
			albumNameView = (TextView) itemView.findViewById(R.id.albumName);
			container = (RelativeLayout) itemView.findViewById(R.id.media_album_LL);
			itemCountView = (TextView) itemView.findViewById(R.id.albumItemCount);
			albumArtView = (ImageView) itemView.findViewById(R.id.albumArt);
			privacyView = (ImageView) itemView.findViewById(R.id.album_privacy_art);
		}

		/**
		 * Builds the count label from the activity's mediaType, not the album's own type: 2 gives
		 * videos, 1 audios, anything else photos. Only counts above 1 get the plural, so 0 reads
		 * "0 photo" and 5 with type 2 reads "5 videos".
		 */
		private String buildCountText(AlbumDTO album)
		{
			String countText = "";
			if (album != null)
			{
				int itemCount = album.getMediaCount();
				if (mediaType == 2)
				{
					if (itemCount > 1)
					{
						countText += itemCount + " videos";
					}
					else
					{
						countText += itemCount + " video";
					}
				}
				else if (mediaType == 1)
				{
					if (itemCount > 1)
					{
						countText += itemCount + " audios";
					}
					else
					{
						countText += itemCount + " audio";
					}
				}
				else
				{
					if (itemCount > 1)
					{
						countText += itemCount + " photos";
					}
					else
					{
						countText += itemCount + " photo";
					}
				}
			}
			return countText;
		}

		/**
		 * Binds only albums with a non-empty name; for others the views are not touched. Named
		 * albums need a non-null privacy info for the icon, and the cover loads by the album's own
		 * media type.
		 */
		public void setAlbumInfo(AlbumDTO albumInfo)
		{
			if (albumInfo != null && !TextUtils.isEmpty(albumInfo.getAlbn()))
			{
				albumNameView.setText(albumInfo.getAlbn());
				itemCountView.setText(buildCountText(albumInfo));
				privacyView.setImageResource(albumInfo.getmPrivacyInfo().getPrivacyImageResourceId());
				MediaHelper.loadImage(albumInfo.getCvImg(), albumArtView, albumInfo.getMediaType());
			}
		}
	}

	/**
	 * Takes a page already filtered against albumsById; must run on the UI thread because it
	 * notifies the adapter.
	 */
	private void addAlbums(ArrayList<AlbumDTO> albums)
	{
		adapter.addItems(albums);
	}

	private class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder>
	{
		private ArrayList<AlbumDTO>	albums;
		private Context				context;

		/**
		 * Copies the given list so later additions do not change the caller's list.
		 */
		public AlbumAdapter(Context context, ArrayList<AlbumDTO> albumList)
		{
			this.context = context;
			this.albums = new ArrayList<AlbumDTO>(albumList);
		}

		/**
		 * Null or empty input is ignored; otherwise rows are appended and only the new range is
		 * announced. Example: 10 rows then a page of 4 gives notifyItemRangeInserted(10, 4).
		 */
		public void addItems(ArrayList<AlbumDTO> albums)
		{
			if (albums != null && albums.size() > 0)
			{
				int startPos = this.albums.size();
				this.albums.addAll(albums);
				this.notifyItemRangeInserted(startPos, albums.size());
			}
		}

		@Override
		public int getItemCount()
		{
			return albums.size();
		}

		@Override
		public void onBindViewHolder(AlbumViewHolder albumHolder, final int position)
		{
			final AlbumDTO album = albums.get(position);
			albumHolder.setAlbumInfo(album);
			// Tapping a row returns that album under rtrnAlbm with RESULT_OK, without the
			// IS_REQUESTED_TO_SERVER flag, and closes the screen.
			albumHolder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent data = new Intent();
					data.putExtra("rtrnAlbm", album);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}

		@Override
		public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			final View view = LayoutInflater.from(context).inflate(R.layout.media_album_single_item, viewGroup, false);
			return new AlbumViewHolder(view);
		}
	}


	/**
	 * Fires the first-page request itself (empty token, 10 albums) before the activity exists.
	 * Types 3, 1 and 2 each send a request; any other type sends none, and with both tokens empty
	 * no scroll request follows. roleDto must be non-null for types 1 to 3, since its role id is
	 * read.
	 */
	public static void startActivityForResult(Activity activity, long userTableId, int mediaType, ArrayList<AlbumDTO> albumList, int requestCode, boolean isDownload, UserRoleDto roleDto)
	{
		Intent intent = new Intent(activity, MediaAlbumListActivity.class);

		if (albumList != null)
			intent.putExtra("extAlbmLst", albumList);

		intent.putExtra("extMdaTyp", mediaType);
		intent.putExtra("extISDownload", isDownload);
		intent.putExtra("extRoleDto", roleDto);
		if(mediaType == 3){
			RequestSender.sendAlbumListRequest(userTableId, 10, "",roleDto.getRoleId());
		}
		else if(mediaType == 1){
			RequestSender.sendMediaAlbumListRequest("MediaAlbumListActivity", userTableId, 1, "", 10,roleDto.getRoleId());
		}
		else if(mediaType == 2){
			RequestSender.sendMediaAlbumListRequest("MediaAlbumListActivity", userTableId, 2, "", 10,roleDto.getRoleId());
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards only Facebook SDK request codes, and only when a shared callback manager has
		// been set.
		if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
			AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_name_list);
		// Registered first so replies to the launcher's and scrolling's requests reach
		// onReceivedMessage.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		Intent intent = getIntent();
		isDownload = intent.getBooleanExtra("extISDownload", false);
		// Defaults to 0 when missing, which buildCountText treats as photos.
		mediaType = intent.getIntExtra("extMdaTyp", 0);

		resources = getResources();
		// The role loaded here supplies the role id for every later page request.
		roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, intent);
		toolbar = setupCustomActionBar(MediaAlbumListActivity.this, R.layout.custom_back_add_friend);
		titleView = (TextView) toolbar.findViewById(R.id.actionbar_title);
		backLayout = (LinearLayout) toolbar.findViewById(R.id.bacKlayout_add_friend);
		noAlbumText = (TextView) findViewById(R.id.no_album_found_TV);
		noAlbumText.setVisibility(View.GONE);
		addToAlbumText = (TextView) findViewById(R.id.txt_view_add_to_album);
		addNewAlbumLayout = (RelativeLayout) findViewById(R.id.relative_add_new_album);
		String mediaTypeName;
		if (mediaType == 1)
		{
			mediaTypeName = resources.getString(R.string.audio);
		}
		else if (mediaType == 2)
		{
			mediaTypeName = resources.getString(R.string.video);
		}
		else
		{
			mediaTypeName = resources.getString(R.string.image);
		}

		String addtoAlbum = getResources().getString(R.string.select_album);

		titleView.setText(addtoAlbum);

		// New albums can be added only outside download mode.
		if (!isDownload)
			addNewAlbumLayout.setVisibility(View.VISIBLE);
		else
			addNewAlbumLayout.setVisibility(View.GONE);

		if (albumNames == null)
			albumNames = new ArrayList<String>();

		addNewAlbumLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAddAlbumDialog(isDownload);
			}
		});

		albumList = (RecyclerView) findViewById(R.id.albumNameList);
		setupAlbumList();
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The map is cleared and the listener removed with the same actionCodes array; reply
		// handlers check the map for null.
		albumsById = null;
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
	}

	/**
	 * Handles replies for action 256 (list under mediaAlbumList) and 96 (list under albumList).
	 * Parsing runs on the calling thread; view changes are posted with runOnUiThread. Any
	 * exception, such as a missing required field, is logged and no rows from that packet are
	 * added.
	 */
	@Override
	public void onReceivedMessage(Packet packet)
	{
		try
		{
			JSONObject jsonObject = packet.getJsonObject();
			int action = packet.getAction();
			switch (action)
			{
				case 256:
				{
					if (jsonObject.getBoolean(ApiKeys.success))
					{
						JSONArray mediaAlbum = jsonObject.getJSONArray(ApiKeys.mediaAlbumList);
						final ArrayList<AlbumDTO> newAlbums = new ArrayList<>();
						nextPageToken = jsonObject.optString("npuuid");
						// Recreated when null, which onDestroy sets, so a late reply does not fail
						// on the map.
						if (albumsById == null)
						{
							albumsById = new LinkedHashMap<>();
						}
						for (int i = 0; i < mediaAlbum.length(); i++) {
							JSONObject item = mediaAlbum.getJSONObject(i);
							AlbumDTO albumDto = new AlbumDTO(mediaType);
							String albumId = item.getString("albId");
							String albumName = item.optString(ApiKeys.albumName);
							int mediaCount = 0;
							// Optional fields default to 0 here, and the count is read only when
							// present.
							int lastSerialNumber = item.optInt("lstSl", 0);
							if(item.has(ApiKeys.messageCount )){
								mediaCount= item.getInt(ApiKeys.messageCount );
							}
							albumDto.setAlbn(albumName);
							albumDto.setAlbId(albumId);
							albumDto.setMediaCount(mediaCount);
							albumDto.setLastSerialNumber(lastSerialNumber);
							albumDto.setAlbumType(item.optInt("albT"));
							albumDto.setCvImg(item.optString("cvrURL"));
							albumDto.setPrivacy(item.optInt("pvc"));
							// Skips ids already accepted and albums of type 1. Example: a second
							// page repeating albId a7 adds nothing for it.
							if (!albumsById.containsKey(albumDto.getAlbId()) && albumDto.getAlbumType() != 1) {

								albumsById.put(albumId, albumDto);
								newAlbums.add(albumDto);
							}
						}
						// The value is discarded; getInt still throws when mdaT is missing or not
						// a number, sending the packet to the catch before any rows are added.
						jsonObject.getInt("mdaT");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty page leaves the list alone and shows the empty text
								// only if no album has been accepted at all.
								if (newAlbums.size() > 0) {
									if (noAlbumText.getVisibility() == View.VISIBLE) {
										noAlbumText.setVisibility(View.GONE);
									}
									addAlbums(newAlbums);
								} else if (albumsById != null && albumsById.size() == 0) {
									noAlbumText.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					else
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On a failed reply the empty text shows only while nothing has
								// been accepted; existing rows stay.
								if (albumsById != null && albumsById.size() == 0) {
									noAlbumText.setVisibility(View.VISIBLE);
								}
							}
						});
					break;
				}
				case 96:
				{
					if (jsonObject.getBoolean(ApiKeys.success))
					{
						JSONArray mediaAlbum = jsonObject.getJSONArray(ApiKeys.albumList);
						final ArrayList<AlbumDTO> newAlbums = new ArrayList<>();
						nextPageToken = jsonObject.optString("npuuid");
						if (albumsById == null)
						{
							albumsById = new LinkedHashMap<>();
						}
						for (int i = 0; i < mediaAlbum.length(); i++) {
							JSONObject item = mediaAlbum.getJSONObject(i);
							AlbumDTO albumDto = new AlbumDTO(mediaType);
							String albumId = item.getString("albId");
							String albumName = item.optString(ApiKeys.albumName);
							// Unlike action 256, these fields are required: getInt throws if any
							// is missing, and the packet yields no rows.
							int mediaCount = item.getInt(ApiKeys.messageCount );
							int privacy = item.getInt("pvc");
							int lastSerialNumber = item.getInt("lstSl");
							int coverImgType = item.getInt("imT");
							int albumType = item.getInt("albT");
							albumDto.setAlbn(albumName);
							albumDto.setAlbId(albumId);
							albumDto.setMediaCount(mediaCount);
							albumDto.setPrivacy(privacy);
							albumDto.setImgType(coverImgType);
							albumDto.setLastSerialNumber(lastSerialNumber);
							albumDto.setAlbumType(albumType);
							albumDto.setCvImg(item.optString("cvrURL"));
							if (!albumsById.containsKey(albumDto.getAlbId()) && albumDto.getAlbumType() != 1) {

								albumsById.put(albumId, albumDto);
								newAlbums.add(albumDto);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (newAlbums.size() > 0) {
									if (noAlbumText.getVisibility() == View.VISIBLE) {
										noAlbumText.setVisibility(View.GONE);
									}
									addAlbums(newAlbums);
								} else if (albumsById != null && albumsById.size() == 0) {
									noAlbumText.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					else
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                // Here a failed reply also hides the empty text once albums exist.
                                if (albumsById != null && albumsById.size() == 0) {
                                    noAlbumText.setVisibility(View.VISIBLE);
                                }
                                else if(noAlbumText.getVisibility() == View.VISIBLE)
                                {
                                    noAlbumText.setVisibility(View.GONE);
                                }
							}
						});
					break;
				}
				default:
					break;
			}
		}
		catch (Exception e)
		{
			ShareHelper.errorLog("MediaAlbumListActivity", e.toString());
		}
	}

	/**
	 * Local data events are ignored.
	 */
	@Override
	public void onLocalDataReceived(int action, Object data)
	{
	}

}
