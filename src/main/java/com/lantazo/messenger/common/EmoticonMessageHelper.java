/*
 * Turns message text into an Editable in which each known emoticon text key is covered by an
 * ImageSpan showing its locally stored image, with optional phone-link spans added first. Slow
 * conversions run through an AsyncTask started by downLoadFile: it records the message in a shared
 * static in-progress list keyed by packet ID, builds the spanned text in the background, then
 * calls the registered listener and removes the entry on the UI thread. setDownLoadStateLisenar
 * must be called before a task finishes, because onPostExecute calls that listener.
 */
package com.lantazo.messenger.common;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.lantazo.messenger.common.chatitem.MessageViewCreatorBase;

import app.emoticon.Emoticon;
import app.emoticon.EmoticonHelper;
import chat.message.ChatMessageDTO;

import java.util.ArrayList;
import java.util.HashMap;
import app.chat.ChatConstants;

public class EmoticonMessageHelper {

    /**
     * Read by the inner task's onPostExecute, so it must be set before any started task completes.
     */
    public MessageActionListener downloadStateListener;

    /**
     * Passes no view creator, so the result gets emoticon spans but no link spans.
     */
    public static Editable convertStringToEditableWithEmoticon(String content, int size) {
        return convertStringToEditableWithEmoticon(content, size, (MessageViewCreatorBase) null);
    }

    /**
     * Works like the four-argument conversion below, except that the link handler is given a
     * LinkClickListener directly rather than a message view creator.
     */
    public static Editable convertStringToEditableWithEmoticonForMore(String content,
                                                                      int size, LinkClickHandler.LinkClickListener linkClickListener,
                                                                      boolean isSelected) {
        HashMap<String, Emoticon> emoticonHashmap = EmoticonHelper.getEmoticonHashmap();
        if (content == null) {
            content = "";
        }
        Editable editable = Editable.Factory.getInstance().newEditable(content);

        if (linkClickListener != null) {
            LinkClickHandler linkClickHandler = new LinkClickHandler();
            linkClickHandler.setOnClickListener(linkClickListener);
            SpannableString linkText = LinkifyHelper
                    .getPhoneSpan(linkClickHandler, content, isSelected);
            editable = Editable.Factory.getInstance().newEditable(linkText);
        }

        int stickerLength = content.length();
        // An empty string or a missing emoticon table returns the Editable unchanged.
        if (emoticonHashmap != null && stickerLength != 0) {
            for (String emo : emoticonHashmap.keySet()) {
                if (content.contains(emo.toString())) {
                    Emoticon emoticon = emoticonHashmap.get(emo);

                    String localImagePatch = EmoticonHelper.getEmoLocalUrl() + "/" + emoticon.getName().trim();
                    try {
                        Drawable emoticonDraw = EmoticonImageGetter.getInstance().getDrawable(localImagePatch);
                        if (emoticonDraw != null) {
                            int fromIndex = 0;
                            fromIndex = content.indexOf(emo, fromIndex);

                            do {
                                editable.setSpan(new ImageSpan(emoticonDraw, DynamicDrawableSpan.ALIGN_BOTTOM), fromIndex,
                                        fromIndex + emo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // Get index of next occurrence of word in text.
                                fromIndex = content.indexOf(emo,
                                        fromIndex + emo.length());
                            } while (fromIndex != -1);

                            String str = "";
                            for (int i = 0; i < emo.length(); i++) {
                                str = str + "+";
                            }

                            content = content.replace(emo, str);
                        }
                    } catch (Exception e) {
                    }
                }

            }
        }
        return editable;

    }

    /**
     * Static and shared by every helper instance, so a message already being converted by one
     * instance is also skipped by another. Entries match by packet ID.
     */
    public static ArrayList<MessageViewCreatorBase> downloadingMessages = new ArrayList<>();

    /**
     * Removes the first entry with the same packet ID, then removes by object equality as well, so
     * a second entry for the same object is also dropped.
     */
    public void RemoveMessageDto(MessageViewCreatorBase messageContent) {
        for (int i = 0; i < downloadingMessages.size(); i++) {
            if (downloadingMessages.get(i).getMessageDTO().getPacketID().equals(messageContent.getMessageDTO().getPacketID())) {
                downloadingMessages.remove(i);
                break;
            }
        }
        downloadingMessages.remove(messageContent);
    }

    /**
     * A message whose packet ID is already in progress is ignored. Otherwise the emoticon flag is
     * cleared before the task starts. THREAD_POOL_EXECUTOR lets several conversions run in
     * parallel rather than one after another.
     */
    public void downLoadFile(MessageViewCreatorBase messageContent) {
        if (isContainOndownload(messageContent)) {
            return;
        }
        downloadingMessages.add(messageContent);
        messageContent.setNeedtoStartEmoProces(false);
        EmoticonLoadTask emoticonLoadTask = new EmoticonLoadTask();
        emoticonLoadTask.setMessageDTO(messageContent);
        emoticonLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Compares by packet ID, not by object, so two view creators for the same packet count as one
     * download.
     */
    public boolean isContainOndownload(MessageViewCreatorBase messageContent) {
        boolean returnVAl = false;
        for (int i = 0; i < downloadingMessages.size(); i++) {
            if (downloadingMessages.get(i).getMessageDTO().getPacketID().equals(messageContent.getMessageDTO().getPacketID())) {
                returnVAl = true;
                break;
            }
        }
        return returnVAl;
    }

    public void setDownLoadStateLisenar(MessageActionListener notifyChatMessageListener) {
        downloadStateListener = notifyChatMessageListener;
    }

    /**
     * An inner, non-static class, so it reaches the owning helper's listener and RemoveMessageDto.
     */
    public class EmoticonLoadTask extends AsyncTask<Object, Void, ChatMessageDTO> {
        private MessageViewCreatorBase messageContent;

        public void setMessageDTO(MessageViewCreatorBase messageContent) {
            this.messageContent = messageContent;
        }

        @Override
        protected ChatMessageDTO doInBackground(Object... objects) {
            ChatMessageDTO chatMessageDTO = null;
            try {
                EmoticonImageGetter.getInstance().populateEmoticonList();
                // Passing messageContent as the third argument makes it the link click listener,
                // so the result also carries phone-link spans.
                Editable editable = EmoticonMessageHelper.convertStringToEditableWithEmoticon(messageContent.getMessageDTO().getMessage().trim(), ChatConstants.emoticonFontSize, messageContent);
                messageContent.setmMessageSpanned(editable);
            }catch (Exception ignore) {
            }

            chatMessageDTO = messageContent.getMessageDTO();
            return chatMessageDTO;
        }

        @Override
        protected void onPostExecute(ChatMessageDTO audioDo) {
            downloadStateListener.emoMessageGenerated(messageContent);
            RemoveMessageDto(messageContent);
        }
    }

    /**
     * Uses isSelected false for the link spans.
     */
    public static Editable convertStringToEditableWithEmoticon(String content, int size, MessageViewCreatorBase message) {
        return convertStringToEditableWithEmoticon(content, size, message, false);
    }

    /**
     * Link spans come first because the Editable is rebuilt from the link text, which would drop
     * any image spans already set. Keys are tried in the HashMap's iteration order. An exception
     * for one emoticon is caught, so the remaining keys are still processed.
     */
    public static Editable convertStringToEditableWithEmoticon(String content, int size,
                                                               MessageViewCreatorBase message, boolean isSelected) {
        HashMap<String, Emoticon> emoticonHashmap = EmoticonHelper.getEmoticonHashmap();
        if (content == null) {
            content = "";
        }
        Editable editable = Editable.Factory.getInstance().newEditable(content);

        if (message != null) {
            LinkClickHandler linkClickHandler = new LinkClickHandler();
            linkClickHandler.setOnClickListener(message);
            SpannableString linkText = LinkifyHelper
                    .getPhoneSpan(linkClickHandler, content, isSelected);
            editable = Editable.Factory.getInstance().newEditable(linkText);
        }

        int stickerLength = content.length();
        if (emoticonHashmap != null && stickerLength != 0) {
            for (String emo : emoticonHashmap.keySet()) {
                if (content.contains(emo.toString())) {
                    Emoticon emoticon = emoticonHashmap.get(emo);

                    String localImagePatch = EmoticonHelper.getEmoLocalUrl() + "/" + emoticon.getName().trim();
                    try {
                        Drawable emoticonDraw = EmoticonImageGetter.getInstance().getDrawable(localImagePatch);
                        if (emoticonDraw != null) {
                            int fromIndex = 0;
                            // Cannot be -1 here because contains was true, so the do-while always
                            // places at least one span.
                            fromIndex = content.indexOf(emo, fromIndex);

                            // Each match is spanned and the search resumes after it. For example,
                            // with content ":):)" and key ":)", spans cover 0–2 and 2–4, then
                            // indexOf from 4 returns -1.
                            do {
                                editable.setSpan(new ImageSpan(emoticonDraw, DynamicDrawableSpan.ALIGN_BOTTOM), fromIndex,
                                        fromIndex + emo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // Get index of next occurrence of word in text.
                                fromIndex = content.indexOf(emo,
                                        fromIndex + emo.length());
                            } while (fromIndex != -1);

                            // Builds a run of '+' as long as the key, so ":)" becomes "++".
                            String str = "";
                            for (int i = 0; i < emo.length(); i++) {
                                str = str + "+";
                            }

                            // Masking matched text with a string of the same length keeps every
                            // index aligned with the Editable, while stopping later keys that
                            // overlap this one from matching the same characters again.
                            content = content.replace(emo, str);
                        }
                    } catch (Exception e) {
                    }
                }

            }
        }
        return editable;

    }
}
