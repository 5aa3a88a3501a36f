/*
 * Static helpers that read the device locale, app version and screen size from a Context, split a
 * sleep window into evenly spaced clock times, format timestamps, pick random integers, and write
 * log lines and bitmaps into one folder on external storage. Apart from fileDir, which
 * saveMyBitmap reuses, no state is kept between calls. putTxt rebuilds the same folder path
 * itself, so either method can be the one that creates the folder.
 */
package com.talviren.sleepdetector.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ToolsUtils {
	public static int getLanguage(Context context){
		Configuration config = context.getResources().getConfiguration();
		String language= config.locale.getLanguage();
		System.out.println("language:"+language);
		// Matches on the language code only, so Simplified and Traditional Chinese both give 0,
		// and any language other than zh or ja gives 2.
		if(language.endsWith("zh")){
			return 0;
		}else if(language.endsWith("ja")){
			return 1;
		}else{
			return 2;
		}
	}
	
	public static int getLanguagesInt(Context context){
		Configuration config = context.getResources().getConfiguration();
		Locale loc  = config.locale;
		
		// Keys on the country rather than the language, so a device set to English in China still
		// returns 0; unmatched countries give 3.
		if(loc.getCountry().equals("CN")){
			return 0;
		}else if(loc.getCountry().equals("TW")||loc.getCountry().equals("HK")){
			return 1;
		}else if(loc.getCountry().equals("JP")){
			return 2;
		}
		return 3;		//英文
	}
	
	public static String getLanguages(Context context){
		Configuration config = context.getResources().getConfiguration();
		String language= config.locale.getLanguage();
		System.out.println("language:"+language);
		// Same language test as getLanguage, but it returns the code string, with every other
		// language mapped to en.
		if(language.endsWith("zh")){
			return "zh";
		}else if(language.endsWith("ja")){
			return "ja";
		}else{
			return "en";
		}
	}
	
	public static String getVersion(Context context){
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			// Flag 0 asks for no extra package details, since only versionName is read.
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionName;
	}
	
    public static String[] getTime(String startTime,String endTime){
    	String[] strTime = new String[4];
    	String[] asTime = startTime.split(":");
		String[] aeTime = endTime.split(":");
		// Both times are turned into minutes since midnight, so each string must have the form H:M
		// with numeric parts.
		int sTime = (Integer.parseInt(asTime[0])) * 60 + Integer.parseInt(asTime[1]);
		int eTime = (Integer.parseInt(aeTime[0])) * 60 + Integer.parseInt(aeTime[1]);
    	strTime[0] = endTime;
    	// Integer division splits the gap into thirds, dropping any remainder. For example, start
    	// 07:00 (420) and end 04:00 (240) give a step of 60, so the array is 04:00, 05:00, 06:00,
    	// 07:00, running from endTime to startTime.
    	int stepTime = (sTime-eTime)/3;
    	strTime[1] = getStringTime(eTime,stepTime);
    	strTime[2] = getStringTime(eTime,stepTime*2);
    	strTime[3] = startTime;
    	
    	return strTime;
    }

    private static String getStringTime(int time,int step){
    	int time2 = time+step;
    	int h = time2/60;
    	int m = time2%60;
    	String strH,strM;
    	// Pads each part to two digits; hours are not wrapped, so 1500 minutes formats as 25:00.
    	strH = h<10?"0"+h:""+h;
    	strM = m<10?"0"+m:""+m;
    	String str = strH+":"+strM;
    	return str;
    }
	
	// 时间轴的转换
	public static String convert(long data) {
		String res;
		Date date = new Date(data);
		try {
			// The pattern is applied in the device's default time zone, and a new formatter is
			// made per call because SimpleDateFormat is not thread-safe.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			res = simpleDateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		}
		return res;
	}
	
	public static int getRandom(int l,int h){
		Random random = new Random();
		// nextInt(h) needs h > 0; taking the result modulo the span h-l+1 and adding l gives l..h
		// when l ≤ h. For example, l=1 and h=6 give (0..5) % 6 + 1 = 1..6.
		int r = random.nextInt(h)%(h-l+1)+l;
		return r;
	}
	
	private static File fileDir = new File(Environment.getExternalStorageDirectory()+"/ElrorelCach");

	/**
	 * Appends a timestamped line to the command log.
	 * @param result
	 */
	public static void putTxt(String result) {
		File myFilePath = new File(Environment.getExternalStorageDirectory()+"/ElrorelCach");
		if(!myFilePath.exists()){
			myFilePath.mkdir();
		}
		File file = new File(myFilePath , "commandLog.txt");//设置路径和文件名称
		
		try {
			if (!file.exists()) { // 创建文件对象
				file.createNewFile();
			}
			//true = append file
			FileOutputStream fos = new FileOutputStream(file.getAbsolutePath(), true);  
			OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");  
			// Each entry is one line prefixed by TimeUtils.getNowTime() and a colon; on any
			// failure the error is only logged and the entry is lost.
			writer.write(TimeUtils.getNowTime()+":"+result);  
			writer.write("\n");
			writer.flush();  
			writer.close();//记得关闭  
			fos.close();  
		} catch (Exception e) {
			Logger.e("m", "file write error");
		}
	}
	
    public static String saveMyBitmap(String bitName,Bitmap mBitmap){    
        FileOutputStream fOut = null;
        if(!fileDir.exists())
        	fileDir.mkdir();
        // Any earlier file of the same name is deleted first, so the new image fully replaces it.
        File f = new File(fileDir,bitName + ".png");
        if(f.exists())
        	f.delete();
        try {
			f.createNewFile();
		} catch (IOException e1) {
		}
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
        }    
        // PNG is lossless, so Android ignores the quality value 70 here.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
        	e.printStackTrace();
		}     
        try {
            fOut.close();
        } catch (IOException e) {
			e.printStackTrace();
        }
        if(mBitmap!=null && mBitmap.isRecycled()){
        	mBitmap.recycle();
        }
        // Returns the absolute path of the written file, or null if the output stream could not be
        // opened.
        return f.getAbsolutePath();
   }
    
    /**
     * 当前设备是否为平板
     * @param context
     * @return
     */
    public static boolean isPad(Context context) {
    	// Masking screenLayout with SCREENLAYOUT_SIZE_MASK leaves only the size class, so both
    	// large and xlarge screens count as a pad.
    	return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
