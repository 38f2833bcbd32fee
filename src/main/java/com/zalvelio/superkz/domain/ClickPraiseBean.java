/*
 * Holds the user name and family name of one clicker as two Strings with plain getters and
 * setters. Nothing is validated.
 */
package com.zalvelio.superkz.domain;

public class ClickPraiseBean {
	String clickerUserName;
	String clickerFamilyName;

	public String getClickerUserName() {
		return clickerUserName;
	}

	public void setClickerUserName(String clickerUserName) {
		this.clickerUserName = clickerUserName;
	}
	
	public String getClickerFamilyName() {
		return clickerFamilyName;
	}

	public void setClickerFamilyName(String clickerFamilyName) {
		this.clickerFamilyName = clickerFamilyName;
	}
	
	
}
