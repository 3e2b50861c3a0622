/*
 * Runs a two-tab picker for photos and videos whose picked paths live in one MediaSelection shared
 * with both gallery fragments. Broadcasts from ActivityListenerRegistry, thumbnail taps and
 * confirm dialogs change that selection, and each change redraws the counters and rebuilds the
 * bottom thumbnail strip. The album bar opens a chooser built from the current tab's fragment
 * directories and reloads that fragment. Done either returns the picked paths, forwards them to
 * ChatImagePickerActivity for a result, or just closes, depending on the launch extras. The
 * selection must exist before the views are set up, and the listener registered in onCreate is
 * removed in onDestroy.
 */
package com.lantazo.messenger.multimedia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.albums.Album;
import com.lantazo.ring.profile.ui.albums.AlbumChoiceDialog;
import com.lantazo.ring.profile.ui.albums.AlbumChoiceDialog.OnAlbumApplyListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import app.chat.FragmentTabAdapter;
import chat.ui.ChatTarget;
import app.chat.listener.ActivityListenerRegistry;
import app.chat.listener.ActivityListenerRegistry.ActionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.chat.ChatConstants;

public class MultiGalleryViewActivity extends LocalizedActivity implements OnClickListener, ActionListener {

	private static final String logTag = MultiGalleryViewActivity.class.getSimpleName();
	private ViewPager viewPager;

	private LayoutInflater inflater;

	ImageViewDialog previewDialog;
	private LinearLayout selectedImageBar;
	private HorizontalScrollView horizontalBar;
	/**
	 * Index of the highlighted thumbnail in thumbItems, or -1 when none is highlighted; reset each
	 * time the strip is rebuilt.
	 */
	private int selectedThumbIndex = -1;
	/**
	 * Rebuilt on each strip refresh; each entry's position equals its id, so thumbItems.get(id)
	 * finds the matching item.
	 */
	private ArrayList<ThumbnailItem> thumbItems;
	private ArrayList<String> selectedPaths = new ArrayList<>();

	private TextView nameText;

	private TextView doneText;
	private String friendName;
	private LinkedHashMap<String , Integer> mapHashMap = new LinkedHashMap<>();
	private boolean isSecretVisible = true;
	int chatTimeout = 0;
	private int classId;
	private MediaSelection selection;
	private TabLayout tabLayout;
	/**
	 * Action ids this activity registers for in onCreate and removes in onDestroy;
	 * onReceivedAction handles exactly these three.
	 */
	private int[] actionIds = new int[] { 1026, 1028, 1027 };
	private VideoGalleryFragment videoFragment;
	private GalleryFragment photoFragment;
	private TextView albumNameText, chooseText;
	private TextView imageCountText, videoCountText;
	private ImageView photoIcon, videoIcon;
	/**
	 * Current pager tab: 0 for photos, 1 for videos. It picks which fragment gets padding changes
	 * and which album list the chooser shows.
	 */
	private int selectedPage = 0;
	AlbumChoiceDialog albumDialog;

	/**
	 * Empty when unset; removing a selected path equal to this value, ignoring case, clears it.
	 */
	String ringImageIndicator = "";

	private boolean comesFromChat = false;
	boolean comesFromFriendChat;

	/**
	 * Last chosen album index per tab, passed to the chooser so it opens on the previous choice.
	 */
	int photoAlbumIndex = 0, videoAlbumIndex = 0;
	String photoAlbumName = "", videoAlbumName = "";
	private long friendId;

	/**
	 * Holds the views of one inflated thumbnail in the bottom strip; id is the thumbnail's
	 * position in the selected path list.
	 */
	public class ThumbnailItem {
		ImageView thumbImage,playButton;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		int id; 
		View root;
		RelativeLayout background;
		ImageView cancelButton;

	}

	/**
	 * Data of the wrong type for an action is ignored: 1027 needs a PathChange and 1028 needs a
	 * String path. 1026 carries no data and only refreshes the counters, the strip and both
	 * fragments.
	 */
	@Override
	public void onReceivedAction(int action, Object data) {
		switch (action) {
		case 1027:
			if(data instanceof PathChange){
				PathChange pathChange = ((PathChange) data);
				replaceSelection(pathChange.getNewPath(),pathChange.getPreviousPath());
			}
			break;
		case 1026:
			updateSelectionUi();
			generateThumbBottomBar();
            if (photoFragment != null)
                photoFragment.onlyNotify();
            if (videoFragment != null)
			    videoFragment.onlyNotify();
			break;
		case 1028:
			if(data instanceof String){
				removeSelection((String)data);
			}
			break;
		default:

			break;
		}
	}

	@Override
	public void onClickMultimedia(int type, Object item) {

	}
	/**
	 * Swaps one path for another without changing the image total: with 3 images the count drops
	 * to 2, the new path is mapped to 2 and appended at the end of the list, then the count
	 * returns to 3.
	 */
	private void replaceSelection(String newPath, String previousPath) {
		selection.getmSelectedImagePath().remove(previousPath);
		selection.getCountMap().remove(previousPath);
		selection.setmImageCount(selection.getmImageCount() - 1);
		selection.getmSelectedImagePath().add(newPath);
		selection.getCountMap().put(newPath, selection.getmImageCount());
		selection.setmImageCount(selection.getmImageCount() + 1);
		updateSelectionUi();
		generateThumbBottomBar();
        if(photoFragment!=null) {
            // The photo directory is refreshed 500 ms later, while the adapter is notified at
            // once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    photoFragment.updateDirectory();
                }
            },500);
            photoFragment.notifyAdapter();
        }
		if(videoFragment!=null) videoFragment.notifyAdapter();
	}

	/**
	 * Posts the scroll so it runs after the strip has laid out the new view; before that getLeft
	 * and getRight would not hold final positions.
	 */
	private final void scrollToView(final HorizontalScrollView scrollView,
			final View view) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				int vLeft = view.getLeft();
				int vRight = view.getRight();
				int sWidth = scrollView.getWidth();
				// Centers the view: with left 300, right 400 and width 200 it scrolls to
				// (300+400-200)/2 = 250, so the view's middle at 350 sits in the middle of
				// 250..450.
				scrollView.smoothScrollTo(((vLeft + vRight - sWidth) / 2), 0);
			}
		});
	}

	/**
	 * setupViewPager must run before readIntentExtras and bindViews, and all three need selection,
	 * which onCreate creates first; bindViews in turn needs friendName and selectedPaths from the
	 * extras.
	 */
	private void initViews() {
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		horizontalBar = (HorizontalScrollView) findViewById(R.id.horizontal_bar);
		selectedImageBar = (LinearLayout) findViewById(R.id.selected_image_bar);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (viewPager != null) {
			setupViewPager(viewPager);
		}
		readIntentExtras();
		bindViews();

	}

	private void hideImageCount() {
		imageCountText.setVisibility(View.GONE);
		photoIcon.setVisibility(View.GONE);
	}

	private void hideVideoCount() {
		videoCountText.setVisibility(View.GONE);
		videoIcon.setVisibility(View.GONE);
	}

	/**
	 * Builds the album list from the current tab's fragment only; the chosen index is saved per
	 * tab and the same fragment reloads that directory.
	 */
	private void showAlbumChooser() {
		ArrayList<Album> albums = new ArrayList<>();

		if (selectedPage == 0) {
            ArrayList<PhotoAlbum> mediaBuckets = photoFragment.getDirectoryList();
            for (PhotoAlbum mediaBucket : mediaBuckets) {
                Album album = new Album();
                album.setName(mediaBucket.getBucketName());
                album.setCoverUri("file://" + mediaBucket.getData());
                album.setSize(mediaBucket.getTotalCount());
                albums.add(album);
            }

            albumDialog = AlbumChoiceDialog.getDialog(this, albums, photoAlbumIndex, false, new OnAlbumApplyListener() {
                @Override
                public void onApply(int index, Object data) {
                    albumDialog.dismiss();
                    updateAlbumName(albums.get(index).getName(), index, false);
                    photoFragment.loadImageFromDirectory(index, true);
                }
            });
            albumDialog.show(getSupportFragmentManager(), "Choice");
        } else if (selectedPage == 1) {
            ArrayList<MediaBucket> mediaBuckets = videoFragment.getDirectoryList();
            ArrayList<Album> videoAlbums = new ArrayList<>();
            for (MediaBucket mediaBucket : mediaBuckets) {
                Album album = new Album();
                album.setName(mediaBucket.getBucketName());
                album.setCoverUri(mediaBucket.getData());
                album.setSize(mediaBucket.getTotalCount());
                videoAlbums.add(album);
            }

            albumDialog = AlbumChoiceDialog.getDialog(this, videoAlbums, videoAlbumIndex, true, new OnAlbumApplyListener() {
                @Override
                public void onApply(int index, Object data) {
                    albumDialog.dismiss();
                    updateAlbumName(videoAlbums.get(index).getName(), index, true);
                    videoFragment.loadImageFromDirectory(index, true);
                }
            });
            albumDialog.show(getSupportFragmentManager(), "Choice");
        }

	}

	/**
	 * Undoes one selection: drops the path from the list and the count map, then decrements the
	 * video or image counter depending on GalleryUtility.isVideo, before redrawing.
	 */
	private void removeSelection(String path) {
		if(path.equalsIgnoreCase(ringImageIndicator))
			ringImageIndicator = "";
		selection.getmSelectedImagePath().remove(path);
		selection.getCountMap().remove(path);
		if(GalleryUtility.isVideo(path)){
			selection.setmVideoCount(selection.getmVideoCount() - 1);
		}else{
			selection.setmImageCount(selection.getmImageCount() - 1);
		}
		updateSelectionUi();
		generateThumbBottomBar();

		if (photoFragment != null)
			photoFragment.notifyAdapter();
		if (videoFragment != null)
			videoFragment.notifyAdapter();
	}


	private void setupViewPager(ViewPager viewPager) {
		// Both fragments receive the same selection object that this activity edits.
		FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
		photoFragment = new GalleryFragment();
		photoFragment.setBundleData(selection);
		videoFragment = new VideoGalleryFragment();
		videoFragment.setBundleData(selection);

		adapter.addFragment(photoFragment, getString(R.string.photo_tab));
		adapter.addFragment(videoFragment, getString(R .string.video));

		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		// A limit of 2 keeps both tabs' fragments alive off screen while the other tab is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					selectedPage = 0;

					break;
				case 1:
					selectedPage = 1;

					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabLayout.setupWithViewPager(viewPager);
		selectCurrentPage();
	}
	/**
	 * Fills selection from the launch intent; paths passed back in under imgPaths_selected are
	 * re-added and counted as video or image.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		classId = intent.getIntExtra("clssId", 0);
		isSecretVisible = intent.getBooleanExtra("is_secret_visible", true);
		if (intent.hasExtra("RING_IMAGE_INDICATOR")) {
			ringImageIndicator = intent.getExtras().getString("RING_IMAGE_INDICATOR");

            // comesFromRingCamera becomes true only for a non-empty indicator; an empty one leaves
            // the flag as it was.
            if(!TextUtils.isEmpty(ringImageIndicator))
                selection.setComesFromRingCamera(true);
		} else
			selection.setComesFromRingCamera(false);

		comesFromChat = intent.getBooleanExtra("isComesFromChat", false);

        comesFromFriendChat = intent.getBooleanExtra("isComesFromFriendChat", false);
        if (comesFromFriendChat) {
            friendId = intent.getLongExtra("friendId", 0);
            chatTimeout = intent.getIntExtra("CHAT_TIMEOUT_VALUE", 0);
        }

        // Read whenever present, so a friendId is kept even when the friend chat flag is absent.
        if (intent.hasExtra("friendId")) {
            friendId = intent.getLongExtra("friendId", 0);
        }

		if (intent.hasExtra("friend_name"))
			friendName = getIntent().getStringExtra("friend_name");

		if (intent.hasExtra("imgPaths_selected")) {
			selectedPaths = (ArrayList<String>)intent.getStringArrayListExtra("imgPaths_selected");
            for (String path : selectedPaths) {
				selection.getmSelectedImagePath().add(path);
				if(GalleryUtility.isVideo(path))
					selection.setmVideoCount(selection.getmVideoCount() + 1);
				else
					selection.setmImageCount(selection.getmImageCount() + 1);
				selection.getCountMap().put(path, selection.getmImageCount());
			}
		} else {
			selectedPaths = new ArrayList<>();
		}
	}

	/**
	 * Moves the pager to selectedPage after a 100 ms delay rather than immediately.
	 */
	private void selectCurrentPage() {
		if (viewPager != null)
			viewPager.postDelayed(new Runnable() {
				@Override
				public void run() {
					viewPager.setCurrentItem(selectedPage);
				}
			}, 100);
	}

	private void bindViews() {

		doneText = (TextView) findViewById(R.id.edit_image_done);

		((ImageView) findViewById(R.id.back_button))
				.setOnClickListener(this);
		doneText.setOnClickListener(this);

		nameText = ((TextView) findViewById(R.id.name));
		nameText.setText(friendName);
		nameText.setOnClickListener(this);

		albumNameText = (TextView) findViewById(R.id.text_view_album_name);
		chooseText = (TextView) findViewById(R.id.text_view_choose);
		albumNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_arrow, 0, 0, 0);

		((RelativeLayout) findViewById(R.id.album_name_bar)).setOnClickListener(this);

		imageCountText = (TextView) findViewById(R.id.image_count);
		videoCountText = (TextView) findViewById(R.id.video_count);
		photoIcon = (ImageView) findViewById(R.id.photo_icon);
		videoIcon = (ImageView) findViewById(R.id.video_icon);

		updateSelectionUi();
		// The strip is built only when paths came in through the intent; otherwise it stays empty
		// until the first change.
		if (selectedPaths.size() > 0)
			generateThumbBottomBar();

	}

	/**
	 * Shows a yes/cancel alert and removes the path only for the positive button; cancel leaves
	 * the selection unchanged.
	 */
	private void confirmDelete(final String path) {
		DialogUtils.showAlert(MultiGalleryViewActivity.this, 2, getResources()
				.getString(R.string.yes), getResources()
				.getString(R.string.cancel), null, 0, getResources()
				.getString(R.string.image_delete_message), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE)
					removeSelection(path);
			}
		},false);

	}

	/**
	 * With any path selected, Done is shown and each type counter only when its count is above
	 * zero; with none, Done becomes INVISIBLE so it keeps its space, and both counters hide.
	 */
	private void updateSelectionUi(){

		if ( selection.getmSelectedImagePath().size() > 0) {
			doneText.setVisibility(View.VISIBLE);
			chooseText.setVisibility(View.GONE);

			int imageCount = selection.getmImageCount();
			int videoCount = selection.getmVideoCount();

			if (imageCount > 0) {
				showImageCount();
			} else {
				hideImageCount();
			}

			if (videoCount > 0) {
				showVideoCount();
			} else {
				hideVideoCount();
			}
		} else {
			doneText.setVisibility(View.INVISIBLE);
			chooseText.setVisibility(View.VISIBLE);

			hideImageCount();
			hideVideoCount();

		}

	}

	private void showImageCount() {
		imageCountText.setVisibility(View.VISIBLE);
		photoIcon.setVisibility(View.VISIBLE);
		// Shows the count over 10, e.g. 4 images gives "4/10"; nothing here stops the count from
		// going past it.
		imageCountText.setText(selection.getmImageCount() + "/10");
	}

	private void showVideoCount() {
		videoCountText.setVisibility(View.VISIBLE);
		videoIcon.setVisibility(View.VISIBLE);
		// Same display for videos over 3, e.g. 1 video gives "1/3".
		videoCountText.setText(selection.getmVideoCount() + "/3");
	}

	protected void doOnCreateWorks(Bundle savedInstanceState) {
		setContentView(R.layout.multi_galler_activity);
		// The selection must be created before initViews, because setupViewPager hands it to both
		// fragments and readIntentExtras fills it.
		selection = new MediaSelection();
		initViews();
		ActivityListenerRegistry.getInstence().addActionReceiveListener(actionIds, this);
	}



	/**
	 * Rebuilds the whole strip from the selected path list on each call, so every thumbnail's id
	 * matches its current position.
	 */
	public void generateThumbBottomBar() {
		try {
			if (selectedImageBar.getChildCount() > 0) {
				selectedImageBar.removeAllViews();
				selectedThumbIndex = -1;
			}

			thumbItems = new ArrayList<>();
			int count = selection.getmSelectedImagePath().size();

			// Padding is set or removed only on the fragment of the current tab.
			if (count > 0) {
				if(selectedPage==0){
                    if(photoFragment!=null) photoFragment.setPaddingRecyclerView();
                } else {
                    if(videoFragment!=null) videoFragment.setPaddingRecyclerView();
                }
			} else {
				if (selectedPage == 0) {
                    if(photoFragment!=null) photoFragment.removePadding();
				} else {
                    if(videoFragment!=null) videoFragment.removePadding();
				}
			}

			for (int i = 0; i < count; i++) {
				ThumbnailItem item = new ThumbnailItem();
				item.root = inflater.inflate(R.layout.image_effect, null);
				item.cancelButton = (ImageView) item.root
						.findViewById(R.id.img_cancel);
				item.cancelButton.setVisibility(View.VISIBLE);
				item.thumbImage = (ImageView) item.root
						.findViewById(R.id.thumb_image_view);
                item.playButton = (ImageView) item.root
                        .findViewById(R.id.player_btn);
				item.background = (RelativeLayout) item.root
						.findViewById(R.id.backgroundLayout);
				// A color of 0 is fully transparent, i.e. not highlighted.
				item.background.setBackgroundColor(0);
				item.setId(i);
				selectedImageBar.addView(item.root);

                final String path = selection.getmSelectedImagePath().get(i);
                try {
                    if(GalleryUtility.isVideo(path)){
                        item.playButton.setVisibility(View.VISIBLE);
                        ChatUtils.setVideoThumbImage(path, item.thumbImage);
                    } else{
                        item.playButton.setVisibility(View.GONE);
                        DrawableRequestBuilder<String> thumbnailRequest;
                        thumbnailRequest =  Glide
                                .with(App.getContext())
                                .load(path);

                        // Skips Glide's disk cache for these thumbnails.
                        thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
                        thumbnailRequest.into(item.thumbImage);
                    }
                } catch (OutOfMemoryError e) {
					Bitmap bitmap = ChatUtils.decodeFileChat(path, 100, false);
					item.thumbImage.setImageBitmap(bitmap);
				} catch (Exception e) {
					Bitmap bitmap = ChatUtils.decodeFileChat(path, 100, false);
					item.thumbImage.setImageBitmap(bitmap);
				}

				item.root.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Highlights the tapped thumbnail and clears the previous one, then opens
						// a preview; tapping the same thumbnail again keeps its highlight and
						// still opens the preview.
						int oldIndex = selectedThumbIndex;
						selectedThumbIndex = item.getId();
						if (oldIndex != selectedThumbIndex) {
							item.background.setBackgroundColor(getResources()
									.getColor(R.color.log_selected_color));
							if (oldIndex >= 0)
								thumbItems.get(oldIndex).background
										.setBackgroundColor(0);
						}

						thumbItems.get(selectedThumbIndex).thumbImage
								.setSelected(true);
						scrollToView(horizontalBar,
                                thumbItems.get(selectedThumbIndex).root);
						previewDialog = new ImageViewDialog();
						if (GalleryUtility.isVideo(path)) {
							// Videos open the preview with mode 9 and images with -1.
							previewDialog.setBundleData(path, 9);
							previewDialog.show(getSupportFragmentManager(),
                                    null);
						} else {
							previewDialog.setBundleData(path, -1);
							previewDialog.show(getSupportFragmentManager(),
                                    null);
						}

					}
				});

				// Both the cancel button and a long press ask for confirmation before removing
				// that thumbnail's path.
				item.cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDelete(path);
					}
				});

				item.root.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						confirmDelete(path);
						return false;
					}
				});
				thumbItems.add(item);

			}
            // After a rebuild, the strip scrolls to the last thumbnail, which is the most recently
            // added path.
            if (count > 0)
                scrollToView(horizontalBar, thumbItems.get(count - 1).root);
		} catch (Exception e) {
			Toast.makeText(App.getContext(), getString(R.string.failed_gallery),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
		// A result code of 0 is RESULT_CANCELED, so a cancelled picker leaves this activity open.
		if (resultCode != 0) {
			if (data != null) {
				ChatTarget target = (ChatTarget) data.getSerializableExtra("forward_dto");
				if (target != null) {
					ArrayList<ImageDisplayInfo> paths = (ArrayList<ImageDisplayInfo>) data.getSerializableExtra("imgPaths");
					 ShareHelper.debugLog(logTag, "ACTIVITY_TEST on result" + target.getDisplayName());
					// Only a target of chat type 20 opens the chat with the shared media; other
					// target types fall through to returning the data.
					if (target.getChatType() == 20) {
						ChatLauncher.startChatActivityForSharedMedia(this, target.getReceiverId(), target.getDisplayName(), paths);
						finish();
					}
				} else {
					setResult(RESULT_OK, data);
					finish();
				}

			}
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.edit_image_done:

			// Only class id 1112 hands the selection on; every other launch just closes on Done.
			if (classId == 1112) {
				if (comesFromChat) {
					Intent intent = new Intent(this,
							ChatImagePickerActivity.class);
					intent.putExtra(ChatConstants.pickerPickedFromKey,
							ChatConstants.pickerSelectionMode);
                    intent.putExtra("is_secret_visible", isSecretVisible);
                    // The picked paths go to the next picker together with the ring indicator and
                    // the friend chat extras, so its result can return here.
                    intent.putExtra("imgPaths_selected", selection.getmSelectedImagePath());
					if (!TextUtils.isEmpty(ringImageIndicator))
						intent.putExtra("RING_IMAGE_INDICATOR",
								ringImageIndicator);
                    intent.putExtra("friend_name", friendName);
                    if(comesFromFriendChat) {
                        intent.putExtra("isComesFromFriendChat", true);
                        intent.putExtra("friendId", friendId);
                        intent.putExtra("CHAT_TIMEOUT_VALUE", chatTimeout);
					}

                    // Uses request code 1112; onActivityResult handles the returned data without
                    // checking the request code.
                    startActivityForResult(intent, 1112);
				} else {
					Intent intent = new Intent();
					intent.putExtra("is_secret_visible", isSecretVisible);
                    intent.putExtra("imgPaths_selected", selection.getmSelectedImagePath());
					setResult(RESULT_OK, intent);
					finish();
				}

			} else {
                finish();
			}
			break;

		case R.id.name:
		case R.id.back_button:
			finish();
			break;

		case R.id.album_name_bar:
			showAlbumChooser();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doOnCreateWorks(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		// Unregisters with the same ids used in onCreate so the registry stops sending actions to
		// a destroyed activity.
		ActivityListenerRegistry.getInstence().removeActionReceiveListener(actionIds, this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void updateActionBarForPhoto() {
		albumNameText.setText(" " + photoAlbumName);
	}

	public void updateActionBarForVideo() {
		albumNameText.setText(" " + videoAlbumName);
	}

	public void updateAlbumName(String albumName, int albumIndex, boolean isVideo) {
		// The leading space separates the text from the back arrow drawable set in bindViews; the
		// name and index are stored per tab for the next chooser.
		albumNameText.setText(" " + albumName);
		if (isVideo) {
			videoAlbumIndex = albumIndex;
			videoAlbumName = albumName;
		} else {
			photoAlbumName = albumName;
			photoAlbumIndex =albumIndex;
		}
	}

}
