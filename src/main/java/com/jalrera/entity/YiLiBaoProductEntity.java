/*
 * Holds one product record as fourteen String fields with a getter and setter for each, plus a
 * toString that prints every field in declaration order. Amounts, rates and counts are kept as
 * text, so nothing here parses, checks or converts them. Callers that need numbers must parse the
 * values themselves.
 */
package com.jalrera.entity;

/**
 * @Description TODO(伊利宝产品的对应实体类)
 * @FileName com.jalrera.entity.YiLiBaoProductEntity.java
 */
public class YiLiBaoProductEntity {
	
	/**
	 * Every field starts as null until its setter runs, and toString then prints the word "null"
	 * for it.
	 */
	private String caption;		//产品标题
	private String imagePath;	//图片Icon
	private String companyName;	//资产管理公司
	/**
	 * investMin and investMax are separate strings. Nothing here checks that the minimum stays at
	 * or below the maximum.
	 */
	private String investMin;		//起投金额
	private String apr;			//年化收益
	private String duration;		//封闭期
	private String termName;		//期限
	/**
	 * amountPercent is stored as given, not derived from amountInvest and amount. For example,
	 * amount "100" with amountInvest "50" will not yield "50" here unless a caller sets it.
	 */
	private String amountPercent;	//已完成比率
	private String amount;		//总计
	private String amountInvest;	//已投金额
	private String nstatus;		//产品状态
	private String borrowId;		//借款ID号
	private String investMax;		//最大投资金额
	private String investCount;	//投资次数
	
	@Override
	public String toString() {
		// Builds one line in the form "YiLiBaoProductEntity [caption=..., imagePath=..., ...]"
		// covering all fourteen fields. A field added later must be appended here by hand to
		// appear.
		return "YiLiBaoProductEntity [caption=" + caption + ", imagePath="
				+ imagePath + ", companyName=" + companyName + ", investMin="
				+ investMin + ", apr=" + apr + ", duration=" + duration
				+ ", termName=" + termName + ", amountPercent=" + amountPercent
				+ ", amount=" + amount + ", amountInvest=" + amountInvest
				+ ", nstatus=" + nstatus + ", borrowId=" + borrowId
				+ ", investMax=" + investMax + ", investCount=" + investCount
				+ "]";
	}
	
	/**
	 * Getters return the stored String reference and setters assign it directly, with no trimming
	 * or null checks.
	 */
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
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
	public String getApr() {
		return apr;
	}
	public void setApr(String apr) {
		this.apr = apr;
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
	public String getAmountPercent() {
		return amountPercent;
	}
	public void setAmountPercent(String amountPercent) {
		this.amountPercent = amountPercent;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getAmountInvest() {
		return amountInvest;
	}
	public void setAmountInvest(String amountInvest) {
		this.amountInvest = amountInvest;
	}
	public String getNstatus() {
		return nstatus;
	}
	public void setNstatus(String nstatus) {
		this.nstatus = nstatus;
	}

	public String getBorrowId() {
		return borrowId;
	}
	public void setBorrowId(String borrowId) {
		this.borrowId = borrowId;
	}

	public String getInvestMax() {
		return investMax;
	}
	public void setInvestMax(String investMax) {
		this.investMax = investMax;
	}
	public String getInvestCount() {
		return investCount;
	}
	public void setInvestCount(String investCount) {
		this.investCount = investCount;
	}

}
