package core.app.chat.helper;

/**
 * Intent keys and forward types of the chat forward screen (ChatForwardActivity). Type 3, the gift
 * flow, is passed as a plain number by its caller.
 */
public class ChatConstants {

    public static final String EXTRA_FORWARD_TYPE = "forward_type";
    public static final String EXTRA_CHAT_MESSAGE = "forward_chat_message";
    public static final String EXTRA_MEDIA_DTO = "forward_media_dto";
    public static final String EXTRA_IMAGE_DTO = "forward_image_dto";
    public static final String EXTRA_FEED_LINK = "forward_feed_link";
    public static final String EXTRA_FEED_MEDIA_LIST = "forward_feed_media_list";
    public static final String EXTRA_FEED_TEXT = "forward_feed_text";

    public static final int FORWARD_TYPE_CHAT_MESSAGE = 1;
    public static final int FORWARD_TYPE_FEED = 2;
    public static final int FORWARD_TYPE_MEDIA = 4;
}
