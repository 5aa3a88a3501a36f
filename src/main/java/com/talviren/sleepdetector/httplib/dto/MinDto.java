package com.talviren.sleepdetector.httplib.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一分钟的睡眠数据，上传成功后删除
 */
@DatabaseTable(tableName = "min_data")
public class MinDto {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int gid;
	//yyyy-MM-dd HH:mm
	@DatabaseField(columnName = "rtc_time")
	private String rtc;
	@DatabaseField
	private int hearthRate;
	@DatabaseField
	private int breathRate;
	@DatabaseField
	private int status;
	@DatabaseField
	private int statusValue;
	@DatabaseField
	private int type4A;

	public MinDto() {
	}

	public void setRtc(String rtc) {
		this.rtc = rtc;
	}

	public int getHearthRate() {
		return hearthRate;
	}

	public void setHearthRate(int hearthRate) {
		this.hearthRate = hearthRate;
	}

	public int getBreathRate() {
		return breathRate;
	}

	public void setBreathRate(int breathRate) {
		this.breathRate = breathRate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusValue(int statusValue) {
		this.statusValue = statusValue;
	}

	public void setType4A(int type4A) {
		this.type4A = type4A;
	}
}
