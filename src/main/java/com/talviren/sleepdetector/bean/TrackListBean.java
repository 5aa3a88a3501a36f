/*
 * Serializable group of tracks holding a title, time text, info text, an int picture value and a
 * list of TrackBean. It can be built empty and filled through setters, or built from the title,
 * time, info and list at once.
 */
package com.talviren.sleepdetector.bean;

import java.io.Serializable;
import java.util.List;

public class TrackListBean implements Serializable{

	private int thisPicUrl;

	private String tracktitle;
	private String tracktime;
	private String trackinfo;
	private List<TrackBean> tracklist;

	public TrackListBean() {
		
	}


	/**
	 * Leaves thisPicUrl at 0 until setThisPicUrl is called, and stores the caller's list reference
	 * itself, so later changes to that list show through getTracklist.
	 */
	public TrackListBean(String tracktitle, String tracktime, String trackinfo,
			List<TrackBean> tracklist) {
		this.tracktitle = tracktitle;
		this.tracktime = tracktime;
		this.trackinfo = trackinfo;
		this.tracklist = tracklist;
	}

   public int getThisPicUrl() {
		return thisPicUrl;
	}


	public void setThisPicUrl(int thisPicUrl) {
		this.thisPicUrl = thisPicUrl;
	}


	public String getTracktitle() {
		return tracktitle;
	}

	public void setTracktitle(String tracktitle) {
		this.tracktitle = tracktitle;
	}

	public String getTracktime() {
		return tracktime;
	}

	public void setTracktime(String tracktime) {
		this.tracktime = tracktime;
	}

	public String getTrackinfo() {
		return trackinfo;
	}

	public void setTrackinfo(String trackinfo) {
		this.trackinfo = trackinfo;
	}

	public List<TrackBean> getTracklist() {
		return tracklist;
	}

	public void setTracklist(List<TrackBean> tracklist) {
		this.tracklist = tracklist;
	}

}
