/*
 * Pairs an EMConversation with a User so both can be passed around as one item. Both references
 * are stored and returned as given.
 */
package com.zalvelio.superkz.domain;

import com.easemob.chat.EMConversation;

public class EMConversationBean {

	EMConversation emConversation;
	User user;

	public EMConversation getEmConversation() {
		return emConversation;
	}

	public void setEmConversation(EMConversation emConversation) {
		this.emConversation = emConversation;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
