/*
 * Builds a list of provinces from SAX start-element events: each province element starts a new
 * province, each city joins the province opened last and each district's name attribute joins the
 * city opened last, so nesting comes from document order alone and a city needs an earlier
 * province. Read the result with getDataList once parsing ends.
 */
package com.jalrera.model;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.jalrera.entity.CityModel;
import com.jalrera.entity.ProvinceModel;

/**
 * 解析省市区XML：province > city > district，名称在name属性
 */
public class XmlParserHandler extends DefaultHandler {

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel province;
	private CityModel city;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String name = attributes.getValue("name");
		if ("province".equals(qName)) {
			province = new ProvinceModel();
			province.setName(name);
			provinceList.add(province);
		} else if ("city".equals(qName)) {
			city = new CityModel();
			city.setName(name);
			province.getCityList().add(city);
		} else if ("district".equals(qName)) {
			city.getDistrictList().add(name);
		}
	}
}
