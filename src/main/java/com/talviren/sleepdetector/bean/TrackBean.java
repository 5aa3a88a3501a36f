/*
 * Serializable record of one track: a long id, a URL string, and the name, total time and author
 * as strings, each with a getter and setter. TrackListAdapter reads the name, author and total
 * time to fill its rows, and shows the total time exactly as stored, so this field holds display
 * text, not a number.
 */
package com.talviren.sleepdetector.bean;

import java.io.Serializable;

public class TrackBean implements Serializable{

	private long dataid;
    private String trackurl;
    private String trackname;
    private String tracktotaltime;
    private String trackauther;

	public long getDataid() {
		return dataid;
	}

	public void setDataid(long dataid) {
		this.dataid = dataid;
	}

	public String getTrackurl() {
		return trackurl;
	}

	public void setTrackurl(String trackurl) {
		this.trackurl = trackurl;
	}

	public String getTrackname() {
		return trackname;
	}

	public void setTrackname(String trackname) {
		this.trackname = trackname;
	}

	public String getTracktotaltime() {
		return tracktotaltime;
	}

	public void setTracktotaltime(String tracktotaltime) {
		this.tracktotaltime = tracktotaltime;
	}

	public String getTrackauther() {
		return trackauther;
	}

	public void setTrackauther(String trackauther) {
		this.trackauther = trackauther;
	}

}
