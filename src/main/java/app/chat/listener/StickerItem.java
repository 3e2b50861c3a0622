/*
 * Mutable data holder for one sticker entry: its type, file path and symbol, the friend id it
 * belongs to, a time difference, and friend and block flags, each read and written through a plain
 * getter and setter.
 */
package app.chat.listener;

public class StickerItem {

    /**
     * Fields are package-private, so classes in app.chat.listener can read and write them directly
     * without the accessors.
     */
    boolean friend;
    long timeDiff;
    long friendUtId;
    int stickerType;
    String filePath;
    String symbol;
    boolean block;

    public String getFilePath() {
        return filePath;
    }

    public boolean isBlock() {
        return block;
    }

    public long getFriendUtId() {
        return friendUtId;
    }

    public int getStickerType() {
        return stickerType;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setFriendUtId(long friendUtId) {
        this.friendUtId = friendUtId;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    public void setOwnerId(long ownerId) {

    }

    public void setSuccess(boolean isSuccessSticker) {

    }
}
