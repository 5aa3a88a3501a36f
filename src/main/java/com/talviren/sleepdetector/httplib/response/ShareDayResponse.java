/*
 * Response carrying a single integer score with the shared base result fields.
 */
package com.talviren.sleepdetector.httplib.response;

public class ShareDayResponse extends BaseResponse{
	int score;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
	
	
}
