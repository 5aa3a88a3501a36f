/*
 * Response wrapping one GlanUserQuestionnaireInfo object alongside the shared result fields from
 * BaseResponse.
 */
package com.talviren.sleepdetector.httplib.response;

import com.talviren.sleepdetector.httplib.dto.GlanUserQuestionnaireInfo;

public class SubmitResponse extends BaseResponse{
	
	/**
	 * Gson and other field-based mappers bind this to the key info, not to the accessor name.
	 */
	private GlanUserQuestionnaireInfo info;

	public GlanUserQuestionnaireInfo getGlanUserQuestionnaireInfo() {
		return info;
	}

	public void setGlanUserQuestionnaireInfo(
			GlanUserQuestionnaireInfo glanUserQuestionnaireInfo) {
		info = glanUserQuestionnaireInfo;
	}

	@Override
	public String toString() {
		return "SubmitResponse [GlanUserQuestionnaireInfo=" + info + "]";
	}
	
}
