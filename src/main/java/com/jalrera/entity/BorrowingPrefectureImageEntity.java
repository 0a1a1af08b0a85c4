/*
 * One photo or material file of a loan application. It is serializable so that a list of them can
 * travel as an Intent extra to the image viewer.
 */
package com.jalrera.entity;

import java.io.Serializable;

/**
 * 借款申请的照片或材料
 */
public class BorrowingPrefectureImageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;//文件名

	private String path;//地址

	/**
	 * Includes the leading dot, e.g. ".jpg", which is the form the viewer's filter compares
	 * against.
	 */
	private String type;//文件类型（带点）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
