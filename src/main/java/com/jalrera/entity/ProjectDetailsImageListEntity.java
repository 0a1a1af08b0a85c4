/*
 * One project image or certificate, holding a caption, a thumbnail address and a full-size
 * address.
 */
package com.jalrera.entity;

/**
 * 项目图片或证书
 */
public class ProjectDetailsImageListEntity {

	private String caption;//标题

	private String thumb;//缩略图

	private String url;//原图

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
