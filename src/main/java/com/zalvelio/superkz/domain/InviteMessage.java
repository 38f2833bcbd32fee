/*
 * Holds one friend or group request as InviteMessgeDao reads it, together with the sender's
 * profile fields shown beside it. The fields are package-private with plain accessors, and the
 * declaration order of the status enum is part of the stored data.
 */
package com.zalvelio.superkz.domain;

/**
 * 好友请求或群申请
 */
public class InviteMessage {
	/**
	 * This is the row id from the table's AUTOINCREMENT column. It stays 0 until the row is
	 * loaded, and updateMessage needs it to reach that row.
	 */
	int id;
	String from;
	String reason;
	String groupId;// 为 null 表示好友请求
	String groupName;
	InviteMesageStatus status;// 数据库里保存它的 ordinal
	String familyName;
	String photoUrl;
	String bir;
	String livePlace;
	String occupation;
	String sex;

	/**
	 * Order matters here: the database stores the ordinal, from BEINVITEED as 0 through REFUSED as
	 * 4. Inserting or reordering constants remaps every saved row.
	 */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 被同意 */
		BEAGREED,
		/** 被申请 */
		BEAPPLYED,
		/** 同意 */
		AGREED,
		/** 拒绝 */
		REFUSED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getBir() {
		return bir;
	}

	public void setBir(String bir) {
		this.bir = bir;
	}

	public String getLivePlace() {
		return livePlace;
	}

	public void setLivePlace(String livePlace) {
		this.livePlace = livePlace;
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
}
