/*
 * A bidding user's name and account balance, both kept as strings; the balance is not a number.
 */
package com.jalrera.entity;

/**
 * 投标用户
 */
public class UserEntity {

	private String userName;//用户名

	private String balance;//账户余额

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
