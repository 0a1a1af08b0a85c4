/*
 * Plain data holder for one bid's details: caption, total and invested amounts, per-investment
 * bounds, rate, term with its unit, and repayment type. All fields are Strings with getters,
 * setters and a toString that lists every field.
 */
package com.jalrera.entity;

public class TouBiaoDetailsEntity {
	
	private String caption;//借款标题
	
	private String amount;//借款金额
	
	private String amountInvest;//已投标金额
	
	/**
	 * investMax and investMin are text, so comparing a bid against them needs both parsed first,
	 * and this class keeps no relation between them.
	 */
	private String investMax;//最大投资金额
	
	private String investMin;//最小投资金额 
	
	private String apr;//利率
	
	/**
	 * duration carries no unit of its own; pair it with termName when displaying it.
	 */
	private String duration;//期限
	
	private String payName;//还款类型
	
	private String termName;//期限单位

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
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

	public String getInvestMax() {
		return investMax;
	}

	public void setInvestMax(String investMax) {
		this.investMax = investMax;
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

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	@Override
	public String toString() {
		return "TouBiaoDetailsEntity [caption=" + caption + ", amount=" + amount + ", amountInvest=" + amountInvest + ", investMax=" + investMax + ", investMin=" + investMin + ", apr=" + apr + ", duration=" + duration + ", payName=" + payName + ", termName=" + termName + "]";
	}
	
	
}
