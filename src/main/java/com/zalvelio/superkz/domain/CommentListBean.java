/*
 * Carries one circle comment: who wrote it and its text, and for a reply, whom it answers, each
 * with a family name. It is a plain holder with getter and setter pairs and no checks, so values
 * keep their hex form until a caller converts them.
 */
package com.zalvelio.superkz.domain;

/**
 * 圈子的一条评论，名字和内容都是十六进制编码
 */
public class CommentListBean {
	String commentUserName;
	String commentFamilyName;
	String commentContent;
	String commentOwner;// 被回复的人
	/**
	 * Together with commentOwner, this describes the person being replied to.
	 */
	String commentOwnerFamilyName;

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getCommentFamilyName() {
		return commentFamilyName;
	}

	public void setCommentFamilyName(String commentFamilyName) {
		this.commentFamilyName = commentFamilyName;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentOwner() {
		return commentOwner;
	}

	public void setCommentOwner(String commentOwner) {
		this.commentOwner = commentOwner;
	}

	public String getCommentOwnerFamilyName() {
		return commentOwnerFamilyName;
	}

	public void setCommentOwnerFamilyName(String commentOwnerFamilyName) {
		this.commentOwnerFamilyName = commentOwnerFamilyName;
	}
}
