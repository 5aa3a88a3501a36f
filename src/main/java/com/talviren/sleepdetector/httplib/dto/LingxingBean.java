package com.talviren.sleepdetector.httplib.dto;

/**
 * 灵性建议：一天中各时段的时间与说明，时间为 "H:mm-H:mm"
 */
public class LingxingBean {

	private HealthSuggestBean healthSuggest;

	public HealthSuggestBean getHealthSuggest() {
		return healthSuggest;
	}

	public static class HealthSuggestBean {
		private String rctime;
		private String rcdescr;
		private String wjtime;
		private String wjdescr;
		private String hdtime;
		private String hddescr;
		private String sqtime;
		private String sqdescr;
		private String wctime;
		private String wcdescr;
		private String smtime;
		private String smdescr;

		public String getRctime() {
			return rctime;
		}

		public String getRcdescr() {
			return rcdescr;
		}

		public String getWjtime() {
			return wjtime;
		}

		public String getWjdescr() {
			return wjdescr;
		}

		public String getHdtime() {
			return hdtime;
		}

		public String getHddescr() {
			return hddescr;
		}

		public String getSqtime() {
			return sqtime;
		}

		public String getSqdescr() {
			return sqdescr;
		}

		public String getWctime() {
			return wctime;
		}

		public String getWcdescr() {
			return wcdescr;
		}

		public String getSmtime() {
			return smtime;
		}

		public String getSmdescr() {
			return smdescr;
		}
	}
}
