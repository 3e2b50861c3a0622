package com.lantazo.imsdk;

/**
 * A member of a group conversation: the member's user id (memberIdentity), name, ring id, member
 * type (status, see app.chat.groupevent.MemberType), who added the member and, in a seen-by list,
 * when the member saw the message.
 */
public class MemberDTO {
    long memberIdentity;
    String fullName;
    long ringId;
    int status;
    long addedBy;
    long seenTime;

    public long getMemberIdentity() {
        return memberIdentity;
    }

    public void setMemberIdentity(long memberIdentity) {
        this.memberIdentity = memberIdentity;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getRingId() {
        return ringId;
    }

    public void setRingId(long ringId) {
        this.ringId = ringId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(long addedBy) {
        this.addedBy = addedBy;
    }

    public long getSeenTime() {
        return seenTime;
    }
}
