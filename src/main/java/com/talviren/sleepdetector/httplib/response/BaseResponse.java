package com.talviren.sleepdetector.httplib.response;

import java.util.List;

/**
 * The envelope of every answer: reCode "0" means OK, reMsg carries the server's message. The
 * other fields are filled by the calls that answer them.
 */
public class BaseResponse {

	protected String reCode;
	protected String reMsg;
	//checkUser: true = 手机号未注册
	private boolean check;
	private List<StartPageBean> startPage;
	private String alphaClosed;
	private String deviceId;
	private String brandName;
	private String url;

	public String getReCode() {
		return reCode;
	}

	public String getReMsg() {
		return reMsg;
	}

	public boolean isCheck() {
		return check;
	}

	public List<StartPageBean> getStartPage() {
		return startPage;
	}

	public String getAlphaClosed() {
		return alphaClosed;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "BaseResponse [reCode=" + reCode + ", reMsg=" + reMsg + "]";
	}

	/**
	 * 启动页广告
	 */
	public static class StartPageBean {
		//"1" = 关闭
		private String status;
		private String startTime;
		private String endTime;
		//"0" 每次, "1" 每天 schemeValue 次, "2" 共 schemeValue 次
		private String scheme;
		private int schemeValue;
		private String url;
		private String jumpUrl;

		public String getStatus() {
			return status;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getScheme() {
			return scheme;
		}

		public int getSchemeValue() {
			return schemeValue;
		}

		public String getUrl() {
			return url;
		}

		public String getJumpUrl() {
			return jumpUrl;
		}
	}
}
