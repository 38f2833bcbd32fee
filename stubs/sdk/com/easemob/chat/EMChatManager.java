// Stand-in for the chat SDK's account and chat manager: in memory, no server.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();

	private Map<String, String> accounts = new HashMap<String, String>();
	private List<String> acceptedInvitations = new ArrayList<String>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String user, String password) throws EaseMobException {
		if (accounts.containsKey(user))
			throw new EaseMobException(-1015, "user already exists: " + user);
		accounts.put(user, password);
	}

	public synchronized void acceptInvitation(String user) {
		acceptedInvitations.add(user);
	}
}
