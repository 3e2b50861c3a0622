/*
 * Shows a full-screen dialog that lists the favorite messages of one group chat thread, read from
 * ChatDatabase for the thread id and current sender given in the arguments. onCreateView registers
 * the dialog for local action 6021 and loads the list. It then marks each item's first-item state
 * through markFirstItems and passes the list to showFavorites, which builds a fresh MessageAdapter
 * each time. When action 6021 arrives with a packet id, the database flag is cleared and the
 * matching item is dropped from the shared favoriteItems vector on the UI thread before the list
 * is redrawn. When the list becomes empty, the dialog closes.
 */
package app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.common.ChatMessageFactory;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.LinearLayoutManager;
import com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity;
import com.lantazo.ringagent.R;

import java.util.Vector;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.chat.database.ChatDatabase;
import app.groupchat.adapter.MessageAdapter;
import app.prefs.ChatSettings;

public class GroupFavoriteChatDialog extends DialogFragment implements View.OnClickListener, PacketListener {

	ChatDatabase database;
	RecyclerView favoriteList;
	MessageAdapter favoriteAdapter;
	GroupChatSettingsActivity settingsActivity;
	ImageView backgroundImage;
	TextView noMessageText;

	/**
	 * Favorites shown in the list. The vector is filled in onCreateView, shrunk by
	 * onLocalDataReceived, and handed to the adapter itself.
	 */
	Vector<ChatMessageItem> favoriteItems;

	long threadId;
	/**
	 * User id from the arguments. Messages whose user id differs from it are treated as a
	 * friend's, and the rest as the user's own.
	 */
	long currentSender;
	/**
	 * Actions this dialog registers for with PacketQueueProcessor. The same array is passed again
	 * when the listener is removed in onDestroy.
	 */
	int[] actionIds = {
			6021
	};

	private void bindViews(View view) {
		favoriteList = view.findViewById(R.id.fav_message_list);
		backgroundImage = view.findViewById(R.id.imgParentBg);
		noMessageText = view.findViewById(R.id.tv_no_msg);

		view.findViewById(R.id.actionBar_backBtn).setOnClickListener(this);
	}

	/**
	 * Walks the whole list and lets ChatMessageFactory set each item's first-item state, choosing
	 * the friend or user variant by comparing the message's user id with currentSender. It runs
	 * again after each removal because an item's neighbours change.
	 */
	private void markFirstItems() {
		for (int i = 0; i < favoriteItems.size(); i++) {
			ChatMessageItem recyclerView = favoriteItems.get(i);
			if (recyclerView.getMessageDTO().getUserId() != currentSender) {
				ChatMessageFactory.setFriendFirstItem(favoriteItems, recyclerView, i);
			} else {
				ChatMessageFactory.setUserFirstItem(favoriteItems, recyclerView, i);
			}
		}
	}

	/**
	 * With a non-empty list, this builds a new adapter and layout manager and loads the thread's
	 * background. With a null or empty list, it hides the list, dismisses the dialog and shows a
	 * toast. Only onLocalDataReceived reaches the empty branch, since onCreateView handles an
	 * empty start itself.
	 */
	private void showFavorites(Vector<ChatMessageItem> list) {
		if (list != null && list.size() > 0) {
			favoriteList.setVisibility(View.VISIBLE);
			favoriteAdapter = new MessageAdapter(settingsActivity);
			favoriteAdapter.setData(list, favoriteList, false);

			favoriteList.setLayoutManager(new LinearLayoutManager(settingsActivity));
			favoriteList.setAdapter(favoriteAdapter);
			loadChatBackground();

		} else {
			favoriteList.setVisibility(View.GONE);
			dismiss();
			Toast.makeText(getActivity(), "No favorite message found.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GroupChatSettingsActivity or this cast throws. The activity is later
		// used as the context for the adapter and the layout manager.
		settingsActivity = (GroupChatSettingsActivity) activity;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.actionBar_backBtn) {
			dismiss();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Registration comes first and is paired with the removal in onDestroy, not in
		// onDestroyView.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		View view = inflater.inflate(R.layout.favorite_chat, container, false);
		// The title feature is requested here, before the dialog receives its content view,
		// because a window rejects requestFeature once content has been added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setGravity(Gravity.CENTER);

		bindViews(view);

		database = ChatDatabase.getChatSmsDatabaseInstance();

		Bundle bundle = getArguments();
		// The arguments bundle must be present or this line throws. A missing key reads as 0.
		threadId = bundle.getLong("tid");
		currentSender = bundle.getLong("current_sender");
		favoriteItems = ChatDatabase.getChatSmsDatabaseInstance().getFavGroupChatItems(threadId, currentSender);
		if (favoriteItems.size() > 0) {
			markFirstItems();
			showFavorites(favoriteItems);
		} else {
			// An empty start keeps the dialog open and shows the no-message text, unlike the empty
			// case in showFavorites, which dismisses it.
			noMessageText.setVisibility(View.VISIBLE);
			loadChatBackground();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
		super.onDestroy();
	}

	@Override
	public void onReceivedMessage(Packet packet) {

	}

	@Override
	public void onLocalDataReceived(int action, Object from) {
		if (action == 6021) {

			final String packetId = (String) from;
			// The database update runs on the calling thread, before the list work is posted.
			database.updateGroupChatFavoriteStatus(packetId, false);
			// The list change, markFirstItems and the redraw are posted to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < favoriteItems.size(); i++) {
						// Packet ids are compared ignoring case, and only the first match is
						// removed.
						if (favoriteItems.get(i).getMessageDTO().getPacketID().equalsIgnoreCase(packetId)) {
							favoriteItems.remove(i);
							break;
						}
					}
					markFirstItems();
					showFavorites(favoriteItems);
				}
			});
		}
	}

	private void loadChatBackground() {
		String imgPath = ChatSettings.getChatBg(threadId);
		ChatUtils.setImageWithAnimWithBitmap(backgroundImage, imgPath, R.drawable.select_chat_background_white);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Stretches the dialog window to fill the screen each time the dialog starts.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
}
