/*
 * Public-field record for one video file with no methods, so callers read and set its fields
 * directly.
 */
package com.zalvelio.superkz.domain;

public class VideoEntity {
	 /** 标识 */  
    public int ID ;  
    /** 视频文件的路径 */   
    public String filePath;  
    /** 视频时长 */  
    public int duration;  
    /** 视频的名称 */  
    public String title;   
    /** 视频数据大小 */  
    public int size;
}
