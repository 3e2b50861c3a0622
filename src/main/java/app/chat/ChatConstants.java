package app.chat;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

/**
 * Shared mutable statics. Any class can change them, so a value holds across the whole app, not
 * per chat screen.
 */
public class ChatConstants {

    public static int pickerSelectedCount = 0;
    public static int pickerMinCount = 1;
    public static int pickerSelectionMode = 0;
    public static int pickerLimitEnabled = 1;
    public static String pickerPickedFromKey = "picker_picked_from";

    //Constant for chat message dto class name
    public static String chatMessageDtoName = "ChatMessageDTO";
    public static String mediaDtoName = "MediaDTO";
    public static String imageDtoName = "ImageDTO";

    public static String linkMessageType = "link_message";
    public static String imageVideoPostType = "image_video_post";
    public static String imageVideoArrayPostType = "image_video_array_post";
    public static String imageVideoCaptionKey = "image_video_caption";
    public static String chatTypeFromKey = "chat_type_from";


    public static int chatMessageViewMode = 0;

    public static int chatListOrder = 1;

    public static int chatMediaColumns = 1;
    public static int chatMediaSpanCount = 2;
    public static int chatMediaPadding = 4;

    public static float chatBubbleRadius = 5.0f;
    public static float chatBubbleTextSize = 8.0f;
    public static float chatBubbleMargin = 8.0f;
    public static float chatBubblePadding = 5.0f;

    public static int chatLinkMaxLines = 5;

    /** Read state of a stored message; the database's unread queries look for MESSAGE_UNREAD. */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_UNREAD = 1;

    /**
     * What the forward screen (ChatForwardActivity) sends: a chat message, a feed item or link
     * (its pickers test chatMediaSpanCount), or a media pick returned to the caller (chatMediaPadding).
     */
    public static final int FORWARD_TYPE_CHAT_MESSAGE = 1;
    public static final int FORWARD_TYPE_FEED = 2;
    public static final int FORWARD_TYPE_MEDIA = 4;

    /** Extras the forward screen reads: the same keys its starters and pickers put above. */
    public static final String EXTRA_FORWARD_TYPE = "chat_type_from";
    public static final String EXTRA_CHAT_MESSAGE = "ChatMessageDTO";
    public static final String EXTRA_MEDIA_DTO = "MediaDTO";
    public static final String EXTRA_IMAGE_DTO = "ImageDTO";
    public static final String EXTRA_FEED_LINK = "link_message";
    public static final String EXTRA_FEED_MEDIA_LIST = "image_video_post";
    public static final String EXTRA_FEED_TEXT = "image_video_caption";

    /**
     * This is read once when the class loads, so App's context must already exist. Later resource
     * changes are not picked up.
     */
    public static int emoticonFontSize = (int) App.getContext().getResources().getDimension(R.dimen.chat_emoticon_font_size);


    /**
     * These flags are shared by every screen, so a change made from one chat is seen by all.
     */
    public static boolean isChatLoading = false;
    public static boolean isChatScrolling = false;
    public static boolean isChatEditing = false;
    public static boolean isChatMuted = false;

}
