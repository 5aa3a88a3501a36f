package com.talviren.sleepdetector.httplib.dto;

import java.util.List;

/**
 * 帮助 / 产品流程菜单
 */
public class MenuBean {

	private List<MenusEntity> menus;

	public List<MenusEntity> getMenus() {
		return menus;
	}

	public static class MenusEntity {
		private String name;
		private String url;

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}
	}
}
