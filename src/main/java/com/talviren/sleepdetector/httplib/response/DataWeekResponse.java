/*
 * Response carrying one week's data record together with the shared result fields inherited from
 * BaseResponse.
 */
package com.talviren.sleepdetector.httplib.response;

import com.talviren.sleepdetector.httplib.dto.DataWeekDto;

public class DataWeekResponse extends BaseResponse {
	DataWeekDto dataWeekInfo;

	public DataWeekDto getDataWeekInfo() {
		return dataWeekInfo;
	}

	public void setDataWeekInfo(DataWeekDto dataWeekInfo) {
		this.dataWeekInfo = dataWeekInfo;
	}

}
