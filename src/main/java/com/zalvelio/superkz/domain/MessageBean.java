/*
 * Holds only the resultCode the server returns after a comment or a like.
 */
package com.zalvelio.superkz.domain;

/**
 * 评论、点赞的返回
 */
public class MessageBean {
	String resultCode;

	public String getResultCode() {
		return resultCode;
	}
}
