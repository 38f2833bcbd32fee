// Stand-in for the chat SDK's group manager: accepted applications kept in memory, no server.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	private List<String[]> acceptedApplications = new ArrayList<String[]>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public synchronized void acceptApplication(String user, String groupId) {
		acceptedApplications.add(new String[] { user, groupId });
	}
}
