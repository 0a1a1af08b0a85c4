/*
 * Plain data holder for the detail view of one loan project, with eighteen fields exposed through
 * matching getters and setters and a toString that prints them all. Amounts, term, rate,
 * percentage and dates are all Strings, so any arithmetic or comparison, such as amount against
 * amountInvest, needs parsing first, and a value that was never set stays null rather than zero.
 * The two list fields share one image element type, and only the field tells pictures from
 * certificates.
 */
package com.jalrera.entity;

import java.util.List;

public class ProjectDetailsEntity {
	
	private String caption;//标题
	
	private String docNum;//标号
	
	private List<ProjectDetailsImageListEntity> imageList;//图片
	
	private List<ProjectDetailsImageListEntity> certList;//证书
	
	private String amount;//借款金额
	
	/**
	 * duration holds only the number; the unit is in termName, so both are needed to show a term.
	 */
	private String duration;//借款期限
	
	private String termName;//期限单位
	
	private String companyName;//所属公司
	
	/**
	 * investMin is text as well; checking a bid against it means parsing both values.
	 */
	private String investMin;//起投金额
	
	private String payName;//还款方式
	
	private String openDate;//开标日期
	
	private String apr;//借款利率
	
	private String amountInvest;//已投金额
	
	private String expirationDate;//审核时间
	
	private String guarantyValue;//担保公司 
	
	private String gcompanyName;//反担保公司名称
	
	private String purpose;//借款用途
	
	private String amountPercent;//投资占比

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDocNum() {
		return docNum;
	}

	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}

	/**
	 * The getters return the stored list itself, so changes a caller makes to it show up in this
	 * object.
	 */
	public List<ProjectDetailsImageListEntity> getImageList() {
		return imageList;
	}

	public void setImageList(List<ProjectDetailsImageListEntity> imageList) {
		this.imageList = imageList;
	}

	public List<ProjectDetailsImageListEntity> getCertList() {
		return certList;
	}

	public void setCertList(List<ProjectDetailsImageListEntity> certList) {
		this.certList = certList;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getInvestMin() {
		return investMin;
	}

	public void setInvestMin(String investMin) {
		this.investMin = investMin;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getOpenDate() {
		return openDate;
	}

	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}

	public String getApr() {
		return apr;
	}

	public void setApr(String apr) {
		this.apr = apr;
	}

	public String getAmountInvest() {
		return amountInvest;
	}

	public void setAmountInvest(String amountInvest) {
		this.amountInvest = amountInvest;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getGuarantyValue() {
		return guarantyValue;
	}

	public void setGuarantyValue(String guarantyValue) {
		this.guarantyValue = guarantyValue;
	}

	public String getGcompanyName() {
		return gcompanyName;
	}

	public void setGcompanyName(String gcompanyName) {
		this.gcompanyName = gcompanyName;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getAmountPercent() {
		return amountPercent;
	}

	public void setAmountPercent(String amountPercent) {
		this.amountPercent = amountPercent;
	}

	@Override
	public String toString() {
		// Each list prints element by element through its elements' own toString; null fields
		// print as "null".
		return "ProjectDetailsEntity [caption=" + caption + ", docNum=" + docNum + ", imageList=" + imageList + ", certList=" + certList + ", amount=" + amount + ", duration=" + duration + ", termName=" + termName + ", companyName=" + companyName + ", investMin=" + investMin + ", payName=" + payName + ", openDate=" + openDate + ", apr=" + apr + ", amountInvest=" + amountInvest + ", expirationDate=" + expirationDate + ", guarantyValue=" + guarantyValue + ", gcompanyName=" + gcompanyName + ", purpose=" + purpose + ", amountPercent=" + amountPercent + "]";
	}
	
}
