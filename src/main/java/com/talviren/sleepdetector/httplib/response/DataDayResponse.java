/*
 * Response carrying a single day's data record on top of the shared result fields from
 * BaseResponse.
 */
package com.talviren.sleepdetector.httplib.response;

import com.talviren.sleepdetector.httplib.dto.DataDayDto;

public class DataDayResponse extends BaseResponse {
	DataDayDto dataDayInfo;

	public DataDayDto getDataDayInfo() {
		return dataDayInfo;
	}

	public void setDataDayInfo(DataDayDto dataDayInfo) {
		this.dataDayInfo = dataDayInfo;
	}

}
