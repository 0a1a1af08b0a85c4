/*
 * A province with its cities; together with CityModel it forms a province, city, district tree.
 * The city list starts empty and is filled through the getter.
 */
package com.jalrera.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 省
 */
public class ProvinceModel {

	private String name;//名称

	private List<CityModel> cityList = new ArrayList<CityModel>();//市列表

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}
}
