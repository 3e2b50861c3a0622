/*
 * Holds a message's seen time and delivered time as ready-made strings, both null until set. Of
 * the setters, only the two time setters keep a value.
 */
package app.chat;

public class MessageStatusTimes {

    private String seenTimeStr;
    private String deliveredTimeStr;

    public MessageStatusTimes() {
    }

    public String getDeliveredTimeStr() {
        return deliveredTimeStr;
    }

    public String getSeenTimeStr() {
        return seenTimeStr;
    }

    public void setDeliveredTimeStr(String deliveredTimeStr) {
        this.deliveredTimeStr = deliveredTimeStr;
    }

    public void setFriendId(long userTableId) {

    }

    public void setPacketId(String packetId) {

    }

    public void setSeenTimeStr(String seenTimeStr) {
        this.seenTimeStr = seenTimeStr;
    }
}
