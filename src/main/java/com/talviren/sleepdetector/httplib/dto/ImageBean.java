package com.talviren.sleepdetector.httplib.dto;

import java.util.List;

/**
 * 文章轮播图 (gars 接口)
 */
public class ImageBean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}

		public static class ListBean {

			private ArticleBean article;

			public ArticleBean getArticle() {
				return article;
			}

			public static class ArticleBean {
				private int aid;
				//图片地址
				private String appath;
				private String atitle;

				public int getAid() {
					return aid;
				}

				public String getAppath() {
					return appath;
				}

				public String getAtitle() {
					return atitle;
				}
			}
		}
	}
}
