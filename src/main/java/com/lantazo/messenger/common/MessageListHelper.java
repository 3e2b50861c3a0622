package com.lantazo.messenger.common;

import android.view.View;

import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;

import java.util.Vector;

public class MessageListHelper {
    /**
     * Searches newest first by packet id and returns the index, or -1 when the list is null or has
     * no match. On a match it also copies the argument's message date into the stored item's DTO.
     * Stored items need non-null packet ids because equals is called on them.
     */
    public static int getIndexOfMessageOnVector(ChatMessageItem cmi, Vector<ChatMessageItem> list) {
        int index = -1;
        if (list == null) {
            list = new Vector<ChatMessageItem>();
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getMessageDTO().getPacketID().equals(cmi.getMessageDTO().getPacketID())) {
                list.get(i).getMessageDTO().setMessageDate(cmi.getMessageDTO().getMessageDate());
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Looks only at selected items owned by the current user. Any such item with status 100, 103
     * or 104, or a file type with download status 6, returns GONE at once. Otherwise the result is
     * VISIBLE when at least one item has a type other than 0, 1 or 10 and no positive timeout. For
     * type 16 this applies only when its call type is 1 or 4.
     */
    public int getBothDeviceVisibilty(Vector<ChatMessageItem> allItems){
        int visivility = View.GONE;
        for(int i = 0; i<allItems.size();i++){
            ChatMessageDTO chatMessageDTO = allItems.get(i).getMessageDTO();
            if(ChatUtils.isOwner(chatMessageDTO.getUserId())){

                if(chatMessageDTO.getIsSelected()){
                    int msgType = chatMessageDTO.getMessageType();
                    int msgStatus = chatMessageDTO.getMessageStatus();
                    int file_down_status = chatMessageDTO.getFile_down_status();

                    if(msgStatus==100
                            ||msgStatus==103
                            ||msgStatus==104){
                        return View.GONE;
                    }
                    if(( msgType == 23
                            || msgType == 7
                            || msgType == 8
                            || msgType == 9
                            || msgType == 10)
                            &&file_down_status==6){
                        return View.GONE;
                    }
                    // Type 10 passes the file check above but never makes the result visible here.
                    if(msgType!=1 && msgType!=10 && msgType!=0 && chatMessageDTO.getTimeout() <= 0){
                        if(msgType==16){
                            // only some call types can be deleted from both devices
                            int status = ChatUtils.getCallTypeInt(chatMessageDTO.getMessage());
                            if(status!=1&&status!=4){
                                continue;
                            }
                        }
                        visivility = View.VISIBLE;
                    }
                }
            }
        }

        return visivility;
    }

}
