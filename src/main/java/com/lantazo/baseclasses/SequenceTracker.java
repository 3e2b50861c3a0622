/*
 * Tracks which numbered pieces of a multi-part response have arrived. It parses tags such as "2/5"
 * into a piece index and a total, and records each index once. A packet id ties the pieces to one
 * request: the packet-id variants count only pieces with a matching id, and setPacketId stamps the
 * time so checkIfCanRequestNext can time out a pending request. resetSequencesWithPacketId clears
 * all state before the next request. The pivot keeps a caller-supplied long from the latest
 * matching piece.
 */
package com.lantazo.baseclasses;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class SequenceTracker {
    private String packetId=""; // An id for track teh Request Sequence, or uniqu value for the data.
    private int expectedSequenceCount;
    /**
     * A set, so a repeated index does not raise the count that completeness is checked against.
     */
    private Set<Integer> receivedSequences;
    private long pivotLong = 0;
    private long packetIdTimestamp = 0;

    public SequenceTracker() {
        this.packetId = "";
        this.expectedSequenceCount = 0;
        this.receivedSequences = new HashSet<>();
        this.pivotLong = 0;
        this.packetIdTimestamp = 0;
    }

    public String getPacketId() {
        return packetId;
    }

    public boolean hasSequence(int sequenceOrder) {
        return receivedSequences.contains(sequenceOrder);
    }

    /**
     * Example: "2/5" sets the total to 5, adds 2 and returns true; a second "2/5" returns false.
     * The total is overwritten even for duplicates. A tag without "/" throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public boolean processSequence(String strResSequence) {
        String sequence[] = strResSequence.split("/");
        expectedSequenceCount = Integer.parseInt(sequence[1]);
        if (!hasSequence(Integer.parseInt(sequence[0]))) {
            receivedSequences.add(Integer.parseInt(sequence[0]));
            return true;
        } else {
            return false;
        }
    }
    /*
     * ret 1 = sequence newly received
     * ret 2 = already received
     * ret 3 = packet id does not match
     * */
    public int processSequenceWithPacketId(String thisPacketId, String strResSequence) {
        // A null thisPacketId throws NullPointerException. A mismatch returns 3 and leaves all
        // state unchanged.
        if (thisPacketId.equals(packetId)) {
            String sequence[] = strResSequence.split("/");
            expectedSequenceCount = Integer.parseInt(sequence[1]);
            if (!hasSequence(Integer.parseInt(sequence[0]))) {
                receivedSequences.add(Integer.parseInt(sequence[0]));
                return 1;
            } else {
                return 2;
            }
        }
        return 3;
    }

    /*
     * ret 1 = sequence newly received
     * ret 2 = already received
     * ret 3 = packet id does not match
     * */
    public int processSequenceWithPacketId(String thisPacketId, String strResSequence, long pivotLong) {
        if (thisPacketId.equals(packetId)) {
            String sequence[] = strResSequence.split("/");
            expectedSequenceCount = Integer.parseInt(sequence[1]);
            // The pivot is stored before the duplicate check, so a repeated piece still updates
            // it.
            this.pivotLong = pivotLong;
            if (!hasSequence(Integer.parseInt(sequence[0]))) {
                receivedSequences.add(Integer.parseInt(sequence[0]));
                return 1;
            } else {
                return 2;
            }
        }
        return 3;
    }

    public boolean checkIfAllSequenceAvailable() {
        // Example: a total of 5 with five distinct indices received gives true. The indices are
        // not checked against the total, and a total of 0 is never complete.
        return (expectedSequenceCount > 0 && expectedSequenceCount == receivedSequences.size());
    }

    public boolean checkIfAllSequenceAvailableWithPackedId() {
        // Also true when no packet id is set, so an idle tracker reads as complete.
        return (packetId == null || packetId.length() == 0 || (expectedSequenceCount > 0 && expectedSequenceCount == receivedSequences.size()));
    }

    public void resetSequences() {
        // Clears only the received indices; the total, packet id, pivot and timestamp remain.
        receivedSequences.clear();

    }

    public void resetSequencesWithPacketId() {
        packetId = "";
        expectedSequenceCount = 0;
        receivedSequences.clear();
        this.pivotLong = 0;
        this.packetIdTimestamp = 0;
    }


    public void setPacketId(String packetId) {
        this.packetId = packetId;
        if(TextUtils.isEmpty(packetId)){
            packetIdTimestamp = 0;
        }else {
            packetIdTimestamp = System.currentTimeMillis();
        }
    }

    /*
     * True when no packet id is set, or the current one was set
     * more than timeoutInterval ago.
     * */
    public boolean checkIfCanRequestNext(long timeoutInterval) {
        // Example: with the id set at time 1000 and a timeout of 5000, this is false at 6000 and
        // true at 6001.
        return TextUtils.isEmpty(packetId) || (System.currentTimeMillis() - packetIdTimestamp > timeoutInterval);
    }

    public long getPivotLongWithFallBack(long fallBackTimeStamp) {
        // Zero stands for unset, so a stored pivot of 0 also returns the fallback.
        if (this.pivotLong == 0) {
            return fallBackTimeStamp;
        } else {
            return this.pivotLong;
        }
    }

    public boolean isPackedIdReseted() {
        // Same test as the first two clauses of checkIfAllSequenceAvailableWithPackedId.
        return (packetId == null || packetId.length() == 0);
    }
}
