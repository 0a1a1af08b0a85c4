/*
 * Icon resource and label for one grid cell, both read-only here.
 */
package com.jalrera.adapter;

/**
 * 个人中心GridView的一项
 */
public class GridViewEntity {

	private int img;//图标资源

	private String text;//文字

	public int getImg() {
		return img;
	}

	public String getText() {
		return text;
	}
}
