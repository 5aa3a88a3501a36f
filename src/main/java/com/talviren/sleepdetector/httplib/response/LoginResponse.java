package com.talviren.sleepdetector.httplib.response;

import com.talviren.sleepdetector.httplib.dto.UserDto;

public class LoginResponse extends BaseResponse {

	private UserDto userInfo;
	private String token;

	public UserDto getUserInfo() {
		return userInfo;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "LoginResponse [userInfo=" + userInfo + ", token=" + token
				+ ", reCode=" + reCode + ", reMsg=" + reMsg + "]";
	}
}
