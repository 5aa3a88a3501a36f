/*
 * Response holding a single date string, lastDate, plus the shared base result fields.
 */
package com.talviren.sleepdetector.httplib.response;

public class DateDataResponse extends BaseResponse {
	String lastDate;

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
}
