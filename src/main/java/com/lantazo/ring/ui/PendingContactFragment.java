/*
 * Shows the user's pending friend requests as one list with an "Incoming Request" section and a
 * "Sent Request" section, built from the friend profiles held by UserHelper. Loading is lazy. The
 * first time setMenuVisibility(true) is called, it posts reloadList after 500 ms. On every visible
 * call it also starts a thread that marks incoming requests as seen and then posts refreshRunnable
 * so the host activity can update. While the view exists, the fragment receives the packet actions
 * in actions and either drops one row by user table id or rebuilds the whole list. listItems is
 * the single list shared with ContactListAdapter, so every change goes through that instance.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.ringme.HeaderItem;
import com.lantazo.ringme.ListItem;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PendingContactFragment extends Fragment implements PacketListener {
    private Activity activity;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ContactListAdapter adapter;
    private ArrayList<ListItem> listItems;
    private ArrayList<Profile> friendProfiles, sentProfiles;
    private View rootView;
    private ProgressBar progressBar;
    private ArrayList<ContactItem> friendItems;
    private ArrayList<ContactItem> sentItems;
    String tag = "PendingContactFragment";
    private boolean firstVisit = true;
    private Thread loaderThread;
    private Handler handler;
    Runnable refreshRunnable;
    private boolean initialized;


    /**
     * Registered in onCreateView and removed in onDestroyView. A case handled in onReceivedMessage
     * needs its code here.
     */
    private int[] actions = {129, 128, 328, 445, 244, 245, 329, 127, 327, 444, 24};

    /**
     * Rebuilds the list from scratch. It clears or creates the working lists, splits friend
     * profiles by friendship status, and sorts each group with Profile.UpdateTimeComparator. It
     * then appends each non-empty group's header followed by its contacts, notifying the adapter
     * of one insert at a time. For example, 2 incoming and 1 sent give a header at 0, contacts at
     * 1 and 2, a header at 3 and a contact at 4. It needs rootView, progressBar and adapter from
     * onCreateView.
     */
    private void reloadList() {

        if (friendItems == null) {
            friendItems = new ArrayList<>();
        } else {
            friendItems.clear();
        }

        if (sentItems == null) {
            sentItems = new ArrayList<>();
        } else {
            sentItems.clear();
        }

        // Cleared in place through the adapter: listItems is the instance given to ContactListAdapter in onCreateView.
        if (listItems == null) {
            listItems = new ArrayList<>();
        } else {
            adapter.removeAll();
        }

        if (friendProfiles == null) {
            friendProfiles = new ArrayList<>();
        } else {
            friendProfiles.clear();
        }

        if (sentProfiles == null) {
            sentProfiles = new ArrayList<>();
        } else {
            sentProfiles.clear();
        }
        try {
            // Only the keys of this map are used; each profile is fetched again by its uid.
            Map<String, ?> allFriendUidProfile = UserHelper.getInstance(getActivity()).getFriendUidMap();

            Set<String> allUids = allFriendUidProfile.keySet();

            Profile profile;
            for (String key : allUids) {
                profile = UserHelper.getInstance(getActivity()).getFriendProfile(key);
                // 2: incoming request, 3: sent request
                if (profile.getFriendShipStatus() == 2) {
                    friendProfiles.add(profile);
                }
                // Profiles with any other status are left out of both sections.
                if (profile.getFriendShipStatus() == 3) {
                    sentProfiles.add(profile);
                }
            }


            // Sorting happens before any row is added, so each section is inserted already in
            // update-time order.
            Collections.sort(friendProfiles, new Profile.UpdateTimeComparator());
            Collections.sort(sentProfiles, new Profile.UpdateTimeComparator());

            if (!friendProfiles.isEmpty()) {
                HeaderItem frH = new HeaderItem("Incoming Request");
                listItems.add(frH);
                // The spinner is hidden as soon as the first row of any kind is inserted;
                // repeating this on later inserts has no further effect.
                progressBar.setVisibility(View.GONE);
                // size() - 1 is the position of the row just appended, which keeps the adapter's
                // view of positions in step with listItems.
                adapter.notifyItemInserted(listItems.size() - 1);
            }

            for (Profile pr : friendProfiles) {

                ContactItem ringContactItem = new ContactItem(null, pr.getFullName(), pr.getPhoneNo(),
                        pr.getImagePath(), false, pr, true);
                listItems.add(ringContactItem);
                progressBar.setVisibility(View.GONE);
                adapter.notifyItemInserted(listItems.size() - 1);

            }

            if (!sentProfiles.isEmpty()) {
                HeaderItem frH = new HeaderItem("Sent Request");
                listItems.add(frH);
                progressBar.setVisibility(View.GONE);
                adapter.notifyItemInserted(listItems.size() - 1);

            }

            for (Profile pr : sentProfiles) {

                ContactItem ringContactItem = new ContactItem(null, pr.getFullName(), pr.getPhoneNo(),
                        pr.getImagePath(), false, pr, true);
                listItems.add(ringContactItem);
                progressBar.setVisibility(View.GONE);
                adapter.notifyItemInserted(listItems.size() - 1);

            }
            // This is true only when both sections were empty, so no header was added.
            if (listItems.size() == 0) {
                progressBar.setVisibility(View.GONE);
                TextView empty = ((TextView) rootView.findViewById(R.id.empty_pending_TV));
                empty.setVisibility(View.VISIBLE);

            } else {
                TextView empty = ((TextView) rootView.findViewById(R.id.empty_pending_TV));
                empty.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // An exception while reading profiles leaves the list as built so far and skips the
            // empty-text update.
            ShareHelper.printStackTrace(tag, e);

        }
        // Runs even after an exception, so the adapter is always marked loaded once a reload
        // finishes.
        adapter.setLoaded();
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter's constructor and for the runOnUiThread calls in the packet
        // handlers.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One-time setup, shared with setMenuVisibility under the same flag, so whichever runs
        // first creates listItems, handler and refreshRunnable.
        if (!initialized) {
            initialized = true;

            listItems = new ArrayList<>();
            handler = new Handler();
            // Calls back into the host only when it is an AddFriendTabFragmentActivity; with no
            // activity attached, nothing happens.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof AddFriendTabFragmentActivity) {
                        ((AddFriendTabFragmentActivity) activity).updateUIOnAddFriendUpdate();
                    }
                }
            };
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view and adapter are made on each call, while listItems survives, so a recreated
        // view starts with the current items.
        rootView = inflater.inflate(R.layout.pending_contacts_fragment_layout, container, false);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.pending_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);


        // The adapter gets the same listItems instance that reloadList fills, plus the activity
        // captured in onAttach.
        adapter = new ContactListAdapter(listItems, recyclerView, activity);

        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        // Paired with the removal in onDestroyView through the same actions array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);



        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int packetAction = packet.getAction();

            switch (packetAction) {

                case 129: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {

                        final long userTableId = jsonObject.getLong("utId");

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.removeItem(userTableId);
                            }

                        });
                        // After a successful 129 reply, it broadcasts local data code 5000
                        // carrying the current incoming-request count as a string.
                        PacketQueueProcessor.getInstance().notifyDataReceiveListener(5000,
                                UserHelper.getInstance(getActivity()).getIncomingFriendListSize() + "");


                    } else {
                        final String message = jsonObject.getString("mg");
                        int errorCode = jsonObject.getInt("rc");

                        jsonObject.optLong("utId");
                        // Error code 36 shows nothing; any other error shows the server's "mg"
                        // text as a toast.
                        if (errorCode == 36) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                }

                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }

                            });
                        }


                    }

                    break;
                }
                case 24: {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.removeAll();
                            reloadList();
                        }

                    });
                    break;
                }

                case 128: {
                    // Unlike the other removal cases, 128 removes the row without checking a
                    // success flag.
                    final long userTableId = jsonObject.getLong("utId");

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.removeItem(userTableId);
                        }

                    });
                }
                break;

                case 328: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        final long userTableId = jsonObject.getLong("utId");

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.removeItem(userTableId);
                            }

                        });
                    }
                }
                break;
                case 329: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        final long userTableId = jsonObject.getLong("utId");

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.removeItem(userTableId);
                            }

                        });
                    }

                    break;
                }
                case 327:
                case 127: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // Rebuilds only when UserHelper already holds a profile for the reported
                        // utId.
                        if (UserHelper.getInstance(getActivity()).getFriendProfile(jsonObject.getLong("utId")) != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.removeAll();
                                    reloadList();
                                }

                            });
                        }
                    }


                    break;
                }


            }
        } catch (Exception e) {
            ShareHelper.errorLog("SettingActivity", e.toString());
        }

    }

    @Override
    public void onLocalDataReceived(int flag, Object valueObject) {

    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // firstVisit is cleared only when the delayed reload runs, so a second visible call
            // within those 500 ms posts another reload.
            if (firstVisit) {

                if (!initialized) {
                    initialized = true;

                    listItems = new ArrayList<>();
                    handler = new Handler();
                    refreshRunnable = new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            if (activity != null && activity instanceof AddFriendTabFragmentActivity) {
                                ((AddFriendTabFragmentActivity) activity).updateUIOnAddFriendUpdate();
                            }
                        }
                    };
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            firstVisit = false;
                            reloadList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);

            }
            // A new thread is started on every visible call. The database write runs off the UI
            // thread, and refreshRunnable is posted to the handler made during setup, 500 ms
            // later.
            loaderThread = new Thread() {
                @Override
                public void run() {
                    FriendsDatabaseFacade store = new FriendsDatabaseFacade(App.getContext());
                    store.setIncomingFrndReqSeen();
                    handler.postDelayed(refreshRunnable, 500);

                }
            };
            loaderThread.start();
        }

    }
}
