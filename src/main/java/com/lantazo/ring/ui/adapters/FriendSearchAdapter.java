/*
 * Shows friend search results in a RecyclerView, where each row is either a plain header showing
 * the item's name or a profile row with a collapsed summary and an expandable details panel. At
 * most one profile row is expanded at a time. shownProfile and shownHolder record which one,
 * toggleDetails switches it, and bindFriendProfile restores it when recycled views are rebound.
 * The friendship status read from UserHelper picks the state icon and which add, accept or cancel
 * layouts show. Click listeners set in onBindViewHolder start calls, chats and profile screens, or
 * send friend requests. List mutators post their RecyclerView notifications through the activity's
 * UI thread.
 */
package com.lantazo.ring.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.FriendSearchActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.chat.ChatLauncher;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;

/**
 *
 * Adapter for friend search results
 */
public class FriendSearchAdapter extends RecyclerView.Adapter<FriendSearchAdapter.FriendViewHolder>
{
    /**
     * Log tag passed to ShareHelper.debugLog.
     */
    private static String tag = "FriendSearchAdapter";

    /**
     * Hosting activity, used for resources, launching screens, runOnUiThread and, in media mode,
     * setResult and finish.
     */
    private Activity activity;
    /**
     * Backing list; the constructor and notifyList replace it with the caller's list object rather
     * than a copy, so the caller and the adapter share later additions and removals.
     */
    private ArrayList<ContactItem> friendList = new ArrayList<>();
    /**
     * Profile whose row is expanded, or null when every row is collapsed; rows are matched to it
     * by getUserIdentity.
     */
    private Profile shownProfile = null;
    /**
     * Holder currently showing the expanded panel; bindFriendProfile moves it to whichever
     * recycled holder now shows shownProfile.
     */
    private FriendViewHolder shownHolder = null;

    /**
     * When true, profile rows hide the remove-friend layout.
     */
    private boolean hideRemoveFriend;
    /**
     * When non-null and mediaDto is null, tapping a collapsed row does nothing.
     */
    private ImageDto imageDto;
    /**
     * When set, tapping a collapsed row returns the row's profile and this object to the caller
     * and closes the activity.
     */
    private MediaDTO mediaDto;
    /**
     * Told the row's current adapter position just before its details are toggled.
     */
    private ScrollListener scrollListener;

    /**
     * The list reference is kept as given, so items added here appear in the caller's list too.
     */
    public FriendSearchAdapter(Activity act, ArrayList<ContactItem> tempItemList,
            ScrollListener listener, boolean hideRemove)
    {
        activity = act;
        friendList = tempItemList;
        scrollListener = listener;
        this.hideRemoveFriend = hideRemove;
    }

    /**
     * Null profiles are ignored; the call is started with the user table id and full name.
     */
    private void callFriend(Profile friendProfile)
    {
        if (friendProfile != null)
        {
            CallStarter.startFriendCallActivity(friendProfile.getUserTableId(), friendProfile.getFullName(),
                    activity);
        }
    }

    /**
     *
     * @param holder friends search holder
     * @param profile friends profile
     * @param position friends position
     */
    private void toggleDetails(final FriendViewHolder holder, Profile profile, int position)
    {
        // The status is looked up by user identity here, while bindFriendProfile looks it up by
        // user table id.
        Profile friendProfile = UserHelper.getInstance(activity).
                getFriendProfile(profile.getUserIdentity());
        ShareHelper.debugLog("", "shownProfile " + (shownProfile == null));
        // Tapping the expanded row again collapses it and clears both fields; any other row first
        // collapses the previous one and then becomes the expanded one.
        if (shownProfile != null && shownProfile.getUserIdentity().equals(profile.getUserIdentity()))
        {
            shownHolder.visibleLayout.setVisibility(View.VISIBLE);
            shownHolder.hiddenDetailsLayout.setVisibility(View.GONE);
            shownProfile = null;
            shownHolder = null;
        } else
        {
            // This must run before shownHolder is overwritten, otherwise the previously expanded
            // row would stay open with nothing tracking it.
            resetSearchHolder();
            shownProfile = profile;
            shownHolder = holder;
            holder.visibleLayout.setVisibility(View.GONE);
            shownHolder.hiddenDetailsLayout.setVisibility(View.VISIBLE);

            if (friendProfile != null)
            {
                // Status 1 shows the call icon and hides the add and mutual-friend views.
                if (friendProfile.getFriendShipStatus() == 1)
                {
                    shownHolder.stateButton.setImageResource(R.drawable.frnd_call_drawable);
                    shownHolder.addFriendRequestLayout.setVisibility(View.GONE);
                    shownHolder.mutualFriendText.setVisibility(View.GONE);

                    // searchType 1 replaces the status-1 icon with the call-log selector.
                    if (FriendSearchActivity.searchType == 1)
                    {
                        shownHolder.stateButton.setImageResource(R.drawable.call_log_call_selector);
                    }
                } else if (friendProfile.getFriendShipStatus() == 2)
                {
                    // Status 2 shows the pending icon and turns the add layout into an accept
                    // control with the accept icon and text.
                    shownHolder.stateButton.setImageResource(R.drawable.pending_drawable);
                    shownHolder.addFriendRequestLayout.setVisibility(View.VISIBLE);
                    shownHolder.friendIcon.setImageResource(R.drawable.rng_accept_friend_selector);
                    shownHolder.pendingAddFriendText.setText(activity.getResources().getString(R.string.accept));
                    shownHolder.mutualFriendText.setVisibility(View.GONE);
                } else if (friendProfile.getFriendShipStatus() == 3)
                {
                    // Status 3 swaps the add layout for the cancel-request layout.
                    shownHolder.stateButton.setImageResource(R.drawable.request_drawable);
                    shownHolder.addFriendRequestLayout.setVisibility(View.GONE);
                    shownHolder.cancelRequestLayout.setVisibility(View.VISIBLE);
                    shownHolder.mutualFriendText.setVisibility(View.GONE);
                }
            } else
            {
                // No stored friend record means the add-friend icon and layout are shown.
                shownHolder.stateButton.setImageResource(R.drawable.add_friend_drawable);
                shownHolder.addFriendRequestLayout.setVisibility(View.VISIBLE);
                shownHolder.mutualFriendText.setVisibility(View.GONE);
            }
        }
    }

    /**
     *
     * @param profile friends profile
     * @param holder friends search holder
     */
    private void bindFriendProfile(final Profile profile, FriendViewHolder holder)
    {
        // The status is read fresh from UserHelper on every bind, so a rebind reflects status
        // changes made elsewhere.
        Profile friendProfile = UserHelper.getInstance(App.getContext()).
                getFriendProfile(profile.getUserTableId());
        holder.visibleName.setText(profile.getFullName());
        holder.hiddenName.setText(profile.getFullName());
        holder.ringId.setText(profile.getFormatedUId());
        holder.mutualFriendText.setVisibility(View.GONE);
        // Both the collapsed and the expanded image get the same cropped path, name and colour.
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
                holder.profileImage, profile.getProfileImagePathCrop(),
                profile.getFullName(), profile.getProfileColor());
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
                holder.hiddenProfileImage, profile.getProfileImagePathCrop(),
                profile.getFullName(), profile.getProfileColor());
        // Holders are recycled, so expansion is decided from shownProfile on every bind. A holder
        // reused for another profile is collapsed, and the one now showing shownProfile becomes
        // shownHolder.
        if (shownProfile != null && shownProfile.getUserIdentity().equals(profile.getUserIdentity()))
        {
            holder.visibleLayout.setVisibility(View.GONE);
            holder.hiddenDetailsLayout.setVisibility(View.VISIBLE);
            shownHolder = holder;
        } else
        {
            holder.visibleLayout.setVisibility(View.VISIBLE);
            holder.hiddenDetailsLayout.setVisibility(View.GONE);
        }
        // Each branch sets both the add and cancel layouts so a recycled holder keeps none of a
        // previous row's state; a status other than 1, 2 or 3 changes none of these views.
        if (friendProfile != null)
        {
            if (friendProfile.getFriendShipStatus() == 1)
            {
                holder.stateButton.setImageResource(R.drawable.frnd_call_drawable);
                holder.addFriendRequestLayout.setVisibility(View.GONE);
                holder.cancelRequestLayout.setVisibility(View.GONE);
                holder.mutualFriendText.setVisibility(View.GONE);
            } else if (friendProfile.getFriendShipStatus() == 2)
            {
                holder.stateButton.setImageResource(R.drawable.pending_drawable);
                holder.addFriendRequestLayout.setVisibility(View.VISIBLE);
                holder.friendIcon.setImageResource(R.drawable.rng_accept_friend_selector);
                holder.pendingAddFriendText.setText(activity.getResources().getString(R.string.accept));
                holder.cancelRequestLayout.setVisibility(View.GONE);
                holder.mutualFriendText.setVisibility(View.GONE);
            } else if (friendProfile.getFriendShipStatus() == 3)
            {
                holder.stateButton.setImageResource(R.drawable.request_drawable);
                holder.addFriendRequestLayout.setVisibility(View.GONE);
                holder.cancelRequestLayout.setVisibility(View.VISIBLE);
                holder.mutualFriendText.setVisibility(View.GONE);
            }
        } else
        {
            holder.stateButton.setImageResource(R.drawable.add_friend_drawable);
            // The label is reset to add-friend here because a recycled holder may still show the
            // accept text from a status-2 row.
            holder.pendingAddFriendText.setText(activity.getResources().getString(R.string.add_friend));
            holder.addFriendRequestLayout.setVisibility(View.VISIBLE);
            holder.cancelRequestLayout.setVisibility(View.GONE);
            holder.mutualFriendText.setVisibility(View.GONE);

        }

        // The state button is shown only for profile type 1, whatever icon was chosen above.
        if (profile.getProfileType() == 1)
        {
            holder.stateButton.setVisibility(View.VISIBLE);
        } else
        {
            holder.stateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the recorded holder and forgets it but leaves shownProfile unchanged;
     * toggleDetails sets shownProfile right after calling this. Any exception is swallowed.
     */
    private void resetSearchHolder()
    {
        try
        {
            if (shownHolder != null)
            {
                shownHolder.visibleLayout.setVisibility(View.VISIBLE);
                shownHolder.hiddenDetailsLayout.setVisibility(View.GONE);
                shownHolder = null;
            }
        } catch (Exception e)
        {

        }
    }

    public void addItem(Object data)
    {
        // Anything other than a ContactItem makes this cast throw.
        friendList.add((ContactItem) data);
        // The index is computed on the calling thread right after the add, so the posted
        // notification names the slot this call filled.
        final int insertedPos = friendList.size() - 1;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                notifyItemInserted(insertedPos);
            }
        });
    }

    /**
     * Unlike the other mutators this notifies on the calling thread, so it must be called on the
     * UI thread.
     */
    public void addNewItems(ArrayList<ContactItem> tempList)
    {
        ShareHelper.debugLog(tag, "friendList.size " + friendList.size()
                + " tempList Size " + tempList.size());
        // For example, with 10 rows and 5 new items it reports positions 10 to 14 as inserted.
        int pos = friendList.size();
        friendList.addAll(tempList);
        notifyItemRangeInserted(pos, tempList.size());
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        if (friendList != null)
        {
            return friendList.size();
        } else
        {
            return 0;
        }
    }

    public void notifyList(ArrayList<ContactItem> tempitemList, boolean isLoadDone)
    {
        ShareHelper.debugLog("", "friendList size " + friendList.size());
        // The old size is captured before the list is replaced, so the posted removal covers the
        // rows that were showing. For example, 8 old rows and 3 new ones post a removal of 0 to 7,
        // then an insertion of 0 to 2.
        final int notifSize = friendList.size();
        if (notifSize > 0)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyItemRangeRemoved(0, notifSize);
                }
            });
        }

        friendList = tempitemList;
        // This runnable is posted after the removal, so the two notifications reach RecyclerView
        // in that order; it reads friendList when it runs, not when it is posted.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                notifyItemRangeInserted(0, friendList.size());
            }
        });

    }

    public void removeItem(Object data)
    {
        // The index is taken before removal, because it is gone afterwards; -1 means the item was
        // absent and nothing is notified.
        final int position = friendList.indexOf(data);
        ShareHelper.debugLog("", "remove Item Position" + position);
        friendList.remove(data);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (position != -1)
                {
                    notifyItemRemoved(position);
                }
            }
        });

    }

    /**
     * Click listeners read this field when clicked, so a change applies to rows already bound.
     */
    public void setImgDTO(ImageDto imgDTO)
    {
        this.imageDto = imgDTO;
    }

    public void setMediaDto(MediaDTO mediaDto)
    {
        this.mediaDto = mediaDto;
    }

    /**
     * The index is looked up once on the calling thread; the list itself is not changed, only the
     * row is rebound.
     */
    public void updateItem(Object data)
    {
        final int position = friendList.indexOf(data);
        ShareHelper.debugLog("", "update Item Position" + position);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(final FriendViewHolder holder, final int position)
    {
        final ContactItem contactItem = friendList.get(position);
        final Profile rowProfile = contactItem.getProfile();
        ShareHelper.debugLog("", "onBindView friendProfile status " + contactItem.getName());
        // A row shows as a profile only when it has a profile and getIsContent is true; otherwise
        // it shows as a header with its name and both profile panels hidden.
        if (rowProfile != null && contactItem.getIsContent())
        {
            holder.topLayout.setVisibility(View.GONE);
            holder.phoneContactHeader.setVisibility(View.GONE);
            if (hideRemoveFriend)
            {
                holder.removeFriendLayout.setVisibility(View.GONE);
            } else
            {
                holder.removeFriendLayout.setVisibility(View.VISIBLE);
            }
            bindFriendProfile(rowProfile, holder);
        } else
        {
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.phoneContactHeader.setVisibility(View.VISIBLE);
            holder.phoneContactHeader.setText(contactItem.getName());
            holder.visibleLayout.setVisibility(View.GONE);
            holder.hiddenDetailsLayout.setVisibility(View.GONE);
        }

        // This check runs after bindFriendProfile, so for searchType 1 and status 1 the call-log
        // icon and call action win. Other rows clear the listener and clickability, because a
        // recycled holder may still carry an earlier row's call listener.
        if (FriendSearchActivity.searchType == 1 && rowProfile != null && rowProfile.getFriendShipStatus() == 1)
        {
            holder.stateButton.setImageResource(R.drawable.call_log_call_selector);
            holder.stateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (rowProfile != null)
                    {
                        callFriend(rowProfile);
                    }
                }
            });
        } else
        {
            holder.stateButton.setOnClickListener(null);
            holder.stateButton.setClickable(false);
        }

        // The listeners below capture this bind's rowProfile and position, so they act on the row
        // as it was when bound.
        holder.visibleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShareHelper.debugLog(tag, "getProfileType " + rowProfile.getProfileType());
                // Order of checks: media mode returns a result and closes; then, only when
                // imageDto is null, searchType 2 with status 1 opens chat, profile type 1 expands
                // details and other types open the profile.
                if (mediaDto != null)
                {
                    Intent intent = new Intent();
                    intent.putExtra("FRIEND_PROFILE", rowProfile);
                    intent.putExtra("MEDIA_DTO", mediaDto);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                else if (imageDto == null)
                {
                    if (FriendSearchActivity.searchType == 2 && rowProfile.getFriendShipStatus() == 1)
                    {
                        ChatLauncher.startSingleFriendChatActivity(activity,
                                rowProfile.getUserTableId(), rowProfile.getFullName(),
                                false, false, UserHelper.getInstance(App.getContext()).getUserTableId(),
                                rowProfile.getProfileType());
                    } else
                    {
                        if (rowProfile.getProfileType() == 1)
                        {
                            // getAdapterPosition gives the row's current position, which can
                            // differ from the bound position after inserts or removals.
                            scrollListener.scrollList(holder.getAdapterPosition());
                            toggleDetails(holder, rowProfile, position);
                        } else
                        {
                            ProfileLauncher.startMainProfile(activity,
                                    rowProfile.getUserTableId(),
                                    rowProfile.getUserIdentity(),
                                    rowProfile.getProfileType());
                        }
                    }
                }
            }
        });

        // The expanded panel is only visible for shownProfile, so tapping it collapses the row.
        holder.hiddenDetailsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleDetails(holder, rowProfile, position);
            }
        });

        holder.hiddenProfileImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rowProfile != null)
                {
                    // Each network action checks connectivity first and shows a toast instead when
                    // offline.
                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext()))
                    {
                        ProfileLauncher.startMainProfile(activity, rowProfile.getUserTableId(),
                                rowProfile.getUserIdentity(), rowProfile.getProfileType());
                    } else
                    {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }
                }
            }
        });

        holder.callButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rowProfile != null)
                {
                    callFriend(rowProfile);
                }
            }
        });

        holder.chatButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rowProfile != null)
                {
                    // The current user's own table id from UserHelper is passed along with the
                    // friend's details.
                    ChatLauncher.startSingleFriendChatActivity(activity,
                            rowProfile.getUserTableId(), rowProfile.getFullName(),
                            false, false, UserHelper.getInstance(App.getContext()).getUserTableId(),
                            rowProfile.getProfileType());
                }
            }
        });

        holder.videoCallButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rowProfile != null)
                {
                    CallStarter.startVideoCall(rowProfile.getUserTableId(), activity);
                }
            }
        });

        holder.infoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rowProfile != null)
                {
                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext()))
                    {
                        // Unlike the expanded image, this passes the full name and may open the
                        // short profile form.
                        ProfileLauncher.startMainOrShortProfile(activity, rowProfile.getUserTableId(),
                                rowProfile.getUserIdentity(), rowProfile.getFullName());
                    } else
                    {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }
                }
            }
        });

        holder.addFriendLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rowProfile != null)
                {
                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext()))
                    {
                        try
                        {
                            // Status is re-read at click time, not bind time: status 2 sends an
                            // accept, anything else, including no record, sends an add-friend
                            // request. Failures are only logged.
                            Profile friendProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(rowProfile.getUserTableId());
                            if (friendProfile != null && friendProfile.getFriendShipStatus() == 2)
                            {
                                FriendUtils.sendAcceptUpdateWithUtID("", rowProfile.getUserTableId(), activity);
                            } else
                            {
                                FriendUtils.sendAddFriendUpdate("", rowProfile.getUserTableId(), activity);
                            }

                        } catch (Exception ex)
                        {
                            ShareHelper.printStackTrace("", ex);
                        }
                    } else
                    {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }
                }
            }
        });

        holder.cancelRequestLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rowProfile != null)
                {
                    // Connectivity is checked before showing the dialog and again on Yes, because
                    // the connection can drop while the dialog is open.
                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext()))
                    {
                        Resources resources = activity.getResources();
                        String htmlFormat = resources.getString(R.string.cancel_request);
                        String caption = String.format(resources.getString(R.string.cancel_request_text));
                        View.OnClickListener yesLnr = new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (NetworkUtils.isConnectedToInternet(activity))
                                {
                                    // Confirming sends an ignore update for this user; "No" does
                                    // nothing and just dismisses.
                                    RequestSender.sendIgnoreFriendUpdate("", rowProfile.getUserTableId());
                                } else
                                {
                                    ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                                }
                            }
                        };
                        View.OnClickListener noLnr = new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                            }
                        };

                        DialogUtils.showDialogWithDoubleBtn(activity,
                                htmlFormat, caption, "Yes", "No", yesLnr, noLnr, false);
                    } else
                    {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }

                }
            }
        });

        holder.removeFriendLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rowProfile != null)
                {
                    if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext()))
                    {
                        // This uses the status held by the row's own profile, not a fresh
                        // UserHelper lookup. Status 2 asks for confirmation before sending an
                        // ignore update; any other status removes the suggestion at once with no
                        // dialog.
                        if (rowProfile.getFriendShipStatus() == 2)
                        {
                            Resources resources = activity.getResources();
                            String htmlFormat = resources.getString(R.string.remove_Friend);
                            String caption = String.format(resources.getString(R.string.remove_friend_text_another));
                            View.OnClickListener yesLnr = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (NetworkUtils.isConnectedToInternet(activity))
                                    {
                                        RequestSender.sendIgnoreFriendUpdate("", rowProfile.getUserTableId());
                                    } else
                                    {
                                        ShareHelper.toastShort(activity, activity.getString(R.string.connect_internet));
                                    }
                                }
                            };
                            View.OnClickListener noLnr = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                }
                            };

                            DialogUtils.showDialogWithDoubleBtn(activity,
                                    htmlFormat, caption, "Yes", "No", yesLnr, noLnr, false);
                        } else
                        {
                            if (rowProfile != null)
                            {
                                if (NetworkUtils.isConnectedToInternet(activity.getApplicationContext()))
                                {
                                    RequestSender.removeSuggestionFriendRequest("", rowProfile.getUserTableId());
                                } else
                                {
                                    AppUtils.checkNetworkToast(activity.getApplicationContext());
                                }
                            }
                        }
                    } else
                    {
                        AppUtils.checkNetworkToast(activity.getApplicationContext());
                    }
                }
            }

        });
    }

    /**
     * One layout serves every row, so viewType is ignored and headers and profiles share holders.
     */
    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_friend_single_item, parent, false);
        return new FriendViewHolder(view);
    }

    /**
     * Implemented by the host so it can scroll the list to a row about to expand.
     */
    public interface ScrollListener
    {
        void scrollList(int position);
    }

    /**
     * <p>
     * ViewHolder class for friends Search adapter
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView stateButton, friendIcon;
        public ImageButton videoCallButton, callButton, infoButton, chatButton;
        public LinearLayout topLayout, hiddenDetailsLayout,addFriendRequestLayout;
        public TextView visibleName, phoneContactHeader, hiddenName, ringId, mutualFriendText, pendingAddFriendText;
        public RelativeLayout addFriendLayout, removeFriendLayout,cancelRequestLayout;
        public RelativeLayout visibleLayout;
        public ProfileImageView profileImage, hiddenProfileImage;

        /**
         * Views are looked up once here and reused on every rebind of this holder.
         */
        public FriendViewHolder(View view)
        {
            super(view);
            phoneContactHeader = (TextView) itemView.findViewById(R.id.rngPhoneContactheader);
            topLayout = (LinearLayout) itemView.findViewById(R.id.topLayout);
            visibleLayout = (RelativeLayout) itemView.findViewById(R.id.friend_visible_layout);
            hiddenDetailsLayout = (LinearLayout) itemView.findViewById(R.id.friend_hidden_details_layout);
            profileImage = (ProfileImageView) itemView.findViewById(R.id.friend_profile_Image);
            hiddenProfileImage = (ProfileImageView) itemView.findViewById(R.id.friend_hidden_ProPic);
            stateButton = (ImageView) itemView.findViewById(R.id.friend_state_Btn);
            visibleName = (TextView) itemView.findViewById(R.id.friend_visible_name);
            hiddenName = (TextView) itemView.findViewById(R.id.friend_hidden_name);
            ringId = (TextView) itemView.findViewById(R.id.friend_ringID);
            callButton = (ImageButton) itemView.findViewById(R.id.phoneContactCallBtn);
            videoCallButton = (ImageButton) itemView.findViewById(R.id.phoneContactVideoCallBtn);
            chatButton = (ImageButton) itemView.findViewById(R.id.phoneContactChatBtn);
            infoButton = (ImageButton) itemView.findViewById(R.id.phoneContactInfoBtn);
            addFriendLayout = (RelativeLayout) itemView.findViewById(R.id.rng_all_contacts_req_single_item_add_friend);
            removeFriendLayout = (RelativeLayout) itemView.findViewById(R.id.rng_all_contacts_req_single_item_remove_friend);
            cancelRequestLayout = (RelativeLayout) itemView.findViewById(R.id.cancel_request_RL);
            addFriendRequestLayout = (LinearLayout) itemView.findViewById(R.id.rngAddFrndReqRL);
            friendIcon = (ImageView) itemView.findViewById(R.id.frndImgIcon);
            pendingAddFriendText = (TextView) itemView.findViewById(R.id.rngPendingAddFriendTV);
            mutualFriendText = (TextView) itemView.findViewById(R.id.mutual_friend_TV);
        }
    }
}
