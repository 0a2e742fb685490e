/*
 * Mutable record of one entity's change: its id, whether it was added, updated or deleted, and an
 * untyped payload.
 */
package com.group.chat.message.event;

public class Change
{
	public long entityId;

	public ChangeType changeType;

	public Object payload;

	public enum ChangeType
	{
		ADD,
		UPDATE,
		DELETE
	}
}
