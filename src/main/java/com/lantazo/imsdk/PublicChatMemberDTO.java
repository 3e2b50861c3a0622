package com.lantazo.imsdk;

/**
 * A member of a public chat room, as listed to the public-room callbacks.
 */
public class PublicChatMemberDTO {
    long memberId;
    String fullName;
}
