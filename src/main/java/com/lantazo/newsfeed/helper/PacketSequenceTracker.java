/*
 * Collects the numbered parts of one packet, keyed by sequence number, and records a feed pivot
 * for each part. A caller sets the packet id first, then passes each part's id and "index/total"
 * string to processSequenceWithPacketId. checkIfAllSequenceAvailableWithPackedId reports when
 * every part has arrived or a failure was flagged, the getPivot methods pick a boundary pivot from
 * the stored parts, and resetSequencesWithPacketId clears everything.
 */
package com.lantazo.newsfeed.helper;

import java.util.TreeMap;
import java.util.UUID;

public class PacketSequenceTracker {

    private String packetId = "";
    private boolean success = true;
    private int totalSequences = 0;
    /**
     * TreeMap keeps the sequence numbers sorted, so the pivot lookups can walk them in ascending
     * or descending order.
     */
    private TreeMap<Integer, FeedPivot> pivots = new TreeMap<>();

    public PacketSequenceTracker() {
        packetId = "";
        success = true;
        totalSequences = 0;
        pivots = new TreeMap<>();
    }

    private boolean hasSequence(int sequence) {
        return pivots.containsKey(sequence);
    }

    public boolean checkIfAllSequenceAvailableWithPackedId() {
        if (packetId != null && packetId.length() > 0) {
            // True when a packet id is set and either a failure was flagged or a known total is
            // matched by the part count; for example, total 3 with parts 1, 2 and 3 stored.
            if ((success && totalSequences > 0 && totalSequences == pivots.size()) || !success) {
                return true;
            }
        }
        return false;
    }

    public String getPacketId() {
        return packetId;
    }

    /**
     * Returns the pivot of the lowest-numbered part whose timestamp is non-zero, or the given
     * fallback when no part qualifies.
     */
    public FeedPivot getPivotLongHigh(FeedPivot pivot) {
        for (Integer key : pivots.navigableKeySet()) {
            if (pivots.get(key).getTimestamp() != 0) {
                pivot = pivots.get(key);
                break;
            }
        }
        return pivot;
    }

    /**
     * Same scan, starting from the highest sequence number and moving down.
     */
    public FeedPivot getPivotLongSmall(FeedPivot pivot) {
        for (Integer key : pivots.descendingKeySet()) {
            if (pivots.get(key).getTimestamp() != 0) {
                pivot = pivots.get(key);
                break;
            }
        }
        return pivot;
    }

    public FeedPivot getPivotUUID(FeedPivot pivot) {
        for (Integer key : pivots.keySet()) {
            if (pivots.get(key).getTimestamp() != 0) {
                pivot = pivots.get(key);
                break;
            }
        }
        return pivot;
    }

    public boolean isPackedIdReseted() {
        if (packetId == null || packetId.length() == 0) {
            return true;
        }
        return false;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The sequence must look like "index/total"; for example, "2/5" stores key 2 and sets the
     * total to 5. Returns 1 for a new part, 2 for a repeated index and 3 when packId differs from
     * the current packet. Text without a slash throws ArrayIndexOutOfBoundsException, and
     * non-numeric parts throw NumberFormatException.
     */
    public int processSequenceWithPacketId(String packId, String sequence, UUID uuid) {
        if (packId.equals(packetId)) {
            String[] sequences = sequence.split("/");
            totalSequences = Integer.parseInt(sequences[1]);
            if (!hasSequence(Integer.parseInt(sequences[0]))) {
                pivots.put(Integer.parseInt(sequences[0]), new FeedPivot(uuid));
                return 1;
            } else {
                return 2;
            }
        } else {
            return 3;
        }
    }

    /**
     * Same as the UUID form, but builds the pivot from a plain long.
     */
    public int processSequenceWithPacketId(String packId, String sequence, long pivot) {
        if (packId.equals(packetId)) {
            String[] sequences = sequence.split("/");
            totalSequences = Integer.parseInt(sequences[1]);
            if (!hasSequence(Integer.parseInt(sequences[0]))) {
                pivots.put(Integer.parseInt(sequences[0]), new FeedPivot(pivot));
                return 1;
            } else {
                return 2;
            }
        } else {
            return 3;
        }
    }

    public void resetSequencesWithPacketId() {
        packetId = "";
        success = true;
        totalSequences = 0;
        pivots.clear();
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
        success = true;
    }

    public void setSuccessFalse() {
        success = false;
    }
}
