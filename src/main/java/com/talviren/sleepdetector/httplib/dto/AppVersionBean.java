package com.talviren.sleepdetector.httplib.dto;

/**
 * App 版本检查的回答：reMsg 为空表示有新版本
 */
public class AppVersionBean {

	private String reMsg;
	private String version;
	private String downloadUrl;

	public String getReMsg() {
		return reMsg;
	}

	public String getVersion() {
		return version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
