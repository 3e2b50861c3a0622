/*
 * Turns presence and chat-info JSON for actions 199, 175 and 375 into calls on a ChatInfoListener,
 * acting only on packets whose ids match the ones passed in. Action 199 only refreshes the title
 * bar. Actions 175 and 375 use the result code and two block lists to pick exactly one state
 * callback, or else refresh the action bar and maybe the info header. The last KEY_LOTS value read
 * is kept in tableId between calls.
 */
package app.chat;

import com.lantazo.ring.App;
import com.lantazo.utils.ApiKeys;

import app.friends.UserHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatInfoParser {

    long tableId;
    ChatInfoListener listener;

    public ChatInfoParser(ChatInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Action 199 needs futId to equal uId. Actions 175 and 375 need uId to equal futId or
     * fsvcutId, and svcutId to equal FRIEND_TABLE_ID. Other actions do nothing, and any exception
     * inside a case, such as getInt on a non-integer array item, is printed and swallowed.
     */
    public void setData(int action, JSONObject dataObject, long uId, long FRIEND_TABLE_ID) {
        switch (action) {
            case 199:
                try {
                    if (dataObject.optLong("futId") == uId) {
                        int devType = dataObject.optInt(ApiKeys.KEY_PRESENCE);
                        int freezeMood = dataObject.optInt("mood");
                        int status = dataObject.optInt(ApiKeys.KEY_DEVICE);
                        tableId = dataObject.optLong(ApiKeys.KEY_LOTS);
                        // A zero or missing KEY_LOTS value skips the title-bar update entirely.
                        if (tableId != 0) {
                            listener.onUpdateTitleBar(tableId, devType, freezeMood, status);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 175:
            case 375:
                try {
                    long futId = dataObject.optLong("futId");
                    long friendTableId = dataObject.optLong("fsvcutId");

                    long svcutId = dataObject.optLong("svcutId", 0);

                    // A missing or zero svcutId falls back to the signed-in user's table id, so
                    // such packets pass only when FRIEND_TABLE_ID equals that id.
                    if (svcutId == 0) {
                        svcutId = UserHelper.getInstance(App.getContext()).getUserTableId();
                    }
                    if ((uId == futId || uId == friendTableId) && svcutId == FRIEND_TABLE_ID) {
                        // Result code 1 or 37 ends in exactly one of three callbacks, checked in
                        // order: an owner entry in bb, then an owner entry in abb, else
                        // onShowBlockFriend.
                        if (dataObject.optInt("rc") == 1 || dataObject.optInt("rc") == 37) {
                            JSONArray ar = dataObject.optJSONArray("bb");
                            if (ar != null) {
                                for (int i = 0; i < ar.length(); i++) {
                                    // The first entry that ChatUtils.isOwner accepts returns at
                                    // once, so the abb check and onShowBlockFriend are skipped.
                                    if (ChatUtils.isOwner(ar.getInt(i))) {
                                        listener.onShowBlockByMe();
                                        return;
                                    }
                                }
                            }

                            JSONArray art = dataObject.optJSONArray("abb");
                            if (art != null) {
                                for (int i = 0; i < art.length(); i++) {
                                    if (ChatUtils.isOwner(art.getInt(i))) {
                                        listener.onShowChatAccessOff();
                                        return;
                                    }
                                }
                            }
                            listener.onShowBlockFriend();

                        } else if (dataObject.optInt("rc") == 33) {
                            listener.onShowSpecialFeed();
                        } else {
                            // Only action 375 removes the block-by-friend dialog before the bars
                            // are refreshed.
                            if (action == 375) {
                                listener.onRemoveBlockByFriendDialog();
                            }

                            tableId = dataObject.optLong(ApiKeys.KEY_LOTS);
                            int freezMood = dataObject.optInt("mood");
                            int status = dataObject.optInt(ApiKeys.KEY_PRESENCE);
                            int gmt = dataObject.optInt(ApiKeys.KEY_DEVICE);
                            boolean isMobile = dataObject.optBoolean("isclb", false);
                            // When absent, pType defaults to 1, isclb to false and futId to 0.
                            int presenceType = dataObject.optInt("pType", 1);
                            long appLoggId = dataObject.optLong("futId", 0);

                            // The listener's parameter order places status (read from
                            // KEY_PRESENCE) in devType, freezMood in freezeMood and gmt (read from
                            // KEY_DEVICE) in status.
                            listener.onUpdateActionBar(tableId, status, freezMood, gmt, isMobile, presenceType, appLoggId);
                            // The info header is shown only when KEY_INFO_ON is exactly 1, and
                            // always after the action-bar update.
                            if (dataObject.optInt(ApiKeys.KEY_INFO_ON, 0) == 1) {
                                listener.showChatInfoHeader();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
