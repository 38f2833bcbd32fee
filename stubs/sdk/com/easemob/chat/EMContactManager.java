// Stand-in for the chat SDK's contact manager: friend requests kept in memory, no server.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	private static EMContactManager instance = new EMContactManager();

	private List<String[]> requests = new ArrayList<String[]>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized void addContact(String user, String reason) {
		requests.add(new String[] { user, reason });
	}
}
