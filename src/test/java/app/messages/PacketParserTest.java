/*
 * Checks that parseBrokenPacket reads a frame as tagged fields from the given offset. It also
 * checks that a field running past the frame's end stops the parse, keeping the fields already
 * read.
 */
package app.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PacketParserTest {
    @Test
    public void chunkFrameFieldsAreReadByTag() {
        // Each field here is a tag byte, a one-byte length, then that many value bytes. The length
        // 2 value 0x00,0xC8 is read big-endian as 200. Tag 127 takes a two-byte length, 0,3 = 3,
        // so the data is 7, 8, 9.
        byte[] frame = {
                1, 2, 0x00, (byte) 0xC8,   // action 200
                4, 1, 3,                   // total packets 3
                5, 1, 2,                   // packet number 2
                127, 0, 3, 7, 8, 9         // data block with a two-byte length
        };
        PacketFrame parsed = PacketParser.parseBrokenPacket(frame, 0);
        assertEquals(200, parsed.getAction());
        assertEquals(3, parsed.getTotalPackets());
        assertEquals(2, parsed.getPacketNumber());
        assertArrayEquals(new byte[]{7, 8, 9}, parsed.getData());
    }

    @Test
    public void aFieldThatDoesNotFitEndsTheFrame() {
        // Tag 127 claims 9 data bytes (0,9) but only one remains, so parsing stops with total
        // packets already set to 3 and no data.
        byte[] frame = {4, 1, 3, 127, 0, 9, 1};
        PacketFrame parsed = PacketParser.parseBrokenPacket(frame, 0);
        assertEquals(3, parsed.getTotalPackets());
        assertNull(parsed.getData());
    }
}
