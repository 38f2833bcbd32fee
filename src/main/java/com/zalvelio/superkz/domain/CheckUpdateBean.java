/*
 * Plain holder for an update-check reply: result code and message, latest version, APK download
 * path, response time and message type. Every field is a String with an unchecked getter and
 * setter, so any value, null included, is stored as given.
 */
package com.zalvelio.superkz.domain;

/**
 * 检查更新实体
 * 
 */
public class CheckUpdateBean {

	/**
	 * The fields are package-private, so classes in the same package can read or set them
	 * directly.
	 */
	String resultCode;

	String resultMsg;// 返回码说明 。

	String latestVersion;// 最新版本号。

	String apkURL;// string APK下载路径。
	
	String rsponseTime;
	String msgType;
	
	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getRsponseTime() {
		return rsponseTime;
	}

	public void setRsponseTime(String rsponseTime) {
		this.rsponseTime = rsponseTime;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public String getApkURL() {
		return apkURL;
	}

	public void setApkURL(String apkURL) {
		this.apkURL = apkURL;
	}
	
	

}
