/*
 * Holds a month's sleep summary: a map of scores, longest, shortest and average sleep lengths with
 * their dates, an average score and two text fields, all exposed through plain getters and
 * setters. No values are computed here; ints default to 0 and strings to null until set.
 */
package com.talviren.sleepdetector.httplib.dto;

import java.util.HashMap;

/*
 * 睡眠报告_月
 */
public class DataMonthDto {
	
	/**
	 * Starts as an empty map, so getScores never returns null unless setScores(null) is called;
	 * the getter returns the live map, so a caller's puts change this object.
	 */
	private HashMap<String, Integer> scores = new HashMap<String, Integer>(); //得分	
	
	public String getSleepSuggest() {
		return sleepSuggest;
	}
	public void setSleepSuggest(String sleepSuggest) {
		this.sleepSuggest = sleepSuggest;
	}
	public String getSleepLaw() {
		return sleepLaw;
	}
	public void setSleepLaw(String sleepLaw) {
		this.sleepLaw = sleepLaw;
	}
	public int getNigh() {
		return nigh;
	}
	public void setNigh(int nigh) {
		this.nigh = nigh;
	}
	public int getSleepLenMax() {
		return sleepLenMax;
	}
	public void setSleepLenMax(int sleepLenMax) {
		this.sleepLenMax = sleepLenMax;
	}
	public String getDateMax() {
		return dateMax;
	}
	public void setDateMax(String dateMax) {
		this.dateMax = dateMax;
	}
	public int getSleepLenMin() {
		return sleepLenMin;
	}
	public void setSleepLenMin(int sleepLenMin) {
		this.sleepLenMin = sleepLenMin;
	}
	public String getDateMin() {
		return dateMin;
	}
	public void setDateMin(String dateMin) {
		this.dateMin = dateMin;
	}
	public int getSleepLenAve() {
		return sleepLenAve;
	}
	public void setSleepLenAve(int sleepLenAve) {
		this.sleepLenAve = sleepLenAve;
	}
	public int getScoreAve() {
		return scoreAve;
	}
	public void setScoreAve(int scoreAve) {
		this.scoreAve = scoreAve;
	}
	public HashMap<String, Integer> getScores() {
		return scores;
	}
	public void setScores(HashMap<String, Integer> scores) {
		this.scores = scores;
	}
	private int nigh; //好眠夜
	private int sleepLenMax; //睡眠时间最长
	/**
	 * Stored as free text alongside sleepLenMax; nothing here ties the two values together.
	 */
	private String dateMax;   //Max日
	private int sleepLenMin; //睡眠时间最短的一天
	private String dateMin;   //Min日
	private int sleepLenAve; //平均睡眠时间

	private int scoreAve; //平均睡眠得分
	private String sleepSuggest; //睡眠建议，可以为空
	
	private String sleepLaw; //睡眠规律
}
