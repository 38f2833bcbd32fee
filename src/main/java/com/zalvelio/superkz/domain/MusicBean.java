/*
 * Describes one local song. Its identity, metadata, file path and size mirror the musics table
 * columns, while header and status hold view state. It has plain getters and setters with no
 * checks, and display_name can be set but is never read here.
 */
package com.zalvelio.superkz.domain;

/**
 * 本地音乐
 */
public class MusicBean {
	String _id;
	/**
	 * These fields are named songname and singer, while the musics table calls the same columns
	 * title and artist.
	 */
	String songname;
	String singer;
	String duration;
	String album;
	String album_id;
	/**
	 * This is an int, so it cannot hold a size above Integer.MAX_VALUE bytes.
	 */
	int size;
	String data;
	String header;
	int status;// 0 未播放, 1 播放, 2 暂停, 3 停止
	String display_name;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
}
