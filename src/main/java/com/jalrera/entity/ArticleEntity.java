/*
 * Plain holder for one news article, filled field by field from the article-list response and
 * handed to the news list adapter. Every field, including createTime, is kept as the string
 * received.
 */
package com.jalrera.entity;

/**
 * 新闻文章
 */
public class ArticleEntity {

	private String articleId;//文章ID

	private String title;//标题

	private String summary;//摘要

	private String imagePath;//图片

	private String createTime;//发布时间

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
