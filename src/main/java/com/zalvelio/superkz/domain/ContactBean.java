/*
 * Holds only the server's resultCode from a registration response, and it is read-only.
 */
package com.zalvelio.superkz.domain;

/**
 * 注册的返回
 */
public class ContactBean {
	String resultCode;

	public String getResultCode() {
		return resultCode;
	}
}
