/*
 * Decodes tag-length-value byte messages into PacketFrame, Packet and CommonPacketAttributes
 * objects. The get* helpers read big-endian numbers, raw bytes, strings and flags at a given
 * offset. The three parse methods walk a buffer tag by tag and use hasField to stop as soon as a
 * length prefix or its value would run past the end. parseBrokenPacket uses one-byte tags, while
 * parseHeader and parsePacket use two-byte tags. parseHeader stops at the first tag that is not a
 * header tag, and parsePacket recurses into nested contact records.
 */
package app.messages;

import java.util.LinkedList;
import java.util.List;

public class PacketParser {
    /**
     * Reads one byte as a flag: the result is true only when the unsigned byte is exactly 1, so
     * 0x02 or 0xFF give false. An offset outside the array also gives false instead of throwing.
     */
    public static boolean getBool(byte[] outBuffer, int offset) {
        boolean retVal = false;
        if(offset < 0 || offset >= outBuffer.length) return retVal;
        int val = (((int)outBuffer[offset]) & 0xFF);
        if(val == 1) retVal = true;
        else retVal = false;
        return retVal;
    }

    /**
     * Copies size bytes starting at offset into a new array. System.arraycopy throws
     * IndexOutOfBoundsException when the range does not fit, and a negative size fails when the
     * array is created.
     */
    public static byte[] getBytes(byte[] outBuffer, int offset, int size) {
        byte[] retVal = new byte[size];
        System.arraycopy(outBuffer, offset, retVal, 0, size);
        return retVal;
    }

    /**
     * Reads a big-endian unsigned value of 1, 2 or 4 bytes; any other size reads nothing and
     * returns 0. For example, bytes 0x01 0x02 with size 2 give (1 << 8) | 2 = 258. A 4-byte value
     * with its top bit set comes out negative, since it fills all 32 bits of the int.
     */
    public static int getInt(byte[] outBuffer, int offset, int size) {
        int retVal = 0;
        switch(size) {
            case 1:
                // Each byte is masked with 0xFF so that a negative Java byte such as 0x80 adds 128
                // instead of sign-extending into the upper bits.
                retVal = (outBuffer[offset] & 0xFF);
                break;
            case 2:
                retVal = (outBuffer[offset++] & 0xFF);
                retVal = retVal << 8;
                retVal = retVal | (outBuffer[offset] & 0xFF);
                break;
            case 4:
                retVal = (outBuffer[offset++] & 0xFF);
                retVal = retVal << 8;
                retVal = retVal | (outBuffer[offset++] & 0xFF);
                retVal = retVal << 8;
                retVal = retVal | (outBuffer[offset++] & 0xFF);
                retVal = retVal << 8;
                retVal = retVal | (outBuffer[offset] & 0xFF);
                break;
            default:
                break;
        }
        return retVal;
    }

    /**
     * Reads size bytes as a big-endian value: the first byte gets the highest shift, (size - 1) *
     * 8, and each later byte is shifted 8 bits less. For size 3 and bytes 0x01 0x00 0x02 the
     * result is 0x010002 = 65538. A size of 0 or less skips the loop and returns 0.
     */
    public static long getLong(byte[] outBuffer, int offset, int size) {
        long retVal = 0;
        for(int shiftKey = size - 1; shiftKey > -1; shiftKey--, offset++) {
            // The cast to long comes before the shift, so shifts of 32 bits or more are not done
            // in int arithmetic.
            retVal = retVal | ((long)(outBuffer[offset] & 0xFF) << (shiftKey * 8));
        }

        return retVal;
    }

    /**
     * Copies size bytes and decodes them with the platform default charset, since the String
     * constructor is given no charset. Out-of-range offsets throw from System.arraycopy.
     */
    public static String getString(byte[] outBuffer, int offset, int size) {
        byte[] byteVal = new byte[size];
        System.arraycopy(outBuffer, offset, byteVal, 0, size);
        return new String(byteVal);
    }

    /**
     * Checks that a big-endian length prefix of lengthSize bytes at lengthOffset, together with
     * the value it announces, ends at or before limit. The first test keeps the prefix read in
     * range and is written as a subtraction so no sum can overflow. Example: limit 10,
     * lengthOffset 7, lengthSize 1 and a prefix byte of 2 give 2 <= 10 - 7 - 1, so the result is
     * true; a prefix of 3 gives false.
     */
    private static boolean hasField(byte[] buffer, int lengthOffset, int lengthSize, int limit) {
        if(lengthOffset < 0 || lengthSize > limit - lengthOffset) return false;
        int length = 0;
        for(int i = 0; i < lengthSize; i++) {
            length = (length << 8) | (buffer[lengthOffset + i] & 0xFF);
        }
        return length <= limit - lengthOffset - lengthSize;
    }

    /**
     * Walks one-byte tags from startPoint to the end of the buffer and fills a new PacketFrame.
     * Each tag is followed by a length byte and that many value bytes, except tag 127, whose
     * length takes two bytes. The loop stops at the end of the buffer or at the first field
     * hasField rejects, and returns whatever was set so far; unknown tags are skipped by their
     * one-byte length.
     */
    public static PacketFrame parseBrokenPacket(byte[] outBuffer, int startPoint) {
        PacketFrame ranBrokenObj = new PacketFrame();
        for (int tagNumber; startPoint < outBuffer.length; ) {
            tagNumber = outBuffer[startPoint++] & 0xFF;
            // startPoint now points at the length prefix; if the tag was the last byte, the prefix
            // does not fit and the loop ends.
            if(!hasField(outBuffer, startPoint, tagNumber == 127 ? 2 : 1, outBuffer.length)) break;
            int MESG_LEN = 0;
            switch(tagNumber) {
                case 5:
                    MESG_LEN = outBuffer[startPoint++] & 0xFF;
                    // getInt returns 0 for lengths other than 1, 2 or 4, but the field is still
                    // skipped by its full length below.
                    ranBrokenObj.setPacketNumber(PacketParser.getInt(outBuffer, startPoint, MESG_LEN));
                    break;
                case 4:
                    MESG_LEN = outBuffer[startPoint++] & 0xFF;
                    ranBrokenObj.setTotalPackets(PacketParser.getInt(outBuffer, startPoint, MESG_LEN));
                    break;
                case 2:
                    MESG_LEN = outBuffer[startPoint++] & 0xFF;
                    ranBrokenObj.setServerPacketID(PacketParser.getLong(outBuffer, startPoint, MESG_LEN));
                    break;
                case 6:
                    MESG_LEN = outBuffer[startPoint++] & 0xFF;
                    ranBrokenObj.setUniqueKey(PacketParser.getLong(outBuffer, startPoint, MESG_LEN));
                    break;
                case 1:
                    MESG_LEN = outBuffer[startPoint++] & 0xFF;
                    ranBrokenObj.setAction(PacketParser.getInt(outBuffer, startPoint, MESG_LEN));
                    break;
                case 127:
                    // data block with a two-byte length
                    int b1 = (outBuffer[startPoint++] & 0xFF);
                    // Example: prefix bytes 0x01 0x2C announce a block of 300 bytes.
                    int remainingLength = (b1 << 8);
                    remainingLength = remainingLength | (outBuffer[startPoint++] & 0xFF);

                    byte[] vdst = new byte[remainingLength];
                    System.arraycopy(outBuffer, startPoint, vdst, 0, remainingLength);
                    // The block is skipped here and MESG_LEN stays 0, so the two steps after the
                    // switch add -1 and +1 and leave startPoint at the next tag.
                    startPoint += remainingLength;
                    ranBrokenObj.setData(vdst);
                    break;
                default:
                    MESG_LEN = (outBuffer[startPoint++] & 0xFF);
                    break;
            }
            // Together with the next line, this moves startPoint past the MESG_LEN value bytes.
            // Example: tag 5 is at 0, length byte 2 at 1, and the value at 2 and 3. startPoint is
            // 2 after the length is read, then becomes 2 + 1 + 1 = 4, which is the next tag.
            startPoint += (MESG_LEN - 1);
            startPoint++;
        }
        return  ranBrokenObj;
    }

    /**
     * Reads two-byte big-endian tags and collects header fields until the first tag outside 1, 2,
     * 10, 28 and 29. That tag marks the end of the header: its offset becomes the header length,
     * and everything from it to the end of the buffer becomes the data bytes. If the buffer ends,
     * fewer than two bytes remain, or a header field overruns, the packet is returned without a
     * header length or data bytes set.
     */
    public static Packet parseHeader(byte[] outBuffer, int startPoint) {
        Packet packet = new Packet();
        int tagNumber;
        int MESG_LEN;
        while(startPoint < outBuffer.length) {
            // A tag needs two bytes, so a single trailing byte ends the loop.
            if(outBuffer.length - startPoint < 2) break;
            tagNumber = (outBuffer[startPoint++] & 0xFF);
            tagNumber = (tagNumber << 8);
            tagNumber = tagNumber | (outBuffer[startPoint++] & 0xFF);
            boolean headerTag = tagNumber == 1 || tagNumber == 2 || tagNumber == 10 || tagNumber == 28 || tagNumber == 29;
            // Only header tags carry a one-byte length here; other tags end parsing right away, so
            // they need no length check.
            if(headerTag && !hasField(outBuffer, startPoint, 1, outBuffer.length)) break;
            switch(tagNumber) {
                case 1:
                    MESG_LEN = outBuffer[startPoint++] & 0xFF;
                    packet.setAction(PacketParser.getInt(outBuffer, startPoint, MESG_LEN));
                    break;
                case 2:
                    MESG_LEN = outBuffer[startPoint++] & 0xFF;
                    packet.setServerPacketID(PacketParser.getLong(outBuffer, startPoint, MESG_LEN));
                    break;
                case 10:
                    MESG_LEN = outBuffer[startPoint++] & 0xFF;
                    packet.setClientPacketID(PacketParser.getString(outBuffer, startPoint, MESG_LEN));
                    break;
                case 28:
                // Tags 28 and 29 belong to the header, but their values are skipped without being
                // stored.
                case 29:
                    MESG_LEN = (outBuffer[startPoint++] & 0xFF);
                    break;
                default:
                    // first non-header tag: the header ends where this tag starts
                    packet.setHeaderLength(startPoint - 2);
                    // The data bytes start at the tag itself, so they include the two tag bytes
                    // just read.
                    packet.setDataBytes(getBytes(outBuffer, packet.getHeaderLength(), outBuffer.length - packet.getHeaderLength()));
                    return packet;
            }
            startPoint += (MESG_LEN - 1);
            startPoint++;
        }
        return packet;
    }

    /**
     * Decodes the two-byte tagged fields between startPoint and wholeLength into a new
     * CommonPacketAttributes. Reads are bounded by limit, the smaller of wholeLength and the array
     * length, and the loop stops at the first tag or field that would cross it. Tags 19 and 101
     * use a two-byte length and the rest use one byte. Unknown tags are skipped, and each repeated
     * tag 101 adds one more nested record to the contact list.
     */
    public static CommonPacketAttributes parsePacket(byte[] dataBytes, int startPoint, int wholeLength) {
        CommonPacketAttributes cpa = new CommonPacketAttributes();
        int tagNumber;
        int limit = Math.min(wholeLength, dataBytes.length);
        while(startPoint < wholeLength) {
            int MESG_LEN = 0;
            // The loop also stops on a negative start and when fewer than two bytes remain for the
            // tag.
            if(startPoint < 0 || limit - startPoint < 2) break;
            tagNumber = (dataBytes[startPoint++] & 0xFF);
            tagNumber = (tagNumber << 8);
            tagNumber = tagNumber | (dataBytes[startPoint++] & 0xFF);
            if(!hasField(dataBytes, startPoint, (tagNumber == 19 || tagNumber == 101) ? 2 : 1, limit)) break;
            switch(tagNumber) {
                case 20:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    // Only the first value byte is read as the flag; the whole MESG_LEN is still
                    // skipped afterward.
                    cpa.setSuccess(PacketParser.getBool(dataBytes, startPoint));
                    break;
                case 22:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setReasonCode(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 21:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setMessage(PacketParser.getString(dataBytes, startPoint, MESG_LEN));
                    break;
                case 3:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setSessionID(PacketParser.getString(dataBytes, startPoint, MESG_LEN));
                    break;
                case 4:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setTotalPackets(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 5:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setPacketNumber(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 16:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setUserIdentity(PacketParser.getString(dataBytes, startPoint, MESG_LEN));
                    break;
                case 17:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setUserName(PacketParser.getString(dataBytes, startPoint, MESG_LEN));
                    break;
                case 151:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setProfileImage(PacketParser.getString(dataBytes, startPoint, MESG_LEN));
                    break;
                case 102:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setContactType(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 103:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setNewContactType(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 104:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setFriendshipStatus(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 7:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setUserID(PacketParser.getLong(dataBytes, startPoint, MESG_LEN));
                    break;
                case 105:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setBlockValue(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 106:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setIsChangeRequester(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 160:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setUpdateTime(PacketParser.getLong(dataBytes, startPoint, MESG_LEN));
                    break;
                case 114:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setFeatureType(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 112:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setFeedAccess(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 111:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setChatAccess(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 110:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setCallAccess(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 168:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setContactAddedTime(PacketParser.getLong(dataBytes, startPoint, MESG_LEN));
                    break;
                case 152:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setProfileImageId(PacketParser.getString(dataBytes, startPoint, MESG_LEN));
                    break;
                case 107:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setContactUpdateTime(PacketParser.getLong(dataBytes, startPoint, MESG_LEN));
                    break;

                case 108:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setMutualFriendCount(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;

                case 24:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setDeleted(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 133:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setMobileNumber(PacketParser.getString(dataBytes, startPoint, MESG_LEN));
                    break;
                case 53:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setDeviceTokenStatus(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                case 19:
                    // user id array with a two-byte length
                    int b1 = (dataBytes[startPoint++] & 0xFF);
                    int remainingLength = (b1 << 8);
                    remainingLength = remainingLength | (dataBytes[startPoint++] & 0xFF);

                    // The bytes are stored raw; hasField has already checked that remainingLength
                    // bytes are present.
                    byte[] vdst = new byte[remainingLength];
                    System.arraycopy(dataBytes, startPoint, vdst, 0, remainingLength);
                    startPoint += remainingLength;
                    cpa.setUserIDs(vdst);
                    break;
                case 101:
                    // nested contact packet with a two-byte length
                    b1 = (dataBytes[startPoint++] & 0xFF);
                    remainingLength = (b1 << 8);
                    remainingLength = remainingLength | (dataBytes[startPoint++] & 0xFF);

                    vdst = new byte[remainingLength];
                    System.arraycopy(dataBytes, startPoint, vdst, 0, remainingLength);
                    startPoint += remainingLength;
                    List<CommonPacketAttributes> list = cpa.getContactList();
                    if(list != null) {
                        // Each nested value is parsed recursively as a packet of its own, from
                        // offset 0 to its length. The result is appended, so contacts keep the
                        // order in which their tags appear.
                        CommonPacketAttributes value = PacketParser.parsePacket(vdst, 0, vdst.length);
                        list.add(value);
                        cpa.setContactList(list);
                    }
                    else {
                        // The first contact record creates the list; later ones take the branch
                        // above and append to it.
                        list = new LinkedList<>();
                        CommonPacketAttributes value = PacketParser.parsePacket(vdst, 0, vdst.length);
                        list.add(value);
                        cpa.setContactList(list);
                    }
                    break;
                case 18:
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    cpa.setTotalRecords(PacketParser.getInt(dataBytes, startPoint, MESG_LEN));
                    break;
                default:
                    // unknown tag: skip its value
                    MESG_LEN = dataBytes[startPoint++] & 0xFF;
                    break;
            }
            // Together with the next line, this gives a net advance of MESG_LEN past the value.
            // For tags 19 and 101, MESG_LEN is 0 because their value was already skipped, so
            // startPoint stays where it is.
            startPoint += (MESG_LEN - 1);
            startPoint++;
        }
        // If no tag was read, for instance when wholeLength is at or below startPoint, the object
        // comes back as it was created.
        return cpa;
    }
}
