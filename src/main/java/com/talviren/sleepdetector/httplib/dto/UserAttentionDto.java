package com.talviren.sleepdetector.httplib.dto;

import java.io.Serializable;

/**
 * 关注列表中的一个用户
 */
public class UserAttentionDto implements Serializable {

	//关注关系的 ID
	private int id;
	private int userId;
	private String headImg;
	private String nickName;
	private String nickName1;
	private String remarks;
	//"0" / "1" / "4"
	private String status;
	private String score;
	//yyyy-MM-dd
	private String date;

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public String getNickName1() {
		return nickName1;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getStatus() {
		return status;
	}

	public String getScore() {
		return score;
	}

	public String getDate() {
		return date;
	}
}
