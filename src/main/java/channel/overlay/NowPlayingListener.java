/*
 * Callback for a publisher's current media title, thumbnail path and channel type.
 */
package channel.overlay;

public interface NowPlayingListener {
    public void onNowPlayingMedia(long publisherId, String title, String thumbUrl, int channelType);
}
