/*
 * Converts between times and text. It builds a compact stamp of the current time, turns seconds
 * since the epoch into month-day text and back, and makes a relative "ago" label from a
 * millisecond timestamp. Every formatter uses the default time zone and locale, with a new
 * SimpleDateFormat per call.
 */
package com.zalvelio.superkz.utils;

import android.content.Context;

import com.zalvelio.superkz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTime 
{
	//获取当前时间
	public static String getTime()
	{
		Date date = new Date();
        // Gives 14 digits on a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
        
	}
	
    public static String Totime(String dataline) 
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		// The input is seconds since the epoch, so it is scaled to milliseconds; text that is not
		// a number throws.
		long time_long = Long.valueOf(dataline);
		return sdf.format(new Date(time_long*1000));
	}
	
	/***
	 * 把日期换成时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static long getStringToDate(String time)
	{
		// Parses a two-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		// If parsing fails, this current time is returned instead.
		java.util.Date date = new Date();
		try
		{
			date = sdf.parse(time);
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date.getTime() / 1000;
	}
	/***
	 * 把时间戳换成:几天前，几小时前，几分钟前，几秒钟前
	 * @param timestamp
	 * @return
     */
	public static String getStandardDate(Context context, long timestamp) {

		StringBuffer sb = new StringBuffer();

		long t = timestamp;
		long time = System.currentTimeMillis() - t;
		// time / 1000 is integer division, so mill is already truncated before ceil; the other
		// units divide by a float and round up.
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前 
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前
		// Trace for 90 seconds ago: time 90000 gives mill 90, minute 2, hour 1 and day 1. The day
		// and hour branches fail, so the label is "2" with the minutes suffix. At 30 days or more,
		// Totime gets t/1000 in seconds.
		if (day > 1 && day < 30) {
			sb.append(day +context.getResources().getString(R.string.daybefore));
		} else if (day > 1 && day >= 30) {
			// Totime 以秒为单位，t 为毫秒
			sb.append(Totime("" + t / 1000));
		} else if ((hour - 1) > 0) {
			// Limits the hour label to 1 day.
			if (hour >= 24) {
				sb.append("1"+context.getResources().getString(R.string.daybefore));
			} else {
				sb.append(hour  + context.getResources().getString(R.string.hourbefore));
			}
		} else if ((minute - 1) > 0) {
			// Shows exactly 60 minutes as 1 hour.
			if (minute == 60) {
				sb.append(
						"1"+ context.getResources().getString(R.string.hourbefore));
			} else {
				sb.append(minute + context.getResources().getString(R.string.minbefore));
			}
		} else if ((mill - 1) > 0) {
			// Shows exactly 60 seconds as 1 minute; any other count of seconds reads as just now.
			if (mill == 60) {
				sb.append("1"+ context.getResources().getString(R.string.minbefore));
			} else {
				sb.append(context.getResources().getString(R.string.nowduce));
			}
		} else {

			sb.append(context.getResources().getString(R.string.nowduce));
		}
		return sb.toString();
	}
	
			
}
