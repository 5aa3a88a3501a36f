/*
 * Holds one question's text and up to four button labels for a result-submission request, each
 * starting as an empty string rather than null. Plain public fields with matching getters and
 * setters; nothing checks or links the values.
 */
package com.talviren.sleepdetector.module.sleepscale.questionlist;

/**
 * 结果提交请求问题item
 */
public class SubmitItem {
	public String question;
	public String btnStr1,btnStr2,btnStr3,btnStr4;
	
	/**
	 * Empty-string defaults let callers display or concatenate fields before any setter has run.
	 */
	public SubmitItem(){
		question="";
		btnStr1="";
		btnStr2="";
		btnStr3="";
		btnStr4="";
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getBtnStr1() {
		return btnStr1;
	}

	public void setBtnStr1(String btnStr1) {
		this.btnStr1 = btnStr1;
	}

	public String getBtnStr2() {
		return btnStr2;
	}

	public void setBtnStr2(String btnStr2) {
		this.btnStr2 = btnStr2;
	}

	public String getBtnStr3() {
		return btnStr3;
	}

	public void setBtnStr3(String btnStr3) {
		this.btnStr3 = btnStr3;
	}

	public String getBtnStr4() {
		return btnStr4;
	}

	public void setBtnStr4(String btnStr4) {
		this.btnStr4 = btnStr4;
	}

	
}
