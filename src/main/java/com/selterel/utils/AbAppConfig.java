/*
 * Holds static path segments for the image cache, sharing, downloads, cache and database. The
 * first two are prefixed with MyApplication.APP_NAME when the class loads. None are final, so any
 * code can reassign them.
 */
package com.selterel.utils;

import com.selterel.app.MyApplication;

/**
 * 项目常用配置信息
 */
public class AbAppConfig {   
    
    /** 图片加载的配置*/
    public static String DOWNLOAD_IMAGE_DIR =  MyApplication.APP_NAME+"/ImageCache";
    public static String SHARED_PATH = MyApplication.APP_NAME+"_share";
    

    /** 下载配置*/
    public static String DOWNLOAD_ROOT_DIR =  "download";
    public static String DOWNLOAD_FILE_DIR =  "files";
    
    /** 缓存配置*/
    public static String CACHE_DIR =  "cache";
    public static String DB_DIR =  "db";
}
