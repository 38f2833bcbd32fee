// Stand-in for the chat SDK's contact record: in memory, no server.
package com.easemob.chat;

public class EMContact {

	protected String username;
	protected String nick;

	public String getUsername() {
		return username;
	}
}
