/*
 * Keeps a local copy of the music library in the musics table and reads it back as a list for an
 * index view. saveMusicList clears the table and rewrites it row by row, and deleteAllMusic only
 * clears it. getMusicList turns each row into a MusicBean, gives it a one-letter header from the
 * pinyin of its title's first character, and sorts the list by that header.
 */
package com.zalvelio.superkz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.util.HanziToPinyin;
import com.zalvelio.superkz.domain.MusicBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 音乐
 * 
 */
public class MusicDao {

	private DbOpenHelper dbHelper;

	public MusicDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存音乐list
	 * 
	 * @param musicList
	 */
	public void saveMusicList(List<MusicBean> musicList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If the database is not open, nothing is deleted or written and the call returns without
		// error.
		if (db.isOpen()) {
			// 删除原数据表
			db.delete("musics", null, null);
			// 添加数据
			for (MusicBean music : musicList) {
				ContentValues values = new ContentValues();
				values.put("_id", music.get_id());
				values.put("title", music.getSongname());
				values.put("artist", music.getSinger());
				values.put("duration", music.getDuration());
				values.put("album", music.getAlbum());
				values.put("album_id", music.getAlbum_id());
				values.put("size", music.getSize());
				values.put("data", music.getData());
				
				// replace overwrites a row that clashes with a unique constraint instead of
				// failing. After the delete, this only matters for duplicates inside musicList
				// itself.
				db.replace("musics", null, values);
			}
		}
	}

	/**
	 * 获取music list
	 * 
	 * @return
	 */
	public List<MusicBean> getMusicList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<MusicBean> musics = new ArrayList<MusicBean>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from musics", null);
			// Moves to row 0 and then advances once per row, up to getCount(). An empty table
			// gives a count of 0, so no column is read.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				MusicBean musicBean = new MusicBean();
				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				int size = cursor.getInt(cursor.getColumnIndex("size"));
				String songname = cursor.getString(cursor.getColumnIndex("title"));
				String singer = cursor.getString(cursor.getColumnIndex("artist"));
				String album = cursor.getString(cursor.getColumnIndex("album"));
				String album_id = cursor.getString(cursor.getColumnIndex("album_id"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				String duration = cursor.getString(cursor.getColumnIndex("duration"));
				
				musicBean.set_id(_id);
				musicBean.setSongname(songname);
				musicBean.setSinger(singer);
				musicBean.setSize(size);
				musicBean.setAlbum(album);
				musicBean.setAlbum_id(album_id);
				musicBean.setData(data);
				musicBean.setDuration(duration);
				musics.add(musicBean);
				// The cursor is advanced before the header is worked out, which is fine because
				// the rest of the loop reads only musicBean.
				cursor.moveToNext();
				
				String entry = musicBean.getSongname();
				//判断首字符是不是数字
				// 空的歌名，或首字没有拼音，也是 "#"
				if(entry.length() == 0 || Character.isDigit(entry.charAt(0))
						|| HanziToPinyin.getInstance().get(entry.substring(0, 1)).isEmpty()){
					musicBean.setHeader("#");
				}else{
					// The first pinyin token's target supplies the first letter, upper-cased. For
					// example, a target of "ni" gives "N".
					String headerName = HanziToPinyin.getInstance().get(musicBean.getSongname().substring(0, 1)).get(0).target.substring(0, 1);
					//判断是不是英文字母
					musicBean.setHeader(headerName.toUpperCase());
					char header = musicBean.getHeader().toLowerCase().charAt(0);
					if (header < 'a' || header > 'z') {
						musicBean.setHeader("#");
					}
				}
			}
			cursor.close();
		}
		
		// Collections.sort is stable, so titles with the same header keep their table order. "#"
		// sorts before "A" because '#' has the lower char code.
		Collections.sort(musics, new Comparator<MusicBean>(){

			@Override
			public int compare(MusicBean lhs, MusicBean rhs) {
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
			
		});
		
		return musics;
	}

	public void deleteAllMusic() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// 删除原数据表
			db.delete("musics", null, null);
		}
	}
}
