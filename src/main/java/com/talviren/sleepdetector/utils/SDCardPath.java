/*
 * Builds external-storage paths and timestamped image file names. getSDPath and checkSDCard return
 * the storage root, or null when storage is not mounted. The folder helpers append a fixed
 * subfolder with a trailing slash, and getImagePath returns only a file name.
 */
package com.talviren.sleepdetector.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class SDCardPath {

    //获取SD卡根目录路径
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        // null means the storage is not mounted, so callers must check for it before building
        // paths on the result.
        return sdDir == null ? null : sdDir.toString();

    }


    public static String checkSDCard() {
        String path=null;
        // 检测sdcard是否可用
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.v("SQL", "SD card is not avaiable/writeable right now.");
        }else {
            path = Environment.getExternalStorageDirectory().toString();
        }

        return path;
    }


    public static String getFilePath(String path){

        StringBuilder sb=new StringBuilder();
        sb.delete(0, sb.length());//清空数据
        // For example, a root of /storage/emulated/0 gives /storage/emulated/0/MyImages/, and the
        // trailing slash lets a file name be appended directly. A null path yields
        // "null/MyImages/".
        sb.append(path).append("/MyImages/");
        return sb.toString();
    }


    public static String getImgPath(String path){
        StringBuilder sb=new StringBuilder();
        sb.delete(0, sb.length());//清空数据
        sb.append(path).append("/MyImages_sl/");
        return sb.toString();
    }


    /**
     * 根据系统当前时间给图片命名
     */
    public static String getImagePath(String path){
        StringBuilder sb=new StringBuilder();
        sb.delete(0, sb.length());//清空数据
        // The result is a bare file name, IMG_ plus a timestamp plus .jpg, with no directory in
        // front.
        sb.append(getUploadImageName()).append(".jpg");
        return sb.toString();
    }

    /**
     * 根据系统当前时间创建上传图片的名字
     */
    public static String getUploadImageName(){
        Calendar time = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 that turns January into 01. Every field is
        // zero-padded so names sort by time, and two calls within the same second produce the same
        // name.
        String systemDateTime = String.format("IMG_%04d%02d%02d_%02d%02d%02d",
                time.get(Calendar.YEAR),
                time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE),
                time.get(Calendar.SECOND));
        Log.i("info", "系统时间="+systemDateTime);

        return systemDateTime;
    }

}
