/*
 * Response carrying one month's data record together with the shared result fields inherited from
 * BaseResponse.
 */
package com.talviren.sleepdetector.httplib.response;

import com.talviren.sleepdetector.httplib.dto.DataMonthDto;

public class DataMonthResponse extends BaseResponse {
	DataMonthDto dataMonthInfo;

	public DataMonthDto getDataMonthInfo() {
		return dataMonthInfo;
	}

	public void setDataMonthInfo(DataMonthDto dataMonthInfo) {
		this.dataMonthInfo = dataMonthInfo;
	}

}
