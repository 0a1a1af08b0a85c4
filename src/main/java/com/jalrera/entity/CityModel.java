/*
 * A city and its district names; the list starts empty and callers fill it through the getter.
 */
package com.jalrera.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 市
 */
public class CityModel {

	private String name;//名称

	private List<String> districtList = new ArrayList<String>();//区县名称列表

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getDistrictList() {
		return districtList;
	}
}
