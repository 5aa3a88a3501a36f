package com.talviren.sleepdetector.httplib.dto;

/**
 * 睡眠量表报告
 */
public class GlanUserQuestionnaireInfo {

	private String reportNo;
	//"0" = 女
	private String gender;
	private String nickName;
	private String age;
	private String bmi;
	private String bmiText;
	private String sleepChaos;
	private String sleepContinuity;
	private String sleepDownTime;
	private String sleepEfficiency;
	private String sleepQuality;
	private String conclusion;
	//以 '*' 分隔
	private String solution;
	private int fitness;
	//24 个答案，逗号分隔
	private String answers;

	public String getReportNo() {
		return reportNo;
	}

	public String getGender() {
		return gender;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAge() {
		return age;
	}

	public String getBmi() {
		return bmi;
	}

	public String getBmiText() {
		return bmiText;
	}

	public String getSleepChaos() {
		return sleepChaos;
	}

	public String getSleepContinuity() {
		return sleepContinuity;
	}

	public String getSleepDownTime() {
		return sleepDownTime;
	}

	public String getSleepEfficiency() {
		return sleepEfficiency;
	}

	public String getSleepQuality() {
		return sleepQuality;
	}

	public String getConclusion() {
		return conclusion;
	}

	public String getSolution() {
		return solution;
	}

	public int getFitness() {
		return fitness;
	}

	public String getAnswers() {
		return answers;
	}
}
