/*
 * Lets the user pick a feed mood from a searchable list and hands the choice back to the calling
 * activity as a result. The list is first loaded from a file cache, and then the server is asked
 * for moods newer than the newest cached one, with replies arriving as action-273 packets through
 * PacketQueueProcessor. Each reply is merged into the master list by id, sorted, and pushed into
 * the adapter, which diffs it against the current search filter with animated inserts, removals
 * and moves. Once the SequenceTracker reports that every reply part has arrived, the merged list
 * is written back to the cache.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.FileObjectStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import com.lantazo.newsfeed.helper.MoodDTO;
import com.lantazo.newsfeed.helper.MoodSelectionListener;

public class FeedMoodPickerActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener, MoodSelectionListener
{
    /**
     * Custom toolbar widgets; the done text and the settings button are hidden in setupActionBar,
     * so only the back area and the title are active.
     */
    private Toolbar                      toolbar;
    private LinearLayout                 backButtonLayout;
    private TextView                     titleText, doneText;
    private LinearLayout                 settingsLayout;
    private ImageButton                  settingsButton;

    private RecyclerView                 moodRecyclerView;
    private FeedMoodAdapter              adapter;
    /**
     * Id index over moodList, used by updateMoodList to tell new moods from ones already held;
     * both collections hold the same MoodDTO objects.
     */
    private HashMap<Integer, MoodDTO>    moodsById;
    /**
     * Master list sorted by MoodSerialComparator; the adapter keeps this same list as allMoods, so
     * changes here feed its filtering.
     */
    private ArrayList<MoodDTO>           moodList;
    /**
     * Current choice, taken from the launching intent and returned by onMoodSelected; the cross
     * button sets it to null, so leaving afterwards returns no mood.
     */
    private MoodDTO                      selectedMood;

    private RelativeLayout               selectedMoodLayout;
    private ImageView                    selectedMoodImage;
    private TextView                     selectedMoodName;
    private ImageButton                  selectedMoodCross;
    private EditText                     searchEditText;
    /**
     * Tracks the sequence values of reply packets, so the cache is saved only after all parts of a
     * multi-packet reply have been merged.
     */
    private SequenceTracker              sequenceHelper;

    /**
     * Highest update time among cached moods, sent with the mood-list request; 0 asks for
     * everything.
     */
    private long                         lastUpdateTime = 0;
    /**
     * Passed to both addActionReceiveListener and removeActionReceiveListener so registration and
     * removal use the same action set.
     */
    private int[]                        actionTypes    = new int[] { 273 };

    /**
     * Shows the banner for the current selection, or hides it when there is none. The cross
     * listener is attached only here, so it exists only when onCreate started with a mood.
     */
    private void updateSelectedMoodView()
    {
        if(selectedMood == null)
        {
            selectedMoodLayout.setVisibility(View.GONE);
            return;
        }

        selectedMoodLayout.setVisibility(View.VISIBLE);

        Glide.with(this)
                .load(selectedMood.getMoodImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(selectedMoodImage);

        // For example, a mood named Happy shows as the feeling title, a space, then "Happy.".
        selectedMoodName.setText(getString(R.string.feeling_title) + " " + selectedMood.getName() + ".");

        selectedMoodCross.setOnClickListener(this);
    }

    private void setupActionBar()
    {
        toolbar = setupCustomActionBar(this, R.layout.custom_action_bar_profile_layout);
        backButtonLayout = (LinearLayout) toolbar.findViewById(R.id.custom_actionbar_back_selection_layout);
        backButtonLayout.setOnClickListener(this);
        titleText = (TextView) toolbar.findViewById(R.id.title_action_bar);
        titleText.setText(getString(R.string.feeling_title));

        doneText = (TextView) toolbar.findViewById(R.id.txt_done);
        doneText.setVisibility(View.GONE);
        doneText.setOnClickListener(this);

        settingsLayout = (LinearLayout) toolbar.findViewById(R.id.profileSettings);

        settingsButton = (ImageButton) toolbar.findViewById(R.id.profileSettingsBtn);
        settingsButton.setVisibility(View.GONE);
    }

    /**
     * Opens the picker for a result with request code 1122; the caller reads the chosen mood back
     * from the same "extSelectedMood" extra that onMoodSelected sets.
     */
    public static void startActivity(Activity activity, MoodDTO selectedMood)
    {
        Intent intent = new Intent(activity, FeedMoodPickerActivity.class);
        intent.putExtra("extSelectedMood", selectedMood);
        activity.startActivityForResult(intent, 1122);
    }

    @Override
    public void onClick(View view)
    {
        // The back area and the selection banner both finish with the current selection, while the
        // cross only clears it and keeps the picker open.
        switch(view.getId())
        {
            case R.id.custom_actionbar_back_selection_layout:
                onMoodSelected(selectedMood);
                break;
            case R.id.mood_picker_selected_Rl:
                onMoodSelected(selectedMood);
                break;
            case R.id.mood_picker_selected_cross:
                selectedMoodLayout.setVisibility(View.GONE);
                selectedMood = null;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_mood_picker);
        setupActionBar();

        // Registered before readMoodData sends the request, so a reply cannot arrive while no
        // listener is in place.
        PacketQueueProcessor.getInstance()
                .addActionReceiveListener(actionTypes, this);
        try
        {
            // A missing or unreadable extra leaves selectedMood null, which hides the selection
            // banner.
            selectedMood = (MoodDTO) getIntent()
                    .getSerializableExtra("extSelectedMood");
        }
        catch(Exception e)
        {
            ShareHelper.printStackTrace(FeedMoodPickerActivity.class.getSimpleName(), e);
            selectedMood = null;
        }
        sequenceHelper = new SequenceTracker();
        // Must run before the adapter is built: it sends the server request and always leaves
        // moodList non-null, and the adapter constructor copies that list.
        readMoodData();

        selectedMoodLayout = (RelativeLayout) findViewById(R.id.mood_picker_selected_Rl);
        selectedMoodLayout.setOnClickListener(this);
        selectedMoodImage = (ImageView) findViewById(R.id.mood_picker_selected_image);
        selectedMoodName = (TextView) findViewById(R.id.mood_picker_selected_name);
        selectedMoodCross = (ImageButton) findViewById(R.id.mood_picker_selected_cross);
        searchEditText = (EditText) findViewById(R.id.mood_picker_search_ET);

        moodRecyclerView = (RecyclerView) findViewById(R.id.mood_picker_rv);
        moodRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter takes moodList itself as allMoods, not a copy, so later merges into moodList
        // are seen by its filter.
        adapter = new FeedMoodAdapter(getApplicationContext(), moodList, this);
        moodRecyclerView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Filtering on every edit reruns the diff against the full list; scrolling to the
                // top keeps the best matches in view.
                adapter.filter(editable.toString());
                moodRecyclerView.scrollToPosition(0);
            }
        });

        updateSelectedMoodView();
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered before super.onDestroy so no further packets reach this finishing activity.
        PacketQueueProcessor.getInstance()
                .removeActionReceiveListener(actionTypes, this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled like the toolbar back area: the current selection, possibly null, is
        // returned with RESULT_OK instead of the default cancel.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            onMoodSelected(selectedMood);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMoodSelected(MoodDTO selectedMood)
    {
        Intent intent = new Intent();
        intent.putExtra("extSelectedMood", selectedMood);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onReceivedMessage(Packet packet)
    {
        try
        {
            // Only packets with a check byte of at most 1 are parsed; any others are ignored.
            if(packet.getCheckByte() <= 1)
            {
                int action = packet.getAction();
                JSONObject packetData = packet.getJsonObject();
                boolean success = packetData.getBoolean(ApiKeys.KEY_SUCCESS);
                if(action == 273 && success)
                {
                    if(packetData.has(ApiKeys.KEY_SEQUENCE))
                    {
                        // The sequence is recorded before the list is parsed, so
                        // checkIfAllSequenceAvailable on the UI thread sees this part as received.
                        sequenceHelper.processSequence(packetData.getString(ApiKeys.KEY_SEQUENCE));
                    }
                    JSONArray moodArr = packetData.getJSONArray("mdLst");
                    final ArrayList<MoodDTO> moods = new ArrayList<>();
                    for(int i = 0; i < moodArr.length(); i++)
                    {
                        JSONObject mood = moodArr.getJSONObject(i);
                        MoodDTO moodDTO = new MoodDTO();
                        // optInt, optString and optLong fall back to 0 or an empty string when a
                        // key is missing, so a partial entry still becomes a MoodDTO instead of
                        // aborting the packet.
                        moodDTO.setId(mood.optInt(ApiKeys.KEY_ID));
                        moodDTO.setCategory(mood.optInt("cat"));
                        moodDTO.setName(mood.optString("nm"));
                        moodDTO.setMoodImageUrl(mood.optString("url"));
                        moodDTO.setWeight(mood.optInt("wgt"));
                        moodDTO.setSerial(mood.optInt("srl"));
                        moodDTO.setUpdateTime(mood.optLong("ut"));

                        moods.add(moodDTO);
                    }
                    // Parsing happens on the packet thread, but the merge touches the adapter and
                    // views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable()
                                  {
                                      @Override
                                      public void run()
                                      {
                                          updateMoodList(moods);
                                          if(sequenceHelper.checkIfAllSequenceAvailable())
                                          {
                                              // Saving waits for the last part; for a reply split
                                              // into three packets, the first two are merged and
                                              // shown, and only the third triggers saveMoodData.
                                              saveMoodData();
                                          }
                                      }
                                  }
                    );
                }
            }
        }
        catch(Exception e)
        {
            ShareHelper.printStackTrace(FeedMoodPickerActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object obj)
    {

    }

    /**
     * Rebuilds moodList, moodsById and lastUpdateTime from the cache, then always sends the
     * request from the finally block. For cached update times 100, 250 and 180, lastUpdateTime
     * ends at 250 and only newer moods are requested.
     */
    public void readMoodData()
    {
        lastUpdateTime = 0;
        moodsById = new HashMap<>();
        ShareHelper.debugLog(FeedMoodPickerActivity.class.getSimpleName(), "readMoodData");

        try
        {
            moodList = (ArrayList<MoodDTO>) FileObjectStore.readObject(getApplicationContext(), "savedMooDList");
            if(moodList != null && moodList.size() > 0)
            {
                ShareHelper.debugLog(FeedMoodPickerActivity.class.getSimpleName(), "readMoodData s " + moodList.size());
                // Sorted first so the image-URL check below always tests the same, lowest-ordered
                // entry.
                Collections.sort(moodList, new MoodDTO.MoodSerialComparator());

                // Compares the stored raw image URL of one cached mood with its resolved URL; when
                // MoodDTO reports a change, the whole cache is treated as outdated.
                boolean ifImageServerUrlChanged = MoodDTO.ifImageServerUrlChanged(moodList.get(0)
                                                                                          .getMoodImageUrlRaw(), moodList.get(0)
                                                                                          .getMoodImageUrl());

                if(ifImageServerUrlChanged)
                {
                    ShareHelper.debugLog(FeedMoodPickerActivity.class.getSimpleName(), "readMoodData imageUrlChanged");
                    // The cache is dropped and lastUpdateTime stays 0, so the request that follows
                    // asks for the full list.
                    FileObjectStore.deleteFileObject(getApplicationContext(), "savedMooDList");
                    moodList = new ArrayList<>();

                }
                else
                {
                    ShareHelper.debugLog(FeedMoodPickerActivity.class.getSimpleName(), "readMoodData imageUrlNotChanged");
                    for(MoodDTO mood : moodList)
                    {
                        // Filling the id index here lets server updates to cached moods be merged
                        // in place instead of added twice.
                        moodsById.put(mood.getId(), mood);
                        if(mood.getUpdateTime() > lastUpdateTime)
                        {
                            lastUpdateTime = mood.getUpdateTime();
                        }
                    }
                }
            }
            else
            {
                moodList = new ArrayList<>();
            }
        }
        catch(Exception e)
        {

            // A cache that fails to read or cast is deleted, and the state is reset as for an
            // empty cache, so the next request fetches everything.
            ShareHelper.printStackTrace(FeedMoodPickerActivity.class.getSimpleName(), e);
            moodList = new ArrayList<>();
            moodsById = new HashMap<>();
            FileObjectStore.deleteFileObject(getApplicationContext(), "savedMooDList");
        }
        finally
        {
            // Ask only for moods newer than the latest cached one
            ShareHelper.debugLog(FeedMoodPickerActivity.class.getSimpleName(), "readMoodData u " + lastUpdateTime);
            RequestSender.SendRequestForMoodList(FeedMoodPickerActivity.class.getSimpleName(), lastUpdateTime);
        }
    }

    /**
     * Writes the whole merged list; an empty list is never saved, so an earlier non-empty cache is
     * kept.
     */
    public void saveMoodData()
    {
        try
        {
            ShareHelper.debugLog(FeedMoodPickerActivity.class.getSimpleName(), "saveMoodData");
            if(moodList != null && moodList.size() > 0)
            {
                FileObjectStore.saveObject(getApplicationContext(), moodList, "savedMooDList");
            }
        }
        catch(Exception e)
        {
            ShareHelper.printStackTrace(FeedMoodPickerActivity.class.getSimpleName(), e);
            // A failed write deletes the file so a partly written cache is not read back later.
            FileObjectStore.deleteFileObject(getApplicationContext(), "savedMooDList");
        }
    }

    /**
     * Merges a reply into the master list: unknown ids are appended to both moodList and
     * moodsById, and known ids are updated in place by copy. Keeping the existing objects means
     * the adapter's displayed list still holds the same instances, so its contains and indexOf
     * checks find them.
     */
    public synchronized void updateMoodList(ArrayList<MoodDTO> moods)
    {
        // Empty or null replies change nothing and do not re-sort or refresh the view.
        if(moods == null || moods.size() == 0)
        {
            return;
        }
        for(MoodDTO moodDTO : moods)
        {
            MoodDTO inStoreMood = moodsById.get(moodDTO.getId());
            if(inStoreMood == null)
            {
                moodsById.put(moodDTO.getId(), moodDTO);
                moodList.add(moodDTO);
            }
            else
            {
                inStoreMood.copy(moodDTO);
            }
        }

        ShareHelper.debugLog(FeedMoodPickerActivity.class.getSimpleName(), "updateMoodList size" + moodList.size() + " " + moodsById.size());
        Collections.sort(moodList, new MoodDTO.MoodSerialComparator());
        // Reapplies the current search text to the re-sorted list, so new moods appear only if
        // they match it.
        adapter.setmMoodDTOsWithSearchNotify(moodList);
        moodRecyclerView.scrollToPosition(0);
    }

    /**
     * Holds the row's clickable container, image and name so binding does not search the view tree
     * again.
     */
    private static class FeedMoodViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout layout;
        ImageView      image;
        TextView       name;

        public FeedMoodViewHolder(View itemView)
        {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.feed_mood_item_mRL);
            image = (ImageView) itemView.findViewById(R.id.feed_mood_item_image);
            name = (TextView) itemView.findViewById(R.id.feed_mood_item_name);
        }
    }

    /**
     * Keeps two lists: allMoods is the activity's master list and displayedMoods is what the
     * RecyclerView shows. Every change to displayedMoods is paired with its matching notifyItem
     * call, so animations stay in step with the data.
     */
    private class FeedMoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<MoodDTO>  displayedMoods;
        private ArrayList<MoodDTO>  allMoods;
        private LayoutInflater      inflater;
        /**
         * Kept so that setmMoodDTOsWithSearchNotify can reapply the last query after the master
         * list changes.
         */
        private String              searchQuery = "";
        private MoodSelectionListener listener;

        public FeedMoodAdapter(Context context, ArrayList<MoodDTO> allMoods, MoodSelectionListener listener)
        {
            this.allMoods = allMoods;
            // Starts as a copy with no query, so at first every cached mood is shown.
            displayedMoods = new ArrayList<MoodDTO>(allMoods);
            inflater = LayoutInflater.from(context);
            this.listener = listener;
            searchQuery = "";
        }

        @Override
        public int getItemCount()
        {
            return displayedMoods != null ? displayedMoods.size() : 0;
        }

        /**
         * Replaces allMoods and reruns the filter instead of calling notifyDataSetChanged, so only
         * changed rows animate.
         */
        public void setmMoodDTOsWithSearchNotify(ArrayList<MoodDTO> moodDTOs)
        {
            this.allMoods = moodDTOs;
            filter(searchQuery);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = inflater.inflate(R.layout.feed_mood_item, parent, false);
            return new FeedMoodViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            FeedMoodViewHolder viewHolder = (FeedMoodViewHolder) holder;
            // The mood is captured per bind, so a tap returns the item shown at that row when it
            // was bound.
            final MoodDTO mood = displayedMoods.get(position);
            Glide.with(FeedMoodPickerActivity.this)
                    .load(mood.getMoodImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.image);

            viewHolder.name.setText(mood.getName());
            viewHolder.layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(listener != null)
                    {
                        // In this activity the listener is the activity itself, so a tap ends the
                        // picker with that mood as the result.
                        listener.onMoodSelected(mood);
                    }
                }
            });
        }

        public void filter(String queryText)
        {
            searchQuery = queryText;
            ArrayList<MoodDTO> filteredModelList = getFilteredMoods(queryText);
            ShareHelper.debugLog(FeedMoodPickerActivity.class.getSimpleName(), "filteredModelList " + filteredModelList.size());
            animateTo(filteredModelList);
        }

        /**
         * Case-insensitive substring match on the trimmed name; an empty or blank query matches
         * every mood, because contains("") is always true. For example, "HAP" matches "happy" and
         * "unhappy".
         */
        private ArrayList<MoodDTO> getFilteredMoods(String queryText)
        {
            String filterTerm = queryText.trim()
                    .toLowerCase();
            ArrayList<MoodDTO> filteredMoods = new ArrayList<>();
            for(MoodDTO mood : allMoods)
            {
                final String text = mood.getName()
                        .trim()
                        .toLowerCase();
                if(text.contains(filterTerm))
                {
                    filteredMoods.add(mood);
                }
            }
            return filteredMoods;
        }

        /**
         * Walks backwards so removing an item does not shift the indices still to be visited.
         * Membership uses MoodDTO's equals.
         */
        private void removeStaleItems(ArrayList<MoodDTO> filteredMoods)
        {
            for(int i = displayedMoods.size() - 1; i >= 0; i--)
            {
                final MoodDTO mood = displayedMoods.get(i);
                if(!filteredMoods.contains(mood))
                {
                    removeItem(i);
                }
            }
        }

        /**
         * Runs after the stale items are removed, so displayedMoods then holds only items from
         * filteredMoods. Moving forward, every earlier filtered item is already present, so index
         * i is never past the end when inserting.
         */
        private void addMissingItems(ArrayList<MoodDTO> filteredMoods)
        {
            for(int i = 0, count = filteredMoods.size(); i < count; i++)
            {
                final MoodDTO model = filteredMoods.get(i);
                if(!displayedMoods.contains(model))
                {
                    insertItem(i, model);
                }
            }
        }

        /**
         * Walks from the end and moves each item to its index in filteredMoods, so displayedMoods
         * ends in the filtered order, which follows the sorted master list.
         */
        private void moveItemsToPositions(ArrayList<MoodDTO> filteredMoods)
        {
            for(int toPosition = filteredMoods.size() - 1; toPosition >= 0; toPosition--)
            {
                final MoodDTO model = filteredMoods.get(toPosition);
                final int fromPosition = displayedMoods.indexOf(model);
                if(fromPosition >= 0 && fromPosition != toPosition)
                {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        // Turns the displayed list into the filtered one with animated item changes
        public void animateTo(ArrayList<MoodDTO> filteredMoods)
        {
            // The order matters: removing first keeps the insert positions valid, and moving last
            // fixes the order of items that were present both before and after the change.
            removeStaleItems(filteredMoods);
            addMissingItems(filteredMoods);
            moveItemsToPositions(filteredMoods);
        }

        /**
         * Removal and re-insertion can shift items in between; notifyItemMoved reports the same
         * move that the list just made.
         */
        private void moveItem(int fromPosition, int toPosition)
        {
            final MoodDTO item = displayedMoods.remove(fromPosition);
            displayedMoods.add(toPosition, item);
            notifyItemMoved(fromPosition, toPosition);
        }

        private MoodDTO removeItem(int position)
        {
            final MoodDTO item = displayedMoods.remove(position);
            notifyItemRemoved(position);
            return item;
        }

        private void insertItem(int position, MoodDTO model)
        {
            displayedMoods.add(position, model);
            notifyItemInserted(position);
        }
    }
}
