/*
 * A chat log fragment that registers with ChatEventListener and with PacketQueueProcessor for four
 * action types when created, takes the owner id from the current_sender argument, and removes each
 * registration when destroyed. It also broadcasts 6031 through PacketQueueProcessor when it
 * becomes visible while resumed, and 6032 when destroyed.
 */
package com.lantazo.messenger.chatlog;

import android.os.Bundle;

import actions.PacketQueueProcessor;
import app.chat.ChatEventListener;
import app.friends.UserHelper;

public class MessageChatLogFragment extends ChatLogFragment {

    public MessageChatLogFragment() {
    }

    protected int actionTypes[] = {328, 204, 1029, 1030};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChatEventListener.getInstance().addActionReceiveListener(this);
        ChatEventListener.getInstance().addChatLogActionListener(this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
        // getArguments() must be non-null here; the logged-in user's table id is the fallback when
        // current_sender is missing.
        ownerId = getArguments().getLong("current_sender", UserHelper.getInstance(getActivity()).getUserTableId());
    }


    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);

        ChatEventListener.getInstance().removeActionReceiveListener(this);
        ChatEventListener.getInstance().removeChatLogActionReceiveListener(this);

        // Sent after all listener removals and before the superclass teardown.
        PacketQueueProcessor.getInstance().notifyDataReceiveListener(6032, null);

        super.onDestroy();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // onVisible can run while the fragment is not resumed; the 6031 notice is sent only when
        // isResumedAndVisible is true.
        if (isResumedAndVisible()) {
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(6031, null);
        }
    }

}
