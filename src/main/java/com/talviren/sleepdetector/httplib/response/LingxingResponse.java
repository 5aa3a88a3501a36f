/*
 * Response wrapping one LingxingBean payload on top of the shared result fields from BaseResponse.
 */
package com.talviren.sleepdetector.httplib.response;

import com.talviren.sleepdetector.httplib.dto.LingxingBean;

public class LingxingResponse extends BaseResponse{

	private LingxingBean LingxingInfo;

	public LingxingBean getLingxingInfo() {
		return LingxingInfo;
	}

	public void setLingxingInfo(LingxingBean lingxingInfo) {
		LingxingInfo = lingxingInfo;
	}

	/**
	 * Prints only the payload and leaves out the inherited result fields.
	 */
	@Override
	public String toString() {
		return "LingxingResponse [LingxingInfo=" + LingxingInfo + "]";
	}
	
	
}
