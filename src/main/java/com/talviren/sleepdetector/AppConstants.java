/*
 * Holds the app's shared string keys and lookup tables in one place: broadcast action names,
 * intent extra keys, cache keys, analytics event ids, article page addresses per language, and two
 * parallel resource arrays. The values mix package-prefixed strings with short plain ones, so a
 * sender and a receiver must both use the same constant rather than a retyped literal. The nested
 * CacheKey keys are not stored as written, because BleApplication appends a user suffix to each
 * one before it reaches the cache.
 */
package com.talviren.sleepdetector;

public class AppConstants {

	public static final String ACTION_DETECT_SWITCH = "com.talviren.sleepdetector.ACTION_DETECT_SWITCH";
	public static final String EXTRAS_BATTERY_POWER = "com.talviren.sleepdetector.EXTRAS_BATTERY_POWER";
	public static final String PUSH_BATTERY = "action_push_battery";
	public static final String ACTION_OPEN_EQUIPMENT = "com.talviren.sleepdetector.ACTION_OPEN_EQUIPMENT";

	public static final String ACTION_REGISTER_TO_EQUIPMENT = "com.talviren.sleepdetector.ACTION_REGISTER_TO_EQUIPMENT";

	/**
	 * Unlike most ACTION_ values this one has no package prefix, and action strings match only by
	 * exact equality, so a listener must register this same short string.
	 */
	public static final String ACTION_CHECK_VERSION = "check_version";
	public static final String ACTION_REFRESH_DEVICE_ADDRESS = "com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS";


	public static final String CHECK_RTC = "check_rtc";
	public static final String START_PAGER = "start_pager";
	public static final String STARTPAGER_URL = "startpager_url";
	public static final String UPDATE_VIEW = "update_view_ai";
	
	public static final String ACTION_AI_SOFT = "com.talviren.sleepdetector.ACTION_AI_SOFT";//智能控制开关

	public static final String ACTION_CLEAN_DATA = "com.talviren.sleepdetector.ACTION_CLEAN_DATA";
	public static final String ACTION_OUTLOGIN = "com.talviren.sleepdetector.ACTION_OUTLOGIN";
	public static final String ABOUT_BIND = "about_bind";
	/**
	 * The value stops at the rid= query parameter, so callers append an id to build the full
	 * address.
	 */
	public static final String HTTP_LOCATION = "http://news.example/GLA1/article/gars?rid=";
	public static final String START_UPDATE = "start_update";
	public static final String BAND_IMAGE = "band_image";
	public static final String DEVICE_UPDATE = "device_update";//设备更新menu

	public static final String ACTION_REFRESH_AISOFT = "action_refresh_aisoft";

	public static final String TIME_VALUE = "time_value";
	public static final String EACH_VALUE = "each_value";
	public static final String DAY_VALUE = "day_value";

	public static final String START_SYNC = "com.talviren.sleepdetector.START_SYNC";

	
	/**
	 * Base address that stops at aid=, so an id is appended to it; the constants below are
	 * complete addresses with fixed ids.
	 */
	public static final String HTTP_DESC = "https://news.example/portal/bsharearticle/bsharearticle.html?aid=";
	/**
	 * GRANT_ constants open bsharearticle pages and DATA_ constants open appArticle pages. Each
	 * GRANT_YS and DATA_YS pair shares one aid, and each GRANT_XD pairs with a DATA_AG that has
	 * the same aid.
	 */
	public static final String ZH_GRANT_YS = "https://news.example/portal/bsharearticle/bsharearticle.html?aid=490";
	public static final String ZH_GRANT_XD = "https://news.example/portal/bsharearticle/bsharearticle.html?aid=646";

	public static final String ZH_DATA_YS = "https://news.example/portal/bsharearticle/appArticle.html?aid=490";
	public static final String ZH_DATA_AG = "https://news.example/portal/bsharearticle/appArticle.html?aid=646";
	/**
	 * Only the ZH, EN and CT groups define a DATA_DESC address, so code that picks one by language
	 * has no JP constant for this page.
	 */
	public static final String ZH_DATA_DESC = "https://news.example/portal/bsharearticle/appArticle.html?aid=408";

	public static final String JP_GRANT_YS = "https://news.example/portal/bsharearticle/bsharearticle.html?aid=494";
	public static final String JP_GRANT_XD = "https://news.example/portal/bsharearticle/bsharearticle.html?aid=649";

	public static final String JP_DATA_YS = "https://news.example/portal/bsharearticle/appArticle.html?aid=494";
	public static final String JP_DATA_AG = "https://news.example/portal/bsharearticle/appArticle.html?aid=649";

	public static final String EN_GRANT_YS = "https://news.example/portal/bsharearticle/bsharearticle.html?aid=493";
	public static final String EN_GRANT_XD = "https://news.example/portal/bsharearticle/bsharearticle.html?aid=647";

	public static final String EN_DATA_YS = "https://news.example/portal/bsharearticle/appArticle.html?aid=493";
	public static final String EN_DATA_AG = "https://news.example/portal/bsharearticle/appArticle.html?aid=647";
	public static final String EN_DATA_DESC = "https://news.example/portal/bsharearticle/appArticle.html?aid=407";

	public static final String CT_GRANT_YS = "https://news.example/portal/bsharearticle/bsharearticle.html?aid=524";
	public static final String CT_GRANT_XD = "https://news.example/portal/bsharearticle/bsharearticle.html?aid=648";

	public static final String CT_DATA_YS = "https://news.example/portal/bsharearticle/appArticle.html?aid=524";
	public static final String CT_DATA_AG = "https://news.example/portal/bsharearticle/appArticle.html?aid=648";
	public static final String CT_DATA_DESC = "https://news.example/portal/bsharearticle/appArticle.html?aid=446";

	/**
	 * titles and icons are parallel arrays of six entries each: titles[i] goes with icons[i], so
	 * adding, removing or reordering an entry in one must be matched in the other. Both are
	 * public, static and not final, so any class can replace or edit them.
	 */
	public static int[] titles = { R.string.life, R.string.sport, R.string.food, R.string.beauty, R.string.mentality, R.string.sleep};
	public static int[] icons = { R.drawable.daily_life, R.drawable.sport_icon, R.drawable.food_icon, R.drawable.beauty, R.drawable.mentality, R.drawable.sleep_icon};

	/**
	 * These keys are used through BleApplication.saveCache and getCache, which store each key as
	 * key + "_" + userId. With the default user id 0, KEY_WEEK_JSON is stored as its value
	 * followed by _0.
	 */
	public static class CacheKey {
		public static final String KEY_HOME_SCORE = "com.talviren.sleepdetector.KEY_HOME_SCORE";
		public static final String KEY_WEEK_JSON = "com.talviren.sleepdetector.KEY_WEEK_JSON";
		public static final String KEY_MONTH_JSON = "com.talviren.sleepdetector.KEY_MONTH_JSON";
		public static final String KEY_DAY_JSON = "com.talviren.sleepdetector.KEY_DAY_JSON";
		public static final String KEY_FAMILY_JSON = "com.talviren.sleepdetector.KEY_FAMILY_JSON";
		public static final String KEY_SLEEPSCALE_JSON = "com.talviren.sleepdetector.KEY_SLEEPSCALE_JSON";
		/**
		 * The two date keys are saved and read together with KEY_WEEK_JSON and KEY_MONTH_JSON by
		 * saveWeekData, getWeekData, saveMonthData and getMonthData.
		 */
		public static final String KEY_WEEK_DATE = "com.talviren.sleepdetector.KEY_WEEK_DATE";
		public static final String KEY_MONTH_DATE = "com.talviren.sleepdetector.KEY_MONTH_DATE";
	}

	public static final String EXTRAS_USER_DATA_DAY = "com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY";
	public static final String EXTRAS_USER_ATTENTION_DTO = "com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO";

	public static final String EXTRAS_QRCODE_STRING = "com.talviren.sleepdetector.EXTRAS_QRCODE_STRING";
	
	public static final String EXTRAS_TIME = "com.talviren.sleepdetector.EXTRAS_TIME";

	public static final String EXTRAS_DATA_DAY_DTO = "com.talviren.sleepdetector.EXTRAS_DATA_DAY_DTO";
	public static final String EXTRAS_DATA_DAY_SCORE = "com.talviren.sleepdetector.EXTRAS_DATA_DAY_SCORE";

	public static final String EXTRAS_IS_FROW_REGISTER = "com.talviren.sleepdetector.EXTRAS_IS_FROW_REGISTER";
	
	public static final String EXTRAS_USER_ID = "com.talviren.sleepdetector.EXTRAS_USER_ID";
	public static final String EXTRAS_USER_DTO = "com.talviren.sleepdetector.EXTRAS_USER_DTO";

	/**
	 * The value is the constant's own name with no package prefix, unlike most extra keys here.
	 */
	public final static String FLAG_FIRSTUSE = "FLAG_FIRSTUSE";

	public static final String EXTRAS_HELP = "extras_help";
	public static final String EXTRAS_PRODUCT = "extras_product";

	//蓝牙相关
	public static final String DEVICENAME_ELROREL = "HMSoft";

	//友盟统计
	public static final String UMENG_HOME_NAVIGATION = "home_navigation";//主页 - 导航数
	/**
	 * Short plain event ids, each with a note on the screen and action it counts. Code that
	 * reports an event must use these exact strings.
	 */
	public static final String UMENG_HOME_HOME_SHARE = "home_share";//主页 - 数据分析
	public static final String UMENG_HOME_REMAIN = "home_remain";//主页 - 一键留念
	public static final String UMENG_STATISTICS_NAVIGATION = "statistics_navigation";//统计 - 导航数
	public static final String UMENG_WEEK_SHARE = "statistics_week_share";//统计 - 周数据分析
	public static final String UMENG_WEEK_REMAIN = "statistics_week_remain";//统计 - 周一键留念
	public static final String UMENG_MONTH_SHARE = "statistics_month_share";//统计 - 月数据分析
	public static final String UMENG_MONTH_REMAIN = "statistics_month_remain";//统计 - 月一键留念
	public static final String UMENG_FRIEND_NAVIGATION = "friends_navigation";//朋友 - 导航数
	public static final String UMENG_ADD_FOUCS = "friends_add_attention";//朋友 - 添加关注
	public static final String UMENG_FRIEND_SCAN = "friends_scan";//朋友 - 扫一扫
	public static final String UMENG_ME_NAVIGATION = "me_navigation";//我的 - 导航数
	public static final String UMENG_BIND = "me_bind_equipment";//我的 - 绑定设备
}
