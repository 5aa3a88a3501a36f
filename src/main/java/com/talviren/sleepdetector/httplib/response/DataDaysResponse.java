/*
 * Response carrying a list of day records; the field keeps the singular name dataDayInfo that
 * DataDayResponse also uses.
 */
package com.talviren.sleepdetector.httplib.response;

import com.talviren.sleepdetector.httplib.dto.DataDayDto;

import java.util.List;

public class DataDaysResponse extends BaseResponse {
    List<DataDayDto> dataDayInfo;

    public List<DataDayDto> getDataDayInfo() {
        return dataDayInfo;
    }

    public void setDataDayInfo(List<DataDayDto> dataDayInfo) {
        this.dataDayInfo = dataDayInfo;
    }

}
