/*
 * Declares five no-argument callbacks for user actions on a channel view.
 */
package channel.listener;

public interface ChannelActionListener {

    void onProfilePicClick();
    void onClickFavIcon();
    void onShareChannel();
    void onCancelChannel();
    void onRotateChannel();
}
