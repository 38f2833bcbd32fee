// Stand-in for the chat SDK's contact listener: the two events the app handles.
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

	void onContactInvited(String username, String reason);

	void onContactAdded(List<String> usernameList);
}
