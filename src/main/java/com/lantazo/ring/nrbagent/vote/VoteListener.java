/*
 * Single-method callback that hands a subscription string to its implementer.
 */
package com.lantazo.ring.nrbagent.vote;

public interface VoteListener {
    void onVote(String subscription);
}
