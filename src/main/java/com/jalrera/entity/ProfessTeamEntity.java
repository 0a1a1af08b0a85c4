/*
 * Plain holder for one expert team member, with a name, a profile kept as markup and a photo path,
 * each a string.
 */
package com.jalrera.entity;

/**
 * 专家团队成员
 */
public class ProfessTeamEntity {

	private String title;//姓名

	private String summary;//简介（HTML）

	private String imagePath;//照片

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
