/*
 * Plain holder for one partner entry: an article ID, a name, a short introduction and an image
 * path, all kept as strings with getters and setters.
 */
package com.jalrera.entity;

/**
 * 合作伙伴
 */
public class CooPartnersEntity {

	private String articleID;//文章ID

	private String title;//名称

	private String summary;//简介

	private String imagePath;//图片

	public String getArticleID() {
		return articleID;
	}

	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
