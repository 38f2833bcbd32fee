/*
 * Contact model that extends EMContact with profile fields, an index header, an unread count and
 * nearby-person data. Its identity is its own userName: equals and hashCode compare only that
 * field. As a result, two Users with the same userName match in a HashMap or HashSet whatever
 * their other fields hold. toString instead reads the nick and username fields inherited from
 * EMContact, which none of the setters shown here assign.
 */
package com.zalvelio.superkz.domain;

import android.text.TextUtils;

import com.easemob.chat.EMContact;

public class User extends EMContact{
private String userName;
private String familyName;
private String livePlace;
private String bornDate;
private String occupation;
private String sex;
private String userHeadPhotoURL;
/**
 * Index letter set by UserDao.getContactList: an upper-case letter, "#", or an empty string for
 * the two fixed list entries.
 */
private String header;
private int unreadMsgCount;
int rangeFromUser;
String nearbyPersonTime;


	public String getNearbyPersonTime() {
	return nearbyPersonTime;
}


public void setNearbyPersonTime(String nearbyPersonTime) {
	this.nearbyPersonTime = nearbyPersonTime;
}


	public int getRangeFromUser() {
	return rangeFromUser;
}


public void setRangeFromUser(int rangeFromUser) {
	this.rangeFromUser = rangeFromUser;
}


	public String getFamilyName() {
	return familyName;
}


public void setFamilyName(String familyName) {
	this.familyName = familyName;
}


	public String getLivePlace() {
	return livePlace;
}


public void setLivePlace(String livePlace) {
	this.livePlace = livePlace;
}


	public String getBornDate() {
	return bornDate;
}


public void setBornDate(String bornDate) {
	this.bornDate = bornDate;
}


	public String getOccupation() {
	return occupation;
}


public void setOccupation(String occupation) {
	this.occupation = occupation;
}


	public String getSex() {
	return sex;
}


public void setSex(String sex) {
	this.sex = sex;
}


	public String getUserHeadPhotoURL() {
	return userHeadPhotoURL;
}


public void setUserHeadPhotoURL(String userHeadPhotoURL) {
	this.userHeadPhotoURL = userHeadPhotoURL;
}


	public String getHeader() {
	return header;
}


	public void setHeader(String header) {
		this.header = header;
	}


	public int getUnreadMsgCount() {
	return unreadMsgCount;
}


	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}


	/**
	 * Uses this class's own userName field, as equals does.
	 */
	@Override
	public int hashCode() {
		// A null userName hashes to 0, which stays consistent with equals because TextUtils.equals
		// treats two nulls as equal.
		return getUserName() == null ? 0 : 17 * getUserName().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return o == null ? false : o instanceof User ? TextUtils.equals(getUserName(), ((User) o).getUserName()) : false;
	}
	@Override
	public String toString() {
		return nick == null ? username : nick;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getUserName() {
		return userName;
	}
}
