/*
 * Holds the decoded fields of one fragment of a split message, as filled in by
 * PacketParser.parseBrokenPacket: an action code, the fragment's number and the total count, two
 * long identifiers and a raw data block. Getters return exactly what was last set, and the data
 * array is kept by reference.
 */
package app.messages;

public class PacketFrame {
    private int action,totalPackets,packetNumber;
    private long uniqueKey,serverPacketID;
    /**
     * Stays null unless parseBrokenPacket met a tag-127 block.
     */
    private byte[] data;

    public int getAction() {
        return action;
    }

    public byte[] getData() {
        return data;
    }

    public int getPacketNumber() {
        return packetNumber;
    }

    public long getServerPacketID() {
        return serverPacketID;
    }

    public int getTotalPackets() {
        return totalPackets;
    }

    public long getUniqueKey() {
        return uniqueKey;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setPacketNumber(int packetNumber) {
        this.packetNumber = packetNumber;
    }

    public void setServerPacketID(long serverPacketID) {
        this.serverPacketID = serverPacketID;
    }

    public void setTotalPackets(int totalPackets) {
        this.totalPackets = totalPackets;
    }

    public void setUniqueKey(long uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
