package com.talviren.sleepdetector.httplib.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 登录用户：服务器的 userInfo，同时存在本地表中。uId 是本地行号，id 是服务器的用户 ID。
 */
@DatabaseTable(tableName = "user")
public class UserDto implements Serializable {

	@DatabaseField(generatedId = true)
	private int uId;
	@DatabaseField
	private int id;
	@DatabaseField
	private String token;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String nickName;
	@DatabaseField
	private String headImg;
	@DatabaseField
	private String email;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String birthday;
	@DatabaseField
	private String deviceId;
	@DatabaseField
	private String thirdId;
	@DatabaseField
	private String thirdType;

	public int getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getThirdId() {
		return thirdId;
	}

	public String getThirdType() {
		return thirdType;
	}

	@Override
	public String toString() {
		return "UserDto [uId=" + uId + ", id=" + id + ", phone=" + phone + ", nickName=" + nickName
				+ ", deviceId=" + deviceId + ", thirdId=" + thirdId + ", thirdType=" + thirdType + "]";
	}
}
