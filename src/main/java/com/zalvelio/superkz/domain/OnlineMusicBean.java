/*
 * Models the online music list response. Each OnlineMusic carries a stream address, names and a
 * play status. Status is the only field with a setter, so it is the one value callers change after
 * parsing.
 */
package com.zalvelio.superkz.domain;

import java.util.List;

/**
 * 在线音乐列表
 */
public class OnlineMusicBean {
	String resultCode;
	List<OnlineMusic> musicList;

	public String getResultCode() {
		return resultCode;
	}

	public List<OnlineMusic> getMusicList() {
		return musicList;
	}

	public static class OnlineMusic {
		String musicURL;
		String musicName;
		String singerName;
		int status;// 0 未播放, 1 播放, 2 暂停, 3 停止

		public String getMusicURL() {
			return musicURL;
		}

		public String getMusicName() {
			return musicName;
		}

		public String getSingerName() {
			return singerName;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
