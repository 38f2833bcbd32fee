// Stand-in for the chat SDK's account and chat manager: accounts, the signed-in user and contacts
// kept in memory for the whole run, standing for the chat server.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();

	private Map<String, String> accounts = new HashMap<String, String>();
	private List<String[]> contacts = new ArrayList<String[]>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String user, String password) throws EaseMobException {
		if (accounts.containsKey(user))
			throw new EaseMobException(-1015, "user already exists: " + user);
		accounts.put(user, password);
	}

	/**
	 * Refuses nothing: the app's own backend has checked the password. Hands the user the
	 * friend requests kept for him.
	 */
	public void login(String user, String password) {
		currentUser = user;
		EMContactManager.getInstance().deliverRequests(user);
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void acceptInvitation(String user) {
		synchronized (this) {
			contacts.add(new String[] { currentUser, user });
		}
		EMContactManager.getInstance().listener.onContactAdded(Collections.singletonList(user));
	}
}
