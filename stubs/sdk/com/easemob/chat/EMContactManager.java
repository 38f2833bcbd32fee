// Stand-in for the chat SDK's contact manager: friend requests kept in memory for the whole run,
// standing for the chat server; each is handed to the listener once, when its receiver signs in.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMContactManager {

	private static EMContactManager instance = new EMContactManager();

	// { to, reason, from }
	private List<String[]> requests = new ArrayList<String[]>();
	EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	public synchronized void addContact(String user, String reason) {
		requests.add(new String[] { user, reason, EMChatManager.getInstance().getCurrentUser() });
	}

	synchronized void deliverRequests(String user) {
		for (Iterator<String[]> it = requests.iterator(); it.hasNext();) {
			String[] request = it.next();
			if (request[0].equals(user)) {
				it.remove();
				listener.onContactInvited(request[2], request[1]);
			}
		}
	}
}
