/*
 * Callbacks a chat screen implements so that parsed chat-info packets can switch its block,
 * access-off, special-feed and info-header states and refresh its title and action bars.
 */
package app.chat;

public interface ChatInfoListener {
    void showChatInfoHeader();

    void onShowBlockByMe();

    void onShowBlockFriend();

    void onShowChatAccessOff();

    void onUpdateActionBar(long lastOnlineTime, int devType, int freezeMood, int status, boolean isMobile, int presenceType, long appLoggId);

    void onUpdateTitleBar(long lastOnlineTime, int devType, int freezeMood, int status);

    void onRemoveBlockByFriendDialog();

    void onShowSpecialFeed();
}
