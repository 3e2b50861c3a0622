/*
 * Callback that receives the agent ID the user votes for.
 */
package com.lantazo.ring.agent.callback;

public interface VoteListener {
    void onVote(String referrerUTID);
}
