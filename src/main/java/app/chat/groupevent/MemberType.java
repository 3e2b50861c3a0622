package app.chat.groupevent;

public enum MemberType {
	/**
	 * Group member type codes: 1 = member, 2 = admin, 3 = owner, 4 = removed
	 * from group, 5 = left group, 6 = left group and hid the conversation.
	 */
	MEMBER(1),
	ADMIN(2),
	OWNER(3),
	/**
	 * REMOVED and the higher codes all count as gone in the removal duplicate check.
	 */
	REMOVED(4),
	LEAVE(5),
	LEAVE_AND_HIDE(6);

	private final int type;

	private MemberType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

}
