package com.talviren.sleepdetector.module.sleepscale.ui;

/**
 * One entry of the PickerScrollView: the text shown and its id.
 */
public class Pickers {

	private String showConetnt;
	private String showId;

	public Pickers(String showConetnt, String showId) {
		this.showConetnt = showConetnt;
		this.showId = showId;
	}

	public String getShowConetnt() {
		return showConetnt;
	}
}
