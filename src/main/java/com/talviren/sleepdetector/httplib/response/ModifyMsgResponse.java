package com.talviren.sleepdetector.httplib.response;

import com.talviren.sleepdetector.httplib.dto.UserDto;

public class ModifyMsgResponse extends BaseResponse {

	private UserDto userInfo;

	public UserDto getUserInfo() {
		return userInfo;
	}
}
