/*
 * A chat log fragment that, in onCreate, registers with ChatEventListener for action and chat log
 * events and with PacketQueueProcessor for action types 1029 and 1030, then turns on showAllLogs.
 * onDestroy removes those same registrations before calling the superclass.
 */
package com.lantazo.messenger.chatlog;

import android.os.Bundle;

import actions.PacketQueueProcessor;
import app.chat.ChatEventListener;
import app.friends.UserHelper;

public class GroupChatLogFragment extends ChatLogFragment {

    public GroupChatLogFragment() {
    }

    protected int actionTypes[] = {1029, 1030};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChatEventListener.getInstance().addActionReceiveListener(this);
        ChatEventListener.getInstance().addChatLogActionListener(this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
        // getArguments() must return a bundle. If current_sender is absent, UserHelper's user
        // table id is used instead.
        ownerId = getArguments().getLong("current_sender", UserHelper.getInstance(getActivity()).getUserTableId());
        showAllLogs = true;
    }

    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);

        ChatEventListener.getInstance().removeActionReceiveListener(this);
        ChatEventListener.getInstance().removeChatLogActionReceiveListener(this);

        super.onDestroy();
    }

}
