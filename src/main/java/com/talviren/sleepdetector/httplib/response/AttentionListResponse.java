/*
 * Response wrapper carrying a list of per-user attention entries alongside the shared result
 * fields from BaseResponse.
 */
package com.talviren.sleepdetector.httplib.response;

import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;

import java.util.List;

public class AttentionListResponse extends BaseResponse{

	private List<UserAttentionDto> attentionList;

	public List<UserAttentionDto> getAttentionList() {
		return attentionList;
	}

	public void setAttentionList(List<UserAttentionDto> attentionList) {
		this.attentionList = attentionList;
	}

	/**
	 * Also prints the inherited reCode and reMsg, unlike LingxingResponse and SubmitResponse.
	 */
	@Override
	public String toString() {
		return "AttentionListResponse [attentionList=" + attentionList
				+ ", reCode=" + reCode + ", reMsg=" + reMsg + "]";
	}
	
	
	
}
