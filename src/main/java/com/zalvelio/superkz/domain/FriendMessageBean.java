/*
 * Models the circle feed response: a result code, a response time and a list of posts. Each
 * FriendList entry keeps its body as a JSON string, which a caller parses into MessageContent to
 * get the author, text, pictures, comments and likes.
 */
package com.zalvelio.superkz.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈列表
 */
public class FriendMessageBean {
	String resultCode;
	String rsponseTime;
	/**
	 * Nothing initializes this field, so it stays null when the response carries no list.
	 */
	List<FriendList> messageList;

	public String getResultCode() {
		return resultCode;
	}

	public String getRsponseTime() {
		return rsponseTime;
	}

	public List<FriendList> getMessageList() {
		return messageList;
	}

	/**
	 * 一条说说，messageMode "1" 发表、"2" 分享音乐；messageContent 是 MessageContent 的 JSON
	 */
	public static class FriendList {
		String messageId;
		String messageMode;
		String messageContent;

		public String getMessageId() {
			return messageId;
		}

		public String getMessageMode() {
			return messageMode;
		}

		public String getMessageContent() {
			return messageContent;
		}
	}

	/**
	 * 说说的内容，publishPic 是以 # 分隔的图片地址
	 */
	public static class MessageContent {
		String publishUserName;
		String publishfamilyName;
		String publishTime;
		String publisherHeadPhotoURL;
		String publishContent;
		/**
		 * Example: "a.jpg#b.jpg" holds two picture addresses.
		 */
		String publishPic;
		/**
		 * Both lists start empty, so a MessageContent built with new returns empty lists rather
		 * than null until they are filled.
		 */
		List<CommentListBean> commentList = new ArrayList<CommentListBean>();
		List<ClickPraiseBean> clickPraise = new ArrayList<ClickPraiseBean>();

		public String getPublishUserName() {
			return publishUserName;
		}

		public String getPublishfamilyName() {
			return publishfamilyName;
		}

		public String getPublishTime() {
			return publishTime;
		}

		public String getPublisherHeadPhotoURL() {
			return publisherHeadPhotoURL;
		}

		public String getPublishContent() {
			return publishContent;
		}

		public String getPublishPic() {
			return publishPic;
		}

		public List<CommentListBean> getCommentList() {
			return commentList;
		}

		public List<ClickPraiseBean> getClickPraise() {
			return clickPraise;
		}
	}
}
