/*
 * Bottom panel fragment for picking stickers or emoticons: a horizontal bar of category tabs sits
 * above a ViewPager of sticker pages, and an emoticon grid can take the pager's place. The host
 * must call setBundleData before any clicks, because the back button, the emoticon grid and the
 * sticker adapter all send input to that listener. setEmoticonBottomBar then builds the tab bar
 * once from categories read from StickerImageDatabase. Tapping a tab moves the pager, and the
 * page-change listener calls selectCategory, which highlights the tab, swaps its icon and centres
 * it. While its view exists the fragment listens on PacketQueueProcessor for three action codes
 * and rebuilds the bar or refreshes a page on the UI thread.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.emoticon.EmoticonAdapter;
import app.chat.listener.ActivityListenerRegistry.ActionListener;
import app.messages.Packet;
import app.prefs.PrefsStore;
import app.sticker.DefaultStickerHandler;
import app.sticker.StickerCategory;
import app.sticker.StickerCounterPrefs;
import app.sticker.StickerUtils;
import app.sticker.database.StickerImageDatabase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.customview.ExtendedViewPager;
import com.lantazo.messenger.customview.StickerCategoryAdapter;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.photolab.CustomViews.CommentBottomPanel;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.StickerMarketActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StickerFragment extends Fragment implements OnClickListener, PacketListener {

    /**
     * Action codes passed both to addActionReceiveListener and removeActionReceiveListener, so
     * registration and removal use the same set; onLocalDataReceived switches on these same three
     * values.
     */
    private int[] messageTypes = {
            5020,
            5033,
            5022
    };
    /**
     * selectedLayout is the tab background painted as selected; highlightedLayout is the one whose
     * icon and pager position were last updated, which lets selectCategory skip repeat work for a
     * non-default tab.
     */
    RelativeLayout selectedLayout, highlightedLayout;
    /**
     * The previous selection's category and icon view are kept so selectCategory can restore the
     * normal icon on the old tab before highlighting a new one.
     */
    StickerCategory selectedSticker;
    ImageView selectedIcon;
    /**
     * Tab holders keyed by category id, rebuilt by every setStrickerIconAndAdapterHolder call; if
     * two categories share an id, the later holder replaces the earlier one in the map even though
     * both tab views are added.
     */
    Map<Integer, CategoryHolder> categoryHolders;
    ViewPager.OnPageChangeListener pageChangeListener;
    private HorizontalScrollView stickerScrollView;
    private LinearLayout categoryContainer;
    private Activity activity;
    private LayoutInflater inflater;

    private ActionListener inputListener;
    private ImageView emojiButton;
    private ImageView backButton;
    private RelativeLayout moreEmoticonLayout;
    private RelativeLayout emoticonLayout;
    private TextView stickerCounter;
    private RecyclerView emoticonGrid;
    private ExtendedViewPager viewPager;
    private StickerCategoryAdapter stickerAdapter;
    private EmoticonAdapter emoticonAdapter;
    private ArrayList<StickerCategory> stickerCategories = new ArrayList<>();

    /**
     * Posting to a Handler defers the measurement until after the current UI work, when the tab's
     * left and right edges can be read from layout; e.g. left 400, right 520, scroll width 360
     * gives (920 - 360) / 2 = 280, which puts the tab's middle at the middle of the visible strip.
     */
    private final void scrollToCenter(final HorizontalScrollView scrollView, final View vw) {
        Handler startHandler = new Handler();
        startHandler.post(new Runnable() {
            @Override
            public void run() {
                int vLeft = vw.getLeft();
                int vRight = vw.getRight();
                int sWidth = scrollView.getWidth();
                scrollView.smoothScrollTo(((vLeft + vRight) - sWidth) / 2, 0);
            }
        });
    }

    private void initViews(View rootView) {
        emoticonLayout = rootView.findViewById(R.id.emoticon_layout);
        emoticonGrid = rootView.findViewById(R.id.gv_emoticon);
        stickerScrollView = rootView.findViewById(R.id.stickerHznView);
        categoryContainer = rootView.findViewById(R.id.emoticonHznLayout);
        viewPager = rootView.findViewById(R.id.view_pager_sticker);

        inflater = (LayoutInflater) LayoutInflater.from(activity);
        backButton = rootView.findViewById(R.id.iv_back);
        emojiButton = rootView.findViewById(R.id.emoji_btn);
        moreEmoticonLayout = rootView.findViewById(R.id.more_emoticon);
        stickerCounter = rootView.findViewById(R.id.sticker_counter);

        backButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        moreEmoticonLayout.setOnClickListener(this);

        // Default stickers are set up only while the preference under
        // StickerUtils.defaultStickerKey is still false; this method does not set that flag
        // itself.
        if (!PrefsStore.getBoolean(StickerUtils.defaultStickerKey + "", false)) {
            DefaultStickerHandler stickerHandler = new DefaultStickerHandler(App.getContext(), true);
            stickerHandler.setDefaultRemoteSticker();
        }
    }

    /**
     * Shows the emoticon grid instead of the pager and clears the tab highlight; the grid and
     * adapter are created on the first call only, and later calls just refresh the existing
     * adapter.
     */
    private void showEmoticons() {
        emoticonLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        if (selectedLayout != null) {
            selectedLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        if (emoticonAdapter == null) {
            View cellItem = inflater.inflate(R.layout.emoticons_item, null);
            // Column count comes from screen width over one measured cell, minus one; e.g. 1080 px
            // over 120 px cells gives 9, so the grid gets 8 columns.
            int screenWidth = ChatUtils.getScreenSize(activity)[0];
            int cellWidth = ChatUtils.measureCellWidth(activity, cellItem);
            int spanCount = screenWidth / cellWidth;
            emoticonGrid.setLayoutManager(new GridLayoutManager(activity, spanCount - 1));

            emoticonAdapter = new EmoticonAdapter(activity, inputListener);
            emoticonGrid.setAdapter(emoticonAdapter);
        } else {
            emoticonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Highlights the tapped or paged-to tab and syncs the pager; msg is not read here. If sHolder
     * is null (no tab for that id), the exception at its first use is swallowed and the selection
     * stays as it was before that point.
     */
    private void selectCategory(StickerCategory sCategory, CategoryHolder sHolder, int pos, String msg) {
        try {
            if (this.selectedSticker != null && selectedLayout != null) {
                selectedLayout.setBackgroundColor(Color.TRANSPARENT);
                loadCategoryIcon(this.selectedSticker, selectedIcon);
            }

            sHolder.background.setBackgroundResource(R.drawable.sticker_btn_bg_h);
            selectedLayout = sHolder.background;

            this.selectedSticker = sCategory;
            selectedIcon = sHolder.icon;

            // a non-default category that is already highlighted needs no further update
            if (sCategory.getsCtId() == 0 || highlightedLayout != selectedLayout) {
                highlightedLayout = selectedLayout;

                if (sCategory.getsCtId() == 0) {
                    sHolder.icon.setImageResource(R.drawable.ring_sticker_main_category_ca);
                    // The page-change listener is detached around setCurrentItem so the page
                    // change caused here does not call onPageSelected and come back into
                    // selectCategory.
                    viewPager.removeOnPageChangeListener(pageChangeListener);
                    viewPager.setCurrentItem(0);
                    viewPager.addOnPageChangeListener(pageChangeListener);
                } else {
                    // The hover icon is taken from a cached bitmap named "<ctId>_ca.png" first;
                    // only a downloaded category falls back to the remote ca.png, and a category
                    // that is neither keeps its current icon.
                    Bitmap tabBitmap = ChatUtils.getStickerCategoryHoverBitmap(sCategory.getsCtId() + "_ca.png");
                    if (tabBitmap != null) {
                        sHolder.icon.setImageBitmap(tabBitmap);
                    } else if (sCategory.getDownloaded()) {
                        String url = StickerUtils.getRingMarketStickersURL(App.getContext()) +
                                sCategory.getsClId() + "/" + sCategory.getsCtId() + "/" + "ca.png".replaceAll(" ", "%20");
                        loadHoverImage(sHolder.icon, url);
                    }
                    viewPager.removeOnPageChangeListener(pageChangeListener);
                    viewPager.setCurrentItem(pos);
                    viewPager.addOnPageChangeListener(pageChangeListener);
                }
                scrollToCenter(stickerScrollView, sHolder.view);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Glide loads into a custom ViewTarget whose empty start and failure callbacks leave the
     * current icon in place instead of showing a placeholder, and on success the drawable's
     * getCurrent() is set on the view; SOURCE disk caching keeps the fetched source data on disk.
     */
    private void loadHoverImage(ImageView iconImage, String url) {
        ViewTarget<ImageView, GlideDrawable> gitTarget = new ViewTarget<ImageView, GlideDrawable>(iconImage) {
            @Override
            public void onResourceReady(GlideDrawable animatedImage, GlideAnimation<? super GlideDrawable> animation) {
                iconImage.setImageDrawable(animatedImage.getCurrent());
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Exception e, Drawable placeholder) {

            }
        };
        Glide.with(iconImage.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(gitTarget);
    }

    /**
     * Chooses the resting tab icon: the bundled drawable for category id 0, the cached or remote
     * ca.png for downloaded categories, and the remote c.png otherwise. URLs have the form base +
     * clId + "/" + ctId + "/ca.png", e.g. clId 3 and ctId 17 give base + "3/17/ca.png".
     */
    private void loadCategoryIcon(StickerCategory stickerCategory, ImageView iconImage) {
        if (stickerCategory.getsCtId() == 0) {
            iconImage.setImageResource(R.drawable.ring_sticker_main_category_ca);
        } else if (stickerCategory.getDownloaded()) {
            String url = StickerUtils.getRingMarketStickersURL(App.getContext()) +
                    stickerCategory.getsClId() + "/" + stickerCategory.getsCtId() + "/" + "ca.png".replaceAll(" ", "%20");

            Bitmap tabBitmap = ChatUtils.getStickerCategoryHoverBitmap(stickerCategory.getsCtId() + "_ca.png");
            if (tabBitmap != null) {
                iconImage.setImageBitmap(tabBitmap);
            } else {
                loadHoverImage(iconImage, url);
            }
        } else {
            String url = StickerUtils.getRingMarketStickersURL(App.getContext()) +
                    stickerCategory.getsClId() + "/" + stickerCategory.getsCtId() + "/" + "c.png".replaceAll(" ", "%20");
            loadHoverImage(iconImage, url);
        }
    }

    /**
     * The list is reset to empty first, so if the database call throws the field is left empty
     * rather than holding the previous categories.
     */
    private void loadCategories() {
        stickerCategories = new ArrayList<>();
        try {
            stickerCategories = StickerImageDatabase.getStickerImageDatabase().retrieveRingIDCategory();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so a non-Activity context would throw here; the
        // Activity overload at the end of the class stores the same field.
        this.activity = (Activity)context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emoji_btn:
                showEmoticons();
                break;
            case R.id.iv_back:
                // Action 1010 with no data is handed to the host listener; its meaning is decided
                // there.
                inputListener.onClickMultimedia(1010, null);
                break;
            case R.id.more_emoticon:
                StickerMarketActivity.startStickerActivity(activity);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View view = inflater.inflate(R.layout.new_sticker_view, parent, false);

        // Registration happens on every view creation and is undone in onDestroyView, so the
        // listener's lifetime matches the view's rather than the fragment's.
        PacketQueueProcessor.getInstance().addActionReceiveListener(messageTypes, this);
        initViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(messageTypes, this);

        // After unregistering, the host is told to release this fragment, checked in a fixed
        // order: single chat activity, group chat activity, then a comment panel acting as the
        // input listener.
        if (activity instanceof SingleFriendChatActivity) {
            ((SingleFriendChatActivity) activity).destroyStickerFragment();
        } else if (activity instanceof GroupChatActivity) {
            ((GroupChatActivity) activity).destroyStickerFragment();
        } else if (inputListener instanceof CommentBottomPanel) {
            ((CommentBottomPanel) inputListener).destroyStickerFragment();
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {
        // Callbacks may arrive off the UI thread, so every view change is posted through
        // runOnUiThread; nothing happens if the fragment is not attached.
        switch (action) {
            case 5020:
            case 5033:
                // For these two codes the data must be an Integer category id; the bar is rebuilt
                // with that category selected, and a chat host is then told to refresh its own
                // data.
                if (activity != null && Integer.class.isInstance(data)) {
                    final Integer ctId = (Integer) data;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBottomCategoryUI(ctId);
                            if (activity instanceof SingleFriendChatActivity) {
                                ((SingleFriendChatActivity) activity).calNotifyDataSet();
                            } else if (activity instanceof GroupChatActivity) {
                                ((GroupChatActivity) activity).calNotifyDataSet();
                            }
                        }
                    });
                }
                break;
            case 5022:
                // For this code only the page tagged 0 is refreshed, and only once a sticker
                // adapter exists, because updateRecentView uses it without a check.
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stickerAdapter != null)
                                updateRecentView();
                        }
                    });
                break;
        }
    }

    public void setBundleData(ActionListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Returns early before the views exist. If the emoticon grid is not showing, the pager is
     * shown; if it is, the grid stays. The tab bar is built only while no categories are loaded,
     * so later calls just refresh the counter badge.
     */
    public void setEmoticonBottomBar(int emoticonCtId) {
        if (emoticonLayout == null) {
            return;
        }
        if (emoticonLayout.getVisibility() != View.VISIBLE) {
            emoticonLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            emoticonLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }

        if (stickerCategories.size() == 0) {
            loadCategories();
            categoryContainer.removeAllViews();
            try {
                setStrickerIconAndAdapterHolder(stickerCategories, emoticonCtId);
            } catch (Exception ignored) {
            }
        }

        // The badge shows the StickerCounterPrefs size when it is above zero and is hidden at
        // zero.
        int count = StickerCounterPrefs.getInstance().size();
        if (count > 0) {
            stickerCounter.setVisibility(View.VISIBLE);
            stickerCounter.setText(count + "");
        } else {
            stickerCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one tab per category in list order and registers it by category id. The pager adapter
     * is replaced and a tab selected only when defaultCtId is non-zero and the list is non-empty;
     * with id 0 the previous adapter, if any, stays on the pager.
     */
    public void setStrickerIconAndAdapterHolder(final ArrayList<StickerCategory> viewList, int defaultCtId) {
        viewPager.setVisibility(View.VISIBLE);
        emoticonLayout.setVisibility(View.GONE);

        categoryHolders = new ConcurrentHashMap<>();
        int len = viewList.size();

        StickerCategory selectedCategory = null;
        for (int i = 0; i < len; i++) {
            CategoryHolder sHolder = new CategoryHolder();
            final StickerCategory category = viewList.get(i);
            sHolder.view = inflater.inflate(R.layout.chat_sticker_bar, null);
            sHolder.icon = sHolder.view.findViewById(R.id.button_cat);
            sHolder.background = sHolder.view.findViewById(R.id.backgroundLayout);
            sHolder.background.setBackgroundColor(Color.TRANSPARENT);
            sHolder.setId(category.getsCtId());

            categoryContainer.addView(sHolder.view);

            // Id 0 never matches here, so the default category is never picked through this loop.
            if (defaultCtId != 0 && category.getsCtId() == defaultCtId) {
                selectedCategory = category;
            }

            loadCategoryIcon(category, sHolder.icon);
            // A tap only moves the pager; highlighting follows through onPageSelected. It reads
            // stickerAdapter when tapped, so it needs an adapter to have been set by an earlier
            // call.
            sHolder.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    emoticonLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    int pos = stickerAdapter.getItemPosition(category);
                    viewPager.setCurrentItem(pos);
                }
            });
            categoryHolders.put(sHolder.getId(), sHolder);
        }

        if (defaultCtId != 0 && len > 0) {
            // If no category matched defaultCtId, both this holder and selectedCategory are null
            // and selectCategory stops inside its try block.
            CategoryHolder sHolder = categoryHolders.get(defaultCtId);

            stickerAdapter = new StickerCategoryAdapter(viewList, activity, inputListener);
            stickerAdapter.notifyDataSetChanged();
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(stickerAdapter);

            int itemPos = stickerAdapter.getItemPosition(selectedCategory);
            selectCategory(selectedCategory, sHolder, itemPos, "setStrickerIconAndAdapterHolder");
        }

        // The listener is created and registered once and then reused across rebuilds; it reads
        // stickerAdapter and categoryHolders when each page is selected, so it always sees the
        // newest ones.
        if (pageChangeListener == null) {
            pageChangeListener = new OnPageChangeListener() {
                @Override
                public void onPageSelected(int pos) {
                    int ctId = stickerAdapter.getCategoryId(pos);
                    StickerCategory category = stickerAdapter.getSticker(pos);
                    CategoryHolder sHolder = categoryHolders.get(ctId);
                    selectCategory(category, sHolder, pos, "onPageSelected");

                    // The page for category id 0 is also refreshed through its view tagged 0
                    // whenever it becomes the current page.
                    if (ctId == 0)
                        stickerAdapter.updateView(viewPager.findViewWithTag(ctId), pos);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Unlike setEmoticonBottomBar, this always reloads categories and rebuilds the bar; a failure
     * while building is swallowed, which can leave the bar empty.
     */
    public void updateBottomCategoryUI(int emoticonCtId) {
        loadCategories();
        categoryContainer.removeAllViews();
        try {
            setStrickerIconAndAdapterHolder(stickerCategories, emoticonCtId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up the pager child tagged 0 and refreshes it with the current pager position; callers
     * must make sure stickerAdapter is not null.
     */
    public void updateRecentView() {
        stickerAdapter.updateView(viewPager.findViewWithTag(0), viewPager.getCurrentItem());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Views of one tab plus the category id used as its key in categoryHolders.
     */
    public class CategoryHolder {
        View view;
        ImageView icon;
        RelativeLayout background;
        int categoryId;

        public int getId() {
            return categoryId;
        }

        public void setId(int id) {
            this.categoryId = id;
        }
    }
}
