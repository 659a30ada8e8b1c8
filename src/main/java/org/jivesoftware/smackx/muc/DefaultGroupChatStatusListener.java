package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.packet.Presence;

/**
 * The Class DefaultGroupChatStatusListener provides a default implementation of {@link GroupChatStatusListener}
 * where the status change callbacks are blank.
 *
 * Operators of this GroupChatStatusListener may override only the specific methods they are interested in.
 */
public class DefaultGroupChatStatusListener implements GroupChatStatusListener{

	/**
	 * Every callback is a no-op, so subclasses override only the events they need. Parameter names
	 * differ from the interface's, so only argument position matters.
	 */
	@Override
	public void groupChatCreated(String roomName, String user) {
	}

	@Override
	public void nameChanged(String roomName, String name, String user) {
	}

	@Override
	public void imageChanged(String roomName, String image, String user) {
	}

	@Override
	public void ownerChanged(String roomName, String owner, String user) {
	}

	@Override
	public void join(String roomName, String userName, String user, Presence.Occupant participant) {
	}

	@Override
	public void leave(String roomName, String userName) {
	}

	@Override
	public void kick(String roomName, String userName, String user) {
	}

	@Override
	public void occupantNameChanged(String roomName, String userName, String name) {
	}

	@Override
	public void destroy(String roomName) {
	}

}
