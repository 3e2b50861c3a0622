/*
 * Wraps the accepted, rejected and total vote counts read from one JSON object. Missing keys give
 * 0, and toString is the only way the counts are read back.
 */
package com.lantazo.ringagent.model;

import org.json.JSONObject;

public class AgentVote {
    private long acceptedVote;
    private long rejectedVote;
    private long voteCount;

    /**
     * A null jsonObject throws inside the try, and the swallowed exception leaves all three counts
     * at zero.
     */
    public static AgentVote parseAgentVoteDTO(JSONObject jsonObject) {
        AgentVote dto = new AgentVote();
        try {
            dto.setAcceptedVote(jsonObject.optLong("acptdVt"));
            dto.setRejectedVote(jsonObject.optLong("rjctVt"));
            dto.setVoteCount(jsonObject.optLong("vtCnt"));
        } catch (Exception ignored) {
        }
        return dto;
    }

    public void setAcceptedVote(long acceptedVote) {
        this.acceptedVote = acceptedVote;
    }

    public void setRejectedVote(long rejectedVote) {
        this.rejectedVote = rejectedVote;
    }

    public void setVoteCount(long voteCount) {
        this.voteCount = voteCount;
    }

    @Override
    public String toString() {
        return "AgentVoteDTO{" +
                "acceptedVote=" + acceptedVote +
                ", rejectedVote=" + rejectedVote +
                ", voteCount=" + voteCount +
                '}';
    }
}
