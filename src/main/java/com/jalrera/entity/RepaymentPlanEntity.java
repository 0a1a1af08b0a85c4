/*
 * Holds one installment of a repayment plan: the due time as text and three amounts as boxed
 * Doubles.
 */
package com.jalrera.entity;

/**
 *各期款项列表
 */
public class RepaymentPlanEntity {
	
	private String termTime; //还款时间
	
	/**
	 * Boxed Doubles are null when no value was set; unboxing one into a primitive double then
	 * throws NullPointerException.
	 */
	private Double interest; //利息

	private Double amount; //到期本金

	private Double amount_interest; //利息合计

	public String getTermTime() {
		return termTime;
	}

	public void setTermTime(String termTime) {
		this.termTime = termTime;
	}

	public Double getInterest() {
		return interest;
	}

	public void setInterest(Double interest) {
		this.interest = interest;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getAmount_interest() {
		return amount_interest;
	}

	public void setAmount_interest(Double amount_interest) {
		this.amount_interest = amount_interest;
	}

	@Override
	public String toString() {
		return "RepaymentPlanEntity [termTime=" + termTime + ", interest=" + interest + ", amount=" + amount + ", amount_interest=" + amount_interest + "]";
	}

}
