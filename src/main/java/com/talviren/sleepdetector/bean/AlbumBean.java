/*
 * Serializable pair of an int picture value and a title string, each with a getter and setter.
 */
package com.talviren.sleepdetector.bean;

import java.io.Serializable;

public class AlbumBean implements Serializable{
	private int pic_Url;
	private String title;
	public int getPic_Url() {
		return pic_Url;
	}
	public void setPic_Url(int pic_Url) {
		this.pic_Url = pic_Url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
