/*
 * Sets a ListView's height so that all its rows fit at once. Each row is measured at its natural
 * size and the heights are summed, then the dividers between rows are added and the total is
 * written to the view's layout params.
 */
package com.zalvelio.superkz.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 根据item的数据调节listview的高度
 *
 */
public class ListUtil
{
	public static void setListViewHeightBasedOnChildren(ListView listView) 
	{
	     // 获取ListView对应的Adapter
	     ListAdapter listAdapter = listView.getAdapter();
	     // With no adapter the height is left unchanged.
	     if (listAdapter == null) {
	          return;
	     }
	     int totalHeight = 0;
	     int len = listAdapter.getCount();
	     // listAdapter.getCount()返回数据项的数目
	     for (int i = 0; i < len; i++) 
	     {
	          // 计算子项View 的宽高
	          TextView ltem = (TextView)listAdapter.getView(i, null, listView);
	          // Every row view must be a TextView or the cast above fails. The unspecified specs
	          // let each row take its natural size.
	          int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
	          int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
	          ltem.measure(w, h);
	          String text = ltem.getText().toString();
	          // A row whose text holds a newline counts double.
	          if(text.contains("\n"))
	          {
	        	  totalHeight += ltem.getMeasuredHeight()*2;// 含换行的子项按两倍高度计算
	          }
	          else
	          {
	        	  totalHeight += ltem.getMeasuredHeight();
	          }
	          // 统计所有子项的总高度
	     } 
	     
	     ViewGroup.LayoutParams params = listView.getLayoutParams();
	     // Example: three 40px rows, one with a newline, and 2px dividers give 80+40+40+2*2 = 164.
	     params.height = totalHeight+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));// listView.getDividerHeight()获取子项间分隔符占用的高度 
	     listView.setLayoutParams(params);
	     
	}
}
