/*
 * Plain data holder for one borrowing-zone application: a contact, a zone, two lists of image
 * entries, and the application and audit fields, all read and written through getters and setters.
 * Every scalar value is a String, including the audit flag and both times, so callers must parse
 * them before comparing or computing.
 */
package com.jalrera.entity;

import java.util.List;

/**
 * 安心借专区GSON
 */
public class BorrowingPrefectureEntity {
	
	private String name;//联系人
	
	private String zone;//专区
	
	/**
	 * pictureList and certificateList share one element type; only the field tells photos from
	 * materials.
	 */
	private List<BorrowingPrefectureImageEntity> pictureList;//照片列表
	
	private List<BorrowingPrefectureImageEntity> certificateList;//材料列表
	
	private String createTime;//申请时间
	
	private String isaudit;//是否审核 
	
	private String auditTime;//审核时间
	
	private String comment;//备注
	
	

	@Override
	public String toString() {
		// Lists print through List.toString, which calls each element's toString; null fields
		// print as "null".
		return "BorrowingPrefectureEntity [name=" + name + ", zone=" + zone + ", pictureList=" + pictureList + ", certificateList=" + certificateList + ", createTime=" + createTime + ", isaudit=" + isaudit + ", auditTime=" + auditTime + ", comment=" + comment + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public List<BorrowingPrefectureImageEntity> getPictureList() {
		return pictureList;
	}

	public void setPictureList(List<BorrowingPrefectureImageEntity> pictureList) {
		this.pictureList = pictureList;
	}

	public List<BorrowingPrefectureImageEntity> getCertificateList() {
		return certificateList;
	}

	public void setCertificateList(List<BorrowingPrefectureImageEntity> certificateList) {
		this.certificateList = certificateList;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getIsaudit() {
		return isaudit;
	}

	public void setIsaudit(String isaudit) {
		this.isaudit = isaudit;
	}

	public String getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
