/*
 * Holds the five text values of one record row and prefixes four of them with a fixed Chinese
 * label when they are read back. Each of those four getters returns the label plus the stored
 * value, so a balance of "100.00" reads as "账户余额:100.00", and a null value reads as the label
 * followed by "null". The status getter returns its value unchanged.
 */
package com.jalrera.adapter;

public class RREListViewChildEntity {
	//到账金额
	private String daozhangjine;
	//账户余额
	private String zhanghuyue;
	//充值渠道
	private String chongzhiqudao;
	//提现时间
	private String tixianshijian;
	//充值状态
	private String chongzhizhaungtai;  
	
	public RREListViewChildEntity() {}

	public RREListViewChildEntity(String daozhangjine, String zhanghuyue, String chongzhiqudao, String tixianshijian,
			String chongzhizhaungtai) {
		super();
		this.daozhangjine = daozhangjine;
		this.zhanghuyue = zhanghuyue;
		this.chongzhiqudao = chongzhiqudao;
		this.tixianshijian = tixianshijian;
		this.chongzhizhaungtai = chongzhizhaungtai;
	}

	public String getDaozhangjine() {
		return "到账金额:"+daozhangjine;
	}

	/**
	 * Setters store the raw value, so feeding a getter's result back into its setter would double
	 * the label.
	 */
	public void setDaozhangjine(String daozhangjine) {
		this.daozhangjine = daozhangjine;
	}

	public String getZhanghuyue() {
		return "账户余额:"+zhanghuyue;
	}

	public void setZhanghuyue(String zhanghuyue) {
		this.zhanghuyue = zhanghuyue;
	}

	public String getChongzhiqudao() {
		return "充值渠道:"+chongzhiqudao;
	}

	public void setChongzhiqudao(String chongzhiqudao) {
		this.chongzhiqudao = chongzhiqudao;
	}

	public String getTixianshijian() {
		return  "提现时间:"+tixianshijian;
	}

	public void setTixianshijian(String tixianshijian) {
		this.tixianshijian = tixianshijian;
	}

	public String getChongzhizhaungtai() {
		return chongzhizhaungtai;
	}

	public void setChongzhizhaungtai(String chongzhizhaungtai) {
		this.chongzhizhaungtai = chongzhizhaungtai;
	}
	
}
