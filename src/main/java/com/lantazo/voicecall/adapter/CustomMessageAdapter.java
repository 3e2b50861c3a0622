/*
 * Shows a popup of quick busy replies over an incoming call screen and sends the chosen reply.
 * showQuickBusyMsgDialog builds the popup from the custom messages saved in CallLogDatabase
 * followed by the string-array messages, and hands them to a second adapter instance that keeps
 * the popup's views. Tapping a row logs the incoming call, sends that text as a busy message,
 * dismisses the popup and calls ActivityFinisher; the last two rows instead close the popup or
 * open the text editor. Opening the popup pauses the ringtone and vibration, and the static
 * skipRingtoneResume flag, shared by every instance, decides whether dismissing resumes them. Rows
 * of type 1 have a delete button that removes the message from the database and the list.
 */
package com.lantazo.voicecall.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.CallLogHelper;
import com.lantazo.voicecall.CallSdkCommunicationHelper;
import com.lantazo.voicecall.CallState;
import com.lantazo.voicecall.IncomingRingCallScreen;
import com.lantazo.voicecall.QuickMessageHelper;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.audio2.RingtonePlayer;
import com.lantazo.voicecall.calllog.CallLogDatabase;
import com.lantazo.voicesdk.CallProperty;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CustomMessageAdapter extends RecyclerView.Adapter<CustomMessageAdapter.CustomMessageViewHolder> {

    /**
     * The rows this adapter binds; in the popup's row adapter it is the same list as messages in
     * the building instance.
     */
    private ArrayList<QuickMessageHelper> messageList;
    private IncomingRingCallScreen callScreen;
    private String logTag = "CustomMsgAdapter";
    private RecyclerView messageRecycler;
    private LinearLayoutManager layoutManager;
    /**
     * Passed to the call log and the busy message for the caller and session.
     */
    private long remoteUserId, callSessionId;
    /**
     * Not a constructor parameter; showQuickBusyMsgDialog sets it on this instance and on the row
     * adapter.
     */
    private String remoteId;
    private PopupWindow popupWindow;
    private ActivityFinisher finisher;
    private EditText messageEdit;
    private Button sendButton, backButton, doneButton;
    private RelativeLayout customMessageLayout;
    // when set, dismissing the popup does not resume the ringtone and vibration
    private static boolean skipRingtoneResume;
    /**
     * Set by showMessageOptions to the id of the row whose delete button was pressed; the delete
     * and Done handlers use it.
     */
    private String selectedMessageId;
    /**
     * In the instance that builds the popup, this is the row adapter; showMessageOptions sets it
     * to the adapter passed in, and notifyDataSetChanged is called on it after list edits.
     */
    private CustomMessageAdapter parentAdapter;
    private ArrayList<QuickMessageHelper> messages;
    private LayoutInflater inflater;

    public interface ActivityFinisher {
        public void finish();
    }

    /**
     * Leaves every field unset; showQuickBusyMsgDialog fills in the ones the popup needs before
     * building the row adapter.
     */
    public CustomMessageAdapter() {

    }

    /**
     * Resets the static skipRingtoneResume for all instances, so each new popup starts with the
     * ringtone resuming on dismiss.
     */
    public CustomMessageAdapter(ArrayList<QuickMessageHelper> messageList, IncomingRingCallScreen callScreen, RecyclerView messageRecycler,
                                RelativeLayout customMessageLayout, PopupWindow popupWindow, EditText messageEdit, long userId, ActivityFinisher finisher, long sessionId) {
        super();
        this.messageList = messageList;
        this.callScreen = callScreen;
        this.messageRecycler = messageRecycler;
        this.remoteUserId = userId;
        this.callSessionId = sessionId;
        this.popupWindow = popupWindow;
        this.messageEdit = messageEdit;
        this.customMessageLayout = customMessageLayout;
        this.finisher = finisher;
        skipRingtoneResume = false;
        inflater = LayoutInflater.from(callScreen);
    }

    @Override
    public CustomMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.single_line_layoutstyle, parent, false);
        return new CustomMessageViewHolder(v);
    }

    /**
     * The position is captured at bind time; the list edits call notifyDataSetChanged, which
     * rebinds every row, so the captured positions are refreshed.
     */
    @Override
    public void onBindViewHolder(final CustomMessageViewHolder holder, final int position) {
        final QuickMessageHelper message = messageList.get(position);
        final String text = message.getMsg();
        holder.messageText.setText(text);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMessageOptions(CustomMessageAdapter.this, messageList, message, text);
            }
        });
        // Type 1 is the type given to messages saved through addCustomMsg, and type 0 to
        // string-array messages, so only saved messages can be deleted.
        if (message.getType() == 1) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.messageText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = message.getMsg();
                // the last entry closes the popup, the one before it opens the custom message editor
                if (position == messageList.size() - 1) {
                    popupWindow.dismiss();
                } else if (position == messageList.size() - 2) {
                    messageEdit.setText("");
                    messageRecycler.setVisibility(View.GONE);
                    customMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    // Set before the dismiss below, so the dismiss listener leaves the ringtone
                    // and vibration off.
                    skipRingtoneResume = true;
                    VoiceCallEventHandler.getInstance().stopVoiceMedia();
                    // A media type of 2 is logged as 2, and any other media type is logged as 1.
                    if (CallProperty.getInstance().getCurrentCallMediaType() == 2) {
                        CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(), remoteUserId,
                                remoteId, 0L, 2, "CustomMsgAdapter.onBindViewHolder", callSessionId);
                    } else {
                        CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(), remoteUserId,
                                remoteId, 0L, 1, "CustomMsgAdapter.onBindViewHolder", callSessionId);
                    }
                    // The busy message is sent only when a packet id comes back. The popup closes
                    // and the finisher runs either way.
                    String savedPacketID = QuickMessageHelper.addQuickMessageLog(logTag, remoteUserId, text);

                    if (savedPacketID != null) {
                        CallSdkCommunicationHelper.busyWithMessage(remoteUserId, text, savedPacketID);
                    }
                    popupWindow.dismiss();

                    if (finisher != null) {
                        finisher.finish();

                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Must be called with a full activity set up, since it needs its window, resources and the
     * quick_chat_response view. All the setup runs inside one try block.
     */
    public void showQuickBusyMsgDialog(final IncomingRingCallScreen callScreen, String remoteId, final FrameLayout layout, final View parentlLayout, final long userId, final ActivityFinisher finisher, final long callSessionId) {

        this.callScreen = callScreen;
        this.remoteId = remoteId;
        try {
            // An alpha of 125 out of 255 dims the layout behind the popup; the dismiss listener
            // sets it back to 0.
            layout.getForeground().setAlpha(125);
            layout.invalidate();
            LayoutInflater inflater = (LayoutInflater) callScreen.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_quick_busy_msg_layout, null);
            String[] messageArray = callScreen.getResources().getStringArray(R.array.busymsgarray);
            popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The background, outside touch and focus are set together so that touches outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // The popup is placed one fifth of the screen height from the top; for example, 1920
            // pixels gives an offset of 384.
            popupWindow.showAtLocation(parentlLayout, Gravity.TOP, 0, getPopupHeight(callScreen));
            messageRecycler = (RecyclerView) popupView.findViewById(R.id.quickbusylistview);
            messages = CallLogDatabase.getCallBaseDatabaseHandler(callScreen).getCustomMsg();
            // Array messages are appended after the saved ones with type 0 and ids "0", "1", and
            // so on. This puts the array's last two entries in the last two rows that the row
            // click rule treats specially.
            for (int i = 0; i < messageArray.length; i++) {
                QuickMessageHelper message = new QuickMessageHelper();
                message.setId(i + "");
                message.setMsg(messageArray[i]);
                message.setType(0);
                messages.add(message);
            }
            customMessageLayout = (RelativeLayout) popupView.findViewById(R.id.quick_CustomMsgLayout);
            sendButton = (Button) popupView.findViewById(R.id.msg_sendBtn);
            messageEdit = (EditText) popupView.findViewById(R.id.custom_edittext);
            backButton = (Button) popupView.findViewById(R.id.msg_backBtn);
            doneButton = (Button) popupView.findViewById(R.id.doneBtn);
            messageRecycler.setVisibility(View.VISIBLE);
            customMessageLayout.setVisibility(View.GONE);
            layoutManager = new LinearLayoutManager(callScreen);
            messageRecycler.setLayoutManager(layoutManager);
            // The row adapter gets the popup views, so its row clicks can switch to the editor or
            // dismiss the popup. This instance keeps the button handlers.
            parentAdapter = new CustomMessageAdapter(messages, callScreen, messageRecycler, customMessageLayout, popupWindow, messageEdit, userId, finisher, callSessionId);
            // Set directly because the constructor has no remoteId parameter.
            parentAdapter.remoteId = remoteId;
            messageRecycler.setAdapter(parentAdapter);
            // Paused here; the dismiss listener resumes both unless skipRingtoneResume is set.
            RingtonePlayer.getInstance().pauseRingTone();
            RingtonePlayer.getInstance().stopVibration();
            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Set before the confirm dialog opens; that dialog's cancel listener sets it
                    // back to false.
                    skipRingtoneResume = true;
                    String text = messageEdit.getText().toString().trim();
                    // Whitespace-only input is trimmed to empty and only shows the toast.
                    if (text.length() > 0) {
                        confirmSendMessage(userId, text, finisher, callSessionId);

                    } else {
                        Toast.makeText(callScreen, callScreen.getResources().getString(R.string.write_custom_message), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Returns to the message list with the Send button visible and Done hidden.
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    skipRingtoneResume = false;
                    sendButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                    messageRecycler.setVisibility(View.VISIBLE);
                    customMessageLayout.setVisibility(View.GONE);

                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    if (!skipRingtoneResume) {
                        RingtonePlayer.getInstance().resumeRingTone();
                        RingtonePlayer.getInstance().startVibration();
                    }
                    // Deselects the quick chat button on the call screen and clears the dimming
                    // added when the popup opened.
                    callScreen.findViewById(R.id.quick_chat_response).setSelected(false);
                    layout.getForeground().setAlpha(0);
                    layout.invalidate();
                }

            });
            // Stores the trimmed text as a type 1 message under selectedMessageId. If a row has
            // that id, it is removed and the new message is put at the top; if none matches, only
            // the database changes.
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String text = messageEdit.getText().toString().trim();

                        if (text.length() > 0) {
                            QuickMessageHelper quickMessage = new QuickMessageHelper();
                            quickMessage.setId(selectedMessageId);
                            quickMessage.setMsg(text);
                            quickMessage.setType(1);
                            CallLogDatabase.getCallBaseDatabaseHandler(callScreen).addCustomMsg(quickMessage);
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).getId().equals(selectedMessageId)) {
                                    messages.remove(i);
                                    // Index 0 puts the edited message first in the list.
                                    messages.add(0, quickMessage);
                                    break;
                                }
                            }
                            sendButton.setVisibility(View.VISIBLE);
                            doneButton.setVisibility(View.GONE);
                            messageRecycler.setVisibility(View.VISIBLE);
                            customMessageLayout.setVisibility(View.GONE);
                            if (parentAdapter != null) {
                                parentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(callScreen, callScreen.getResources().getString(R.string.write_custom_message), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * The return value is always false. The outcome comes from the dialog buttons: Yes also stores
     * the message if its text is not yet saved, and No sends without storing. Both buttons log the
     * call, send the busy message, dismiss the popup and run the finisher.
     */
    private boolean confirmSendMessage(final long userId, final String msg,
                                       final ActivityFinisher finisher, final long callSessionId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(callScreen);
        builder.setMessage(callScreen.getResources().getString(R.string.custommsg));
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                skipRingtoneResume = false;
            }
        });
        builder.setPositiveButton(callScreen.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() also fires the cancel listener set above, which sets
                        // skipRingtoneResume to false before the popup is dismissed.
                        dialog.cancel();
                        VoiceCallEventHandler.getInstance().stopVoiceMedia();
                        if (CallProperty.getInstance().getCurrentCallMediaType() == 2) {
                            CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(), userId,
                                    remoteId, 0L, 2, "CustomMsgAdapter.ConfirmationDialog", callSessionId);
                        } else {
                            CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(), userId,
                                    remoteId, 0L, 1, "CustomMsgAdapter.ConfirmationDialog", callSessionId);
                        }

                        QuickMessageHelper quickMessage = new QuickMessageHelper();
                        // A random packet id becomes the id of the stored message.
                        quickMessage.setId(SettingsState.getRandromPacketId());
                        quickMessage.setMsg(msg);
                        quickMessage.setType(1);
                        // Duplicates are checked by message text, so sending the same text twice
                        // stores it only once.
                        if (!CallLogDatabase.getCallBaseDatabaseHandler(callScreen).isExistsCustomMessage(quickMessage.getMsg())) {
                            CallLogDatabase.getCallBaseDatabaseHandler(callScreen).addCustomMsg(quickMessage);
                        }
                        String savedPacketID = QuickMessageHelper.addQuickMessageLog(logTag, userId, msg);
                        if (savedPacketID != null) {
                            CallSdkCommunicationHelper.busyWithMessage(userId, msg, savedPacketID);
                        }

                        popupWindow.dismiss();

                        if (finisher != null) {
                            finisher.finish();

                        }
                    }
                });

        builder.setNegativeButton(callScreen.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                VoiceCallEventHandler.getInstance().stopVoiceMedia();
                if (CallProperty.getInstance().getCurrentCallMediaType() == 2) {
                    CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(), userId,
                            remoteId, 0L, 2, "CustomMsgAdapter.ConfirmationDialog", callSessionId);
                } else {
                    CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(), userId,
                            remoteId, 0L, 1, "CustomMsgAdapter.ConfirmationDialog", callSessionId);
                }
                String savedPacketID = QuickMessageHelper.addQuickMessageLog(logTag, userId, msg);
                if (savedPacketID != null) {
                    CallSdkCommunicationHelper.busyWithMessage(userId, msg, savedPacketID);
                }

                popupWindow.dismiss();

                if (finisher != null) {
                    finisher.finish();
                }
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();

        return false;
    }

    public static class CustomMessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        Button deleteButton;

        public CustomMessageViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.customMsg);
            deleteButton = (Button) view.findViewById(R.id.deleteCustomMsg);
        }

    }


    /**
     * Offers Delete and Cancel. Delete (item 0) removes the message by id from the database, then
     * the first list entry with that id, and rebinds through parentAdapter. Cancel only closes the
     * dialog. The caller passes this adapter and its own list, so the removal shows up in the
     * rows.
     */
    private void showMessageOptions(CustomMessageAdapter parent, ArrayList<QuickMessageHelper> messageList, QuickMessageHelper message, String text) {
        selectedMessageId = message.getId();
        parentAdapter = parent;
        messages = messageList;
        AlertDialog.Builder builder = new AlertDialog.Builder(callScreen);
        List<String> stringList = new ArrayList<String>();
        stringList.add(callScreen.getResources().getString(R.string.delete_message_text));
        stringList.add(callScreen.getResources().getString(R.string.cancel));
        final CharSequence[] items = stringList.toArray(new CharSequence[stringList.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    try {
                        CallLogDatabase.getCallBaseDatabaseHandler(callScreen).deleteCustomMsg(selectedMessageId);
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getId().equals(selectedMessageId)) {
                                messages.remove(i);
                                break;
                            }
                        }
                        if (parentAdapter != null) {
                            parentAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Integer division of the display height in pixels; for example, 2400 gives 480.
     */
    private int getPopupHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels / 5;
    }


}
