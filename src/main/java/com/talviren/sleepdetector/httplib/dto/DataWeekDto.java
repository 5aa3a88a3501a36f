/*
 * Holds a week's sleep summary with two maps, longest, shortest and average sleep lengths with
 * their dates, an average score and two text fields, all behind plain getters and setters. Nothing
 * is derived or validated; unset ints read 0 and unset strings null.
 */
package com.talviren.sleepdetector.httplib.dto;

import java.util.HashMap;

/**
 * 睡眠报告_周
 */
public class DataWeekDto {
	
   /**
    * Both maps start empty, so their getters return non-null until a setter replaces them; the
    * getters hand out the live map, so a caller's edits change this object.
    */
   private HashMap<String, Integer> scores = new HashMap<String, Integer>(); 	
   private HashMap<String, Integer> sleepLen = new HashMap<String, Integer>(); 	
 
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
	public int getSleepLenMax() {
		return sleepLenMax;
	}
	public int getNigh() {
		return nigh;
	}
	public void setNigh(int nigh) {
		this.nigh = nigh;
	}
	public void setSleepLenMax(int sleepLenMax) {
		this.sleepLenMax = sleepLenMax;
	}
	
	public int getSleepLenMin() {
		return sleepLenMin;
	}
	public void setSleepLenMin(int sleepLenMin) {
		this.sleepLenMin = sleepLenMin;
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
	/**
	 * Replaces the map reference outright; passing null here makes getScores return null.
	 */
	public void setScores(HashMap<String, Integer> scores) {
		this.scores = scores;
	}
	public HashMap<String, Integer> getSleepLen() {
		return sleepLen;
	}
	public void setSleepLen(HashMap<String, Integer> sleepLen) {
		this.sleepLen = sleepLen;
	}

	private int nigh; //好眠夜
	private int sleepLenMax; //睡眠时间最长
	/**
	 * dateMax and dateMin are free strings with no link enforced to sleepLenMax and sleepLenMin.
	 */
	private String dateMax;
	public String getDateMax() {
		return dateMax;
	}
	public void setDateMax(String dateMax) {
		this.dateMax = dateMax;
	}
	public String getDateMin() {
		return dateMin;
	}
	public void setDateMin(String dateMin) {
		this.dateMin = dateMin;
	}
	private String dateMin;
	private int sleepLenMin; //睡眠时间最短的一天
	private int sleepLenAve; //平均睡眠时间
	private int scoreAve; //平均睡眠得分
	
	private String sleepSuggest; //睡眠建议，可以为空
	private String sleepLaw; //睡眠规律
	
}
