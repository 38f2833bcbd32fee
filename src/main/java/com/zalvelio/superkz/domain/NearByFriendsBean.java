/*
 * Holds the nearby-people response: a result code and a User list that stays null when the
 * response has none.
 */
package com.zalvelio.superkz.domain;

import java.util.List;

/**
 * 附近的人
 */
public class NearByFriendsBean {
	String resultCode;
	List<User> nearbyPersonsList;

	public String getResultCode() {
		return resultCode;
	}

	public List<User> getNearbyPersonsList() {
		return nearbyPersonsList;
	}
}
