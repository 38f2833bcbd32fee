/*
 * Reply holder pairing a result code with a list of User objects. The setter keeps the list
 * reference itself, without copying it.
 */
package com.zalvelio.superkz.domain;

import java.util.List;

public class UserInfoBean {
	
	String resultCode;
	List<User> readUserInfo;
	
	public List<User> getReadUserInfo() {
		return readUserInfo;
	}


	public void setReadUserInfo(List<User> readUserInfo) {
		this.readUserInfo = readUserInfo;
	}


	public String getResultCode() {
		return resultCode;
	}


	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
}
