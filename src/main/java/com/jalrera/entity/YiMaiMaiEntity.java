/*
 * One exhibit with an ID, a name, a large image and a thumbnail. It is serializable so a list can
 * travel as the yimaimai_data extra, where getImage supplies each viewer page.
 */
package com.jalrera.entity;

import java.io.Serializable;

/**
 * 易买卖展品
 */
public class YiMaiMaiEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has only a setter here.
	 */
	private int id;//ID

	private String name;//名称

	private String image;//大图

	private String thumbs;//缩略图

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumbs() {
		return thumbs;
	}

	public void setThumbs(String thumbs) {
		this.thumbs = thumbs;
	}
}
