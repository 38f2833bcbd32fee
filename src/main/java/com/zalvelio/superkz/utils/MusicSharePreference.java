/*
 * Keeps playback state, the logged-in user's profile fields, language choice and login mode in the
 * private preferences file music. One editor is created in the constructor and reused by every
 * setter. Each setter commits at once, so the value is written before it returns and later getters
 * read it back. No getter fails on a missing key; each returns its own default instead.
 */
package com.zalvelio.superkz.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MusicSharePreference
{
	Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	public MusicSharePreference(Context context)
	{
		this.context=context;
		// MODE_PRIVATE keeps the file readable only by this app.
		this.sp=context.getSharedPreferences("music", Context.MODE_PRIVATE);
		this.editor=sp.edit();
	}
	
	/**
	 * 设置是否有音乐列表
	 * @param ishave
	 */
	public void setHasList(boolean ishave)
	{
		this.editor.putBoolean("ishave", ishave);
		// commit writes synchronously; every setter below follows the same put-then-commit pattern
		// on the shared editor.
		this.editor.commit();
	}
	/**
	 * 获取是否有音乐
	 */
	public boolean getHasList()
	{
		return this.sp.getBoolean("ishave", false);
	}
	
	/**
	 * 设置播放模式
	 */
	public void setPlayType(int type)
	{
		this.editor.putInt("type", type);
		this.editor.commit();
	}
	
	/**
	 * 获取播放模式
	 */
	public int getPlayType()
	{
		// Returns 2 until a play type has been stored.
		return this.sp.getInt("type", 2);
	}
	
	
	/**
	 * 设置音乐播放位置
	 * @param position
	 */
	public void setMusicPosition(int position)
	{
		this.editor.putInt("position", position);
		this.editor.commit();
	}
	
	/**
	 * 获取音乐播放位置
	 */
	public int getMusicPosition()
	{
		// Returns 0 until a position has been stored.
		return this.sp.getInt("position", 0);
	}
	
	
	
	/**
	 * 设置音乐播放状态
	 */
	public void setMusicStatus(int status)
	{
		this.editor.putInt("status", status);
		this.editor.commit();
	}
	
	/**
	 * 获取音乐播放状态
	 */
	public int getMusicStatus()
	{
		// Returns 3 until a status has been stored.
		return this.sp.getInt("status", 3);
	}
	
	
	/**
	 * 设置配置家庭族
	 */
	public void setFamilyName(String  familyName)
	{
		this.editor.putString("familyName", familyName);
		this.editor.commit();
	}
	
	/**
	 * 获取已配置家庭族
	 */
	public String getFamilyName()
	{
		// The string getters here and below return an empty string until a value is stored.
		return this.sp.getString("familyName", "");
	}
	
	
	/**
	 * 设置当前登录的性别
	 *
	 */
	public void setSex(String  sex)
	{
		this.editor.putString("sex", sex);
		this.editor.commit();
	}
	
	/**
	 * 获取当前登录的用户的性别
	 */
	public String getSex()
	{
		return this.sp.getString("sex", "");
	}
	
	
	/**
	 * 设置当前登录的年龄
	 *
	 */
	public void setAge(String  age)
	{
		this.editor.putString("age", age);
		this.editor.commit();
	}
	
	/**
	 * 获取当前登录的用户的年龄
	 */
	public String getAge()
	{
		return this.sp.getString("age", "");
	}
	
	
	
	/**
	 * 设置当前登录的工作
	 *
	 */
	public void setJob(String  job)
	{
		this.editor.putString("job", job);
		this.editor.commit();
	}
	
	/**
	 * 获取当前登录的用户的工作
	 */
	public String getJob()
	{
		return this.sp.getString("job", "");
	}
	
	
	/**
	 * 设置当前登录的地址
	 *
	 */
	public void setAddress(String  address)
	{
		this.editor.putString("address", address);
		this.editor.commit();
	}
	
	/**
	 * 获取当前登录的用户的地址
	 */
	public String getAddress()
	{
		return this.sp.getString("address", "");
	}
	
	
	/**
	 * 设置当前登录的头像地址
	 *
	 */
	public void setPhotoUrl(String  photoUrl)
	{
		this.editor.putString("photoUrl", photoUrl);
		this.editor.commit();
	}
	
	/**
	 * 获取当前登录的用户的头像地址
	 */
	public String getPhotoUrl()
	{
		return this.sp.getString("photoUrl", "");
	}	
	
	/**
	 * 设置语言
	 * @param languageindex
	 */
	public void setLanguageIndex(int languageindex)
	{
		this.editor.putInt("languageindex", languageindex);
		this.editor.commit();
	}
	
	public int getLanguageIndex()
	{
		return this.sp.getInt("languageindex", 0);
	}
	
	
	
	
	/**
	 * Stored under the key isSet, which getLanguage reads back.
	 */
	public void setLanguage(boolean isSet)
	{
		this.editor.putBoolean("isSet", isSet);
		this.editor.commit();
	}
	
	public boolean getLanguage()
	{
		return this.sp.getBoolean("isSet", false);
	}
	
	
	/**
	 * 设置当前登录模式
	 */
	public void setIsLocal(boolean islocal)
	{
		this.editor.putBoolean("islocal", islocal);
		this.editor.commit();
	}
	
	/**
	 * 获取当前登录模式
	 */
	public boolean getIsLocal()
	{
		// Defaults to true, so local mode applies until it is changed.
		return this.sp.getBoolean("islocal", true);
	}
	
	/**
	 * 获取在线登录模式
	 */
	public int getOnlineType()
	{
		return this.sp.getInt("onlinetype", 0);
	}
	
	
	/**
	 * 设置在线登录模式
	 * @param onlinetype
	 */
	public void setOnlineType(int onlinetype)
	{
		this.editor.putInt("onlinetype", onlinetype);
		this.editor.commit();
	}
	
	
	/**
	 * 设置是否下载升级新版本
	 * @param VisisonUpdate
	 */
	public void setVisionUpdate(boolean VisisonUpdate)
	{
		// The key is spelled VisisonUpdate; the getter must use the same spelling.
		this.editor.putBoolean("VisisonUpdate", VisisonUpdate);
		this.editor.commit();
	}
	
	/**
	 * 获取是否下载升级新版本
	 */
	public boolean getVisionUpdate()
	{
		return this.sp.getBoolean("VisisonUpdate", false);
	}
	
	
}
