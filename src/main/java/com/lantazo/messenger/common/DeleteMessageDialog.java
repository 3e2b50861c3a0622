/*
 * Builds and shows a bottom-sheet menu for deleting one chat message and holds the message id and
 * DTO that subclasses send when an item is picked. crateDialog must run before
 * setBothDeviceVisibility or showDeleteDialog, because both use the sheet it creates.
 * setmIsGroupMsz must be called before crateDialog to change the "both device" title. The base
 * onClick does nothing, so subclasses supply the click handling.
 */
package com.lantazo.messenger.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.messenger.bottomsheet.BottomSheet.BottomSheetBuilder;
import com.lantazo.ringagent.R;

import chat.message.ChatMessageDTO;

public class DeleteMessageDialog implements DialogInterface.OnClickListener {
    ChatMessageDTO deletedChatMessage;
    long messageId;
    private BottomSheet bottomSheet;
    private boolean isGroupMessage;

    public DeleteMessageDialog(long messageId) {
        this.messageId = messageId;
    }

    /**
     * Registers this object as the sheet's click listener, so the subclass's onClick receives the
     * picked menu item id.
     */
    public void crateDialog(Activity activity) {
        BottomSheetBuilder builder = new BottomSheetBuilder(activity);
        builder.sheet(R.menu.menu_chat_delete);
        builder.listener(this);
        bottomSheet = builder.build();
        // Turning off cancel-on-touch-outside means the sheet closes only through one of its own
        // items.
        bottomSheet.setCanceledOnTouchOutside(false);
        if (isGroupMessage) {
            bottomSheet.getMenu().findItem(R.id.item_both_device).setTitle(activity.getString(R.string.all_devices));
        }
    }

    public void setBothDeviceVisibility(int isVisible) {
        // 0 shows the "both device" item and any other value hides it; the sheet is then shown
        // right away.
        bottomSheet.getMenu().findItem(R.id.item_both_device).setVisible((isVisible == 0) ? true : false);
        showDeleteDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int item_id) {
    }

    public void setDeletedChatMessage(ChatMessageDTO deletedChatMessage) {
        this.deletedChatMessage = deletedChatMessage;
    }

    public void setmIsGroupMsz(boolean isGroupMsz) {
        isGroupMessage = isGroupMsz;
    }

    public void showDeleteDialog() {
        bottomSheet.show();
    }
}
