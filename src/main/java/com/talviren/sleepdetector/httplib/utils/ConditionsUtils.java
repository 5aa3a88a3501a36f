/*
 * Holds process-wide request settings that init sets once, and supplies locale helpers for the
 * HTTP layer. init must run before any method that reads the stored Application, or those calls
 * hit a null context. addDefaultConditions stamps an AjaxParams with language, version code and
 * platform.
 */
package com.talviren.sleepdetector.httplib.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

import net.tsz.afinal.http.AjaxParams;

public class ConditionsUtils {
	
	public static String appVersion;
	public static String language;
	public static final String PLATFORM = "android";
	public static final String LANGUAGE = "zh";
	public static final String JA = "ja";
	static Application context;
	
	public static void init(Application context,String app_version,String lang){
		ConditionsUtils.context=context;
		appVersion = app_version;
		language = lang;
	}

	public static Application getContext() {
		return context;
	}

	/**
	 * Gives the country of the current configuration locale, not its language: en_US gives US, and
	 * a locale with no country gives an empty string.
	 */
	public static String getLanguages(){
		Locale locale=context.getResources().getConfiguration().locale;
		return locale.getCountry();
	}
	public static String getLanguages(Context cx){
		Locale locale=cx.getResources().getConfiguration().locale;
		return locale.getCountry();
	}


	/**
	 * 国家定义：0 中国大陆，1 中国台湾 香港，2 日本，3 国外，其他
	 * */
	public static int getLanguagesInt(){
		// Compares country codes only, so a zh_SG locale counts as 3 here even though its language
		// is Chinese.
		Locale locale=context.getResources().getConfiguration().locale;
		if(locale.getCountry().equals("CN")){
			return 0;
		}else if(locale.getCountry().equals("TW")||locale.getCountry().equals("HK")){
			return 1;
		}else if(locale.getCountry().equals("JP")){
			return 2;
		}else{
			return 3;
		}
	}

	/**
	 * Matches Locale.getDefault().toString() literally, script tags included: zh_CN_#Hans gives 0,
	 * zh_CN_#Hant gives 1, ja_JP starts with ja and gives 2, and zh_SG or plain zh fall through to
	 * 3.
	 */
	public static int getSysLanguage() {
		int state = 0;
		String language = Locale.getDefault().toString();
		if (("zh_CN").equals(language) || ("zh_CN_#Hans").equals(language)) {
			state = 0;
		} else if (("zh_TW").equals(language) || ("zh_HK").equals(language)
				|| ("zh_CN_#Hant").equals(language) || ("zh_TW_#Hant").equals(language)
				|| ("zh_HK_#Hant").equals(language)) {
			state = 1;
		} else if (("JP").equals(language) || language.startsWith("ja")) {
			state = 2;
		} else {
			state = 3;
		}
		return state;
	}

	public static void addDefaultConditions(AjaxParams params) {
		if (params == null) {
			params = new AjaxParams();
		}
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// Anything other than zh or ja is sent as en, so fr becomes en; the value comes from
			// the context locale, not from the lang passed to init.
			String language=context.getResources().getConfiguration().locale.getLanguage();
			params.put("language",language.equals("zh")?"zh":(language.equals("ja")?"ja":"en"));
			params.put("version", info.versionCode + "");
			params.put("platform", PLATFORM);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
