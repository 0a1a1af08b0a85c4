/*
 * Holds the server base addresses and the full address of each server endpoint the app calls, all
 * as public static final strings. Every endpoint constant is SERVER_TEST followed by a path, so
 * the whole set moves together when that prefix changes. Nearly all paths sit under /mobile and
 * end in .action; the image upload path ends in a servlet name instead, and the graphic code path
 * sits directly under the base. The class has no methods and no state beyond these constants.
 */
package com.jalrera.entity;

/**
 * Each constant is built only from string literals and other constants, so it is a compile-time
 * constant. Java copies its value into every class that reads it, so those classes must be
 * recompiled for a changed address to take effect. Constant names do not always match their paths;
 * for example, url_getinvestList points at investList.action.
 */
public class ServiceURL {
	
	//正式环境
	public static final String SERVER_FORMAL ="https://203.0.113.17";
	
	//测试环境
	public static final String SERVER_TEST ="https://www.lending.example";
	
	//登陆url
	public static final String url_login =SERVER_TEST +"/mobile/login.action";
	//图形验证码url
	public static final String url_randomcode =SERVER_TEST +"/randomcode.action";
	// 注册url
	public static final String url_register =SERVER_TEST +"/mobile/register.action";
	// 检查用户名url
	public static final String url_checkRegister =SERVER_TEST +"/mobile/checkRegister.action";
	// 获取移动验证码url
	public static final String url_getMobileCode =SERVER_TEST +"/mobile/getMobileCode.action";
	//安心投首页数据
	public static final String url_mobileLogin =SERVER_TEST +"/mobile/mobileLogin.action";
	
	//忘记密码
	public static final String url_forgetPwd =SERVER_TEST +"/mobile/forgetPwd.action";
	
	//用户注销
	public static final String url_logout =SERVER_TEST +"/mobile/logout.action";

	//新闻列表
	public static final String url_articleList =SERVER_TEST +"/mobile/articleList.action";
	
	//新闻详情
	public static final String url_articleDetails =SERVER_TEST +"/mobile/articleDetails.action";
	
	//业内信息分页列表
	public static final String url_getArtBizList =SERVER_TEST +"/mobile/getArtBizList.action";
	
	//业内信息列表
	public static final String url_getArtli =SERVER_TEST +"/mobile/getArtli.action";
	
	//业内信息详情
	public static final String url_getArtBizPicture =SERVER_TEST +"/mobile/getArtBizPicture.action";
	
	//我要投标列表
	public static final String url_getinvestList =SERVER_TEST +"/mobile/investList.action";
	
	//我要借款列表
	public static final String url_borrowList =SERVER_TEST +"/mobile/borrowList.action";
	
	//项目介绍列表 getLegal
	public static final String url_getLegal =SERVER_TEST +"/mobile/getLegal.action";
	//合作伙伴 
	public static final String url_cooPartners =SERVER_TEST +"/mobile/cooPartners.action";
	//合作伙伴详情
	public static final String url_cooPartnersDetail =SERVER_TEST +"/mobile/cooPartnersDetail.action";
	
	//借款详情
	public static final String url_borrowDetails =SERVER_TEST +"/mobile/borrowDetails.action";
	
	//投标详情
	public static final String url_investDetails =SERVER_TEST +"/mobile/investDetails.action";
	
	//账户详情
	public static final String url_getAcountDetails =SERVER_TEST +"/mobile/getAcountDetails.action";
	
	//账户记录列表
	public static final String url_accountList =SERVER_TEST +"/mobile/accountList.action";
	
	//账户记录类型列表
	public static final String url_accountTypeList =SERVER_TEST +"/mobile/accountTypeList.action";
	
	//充值记录列表
	public static final String url_depositList =SERVER_TEST +"/mobile/depositList.action";
	
	//提现记录列表
	public static final String url_withdrawList =SERVER_TEST +"/mobile/withdrawList.action";
	
	//还款计划表
	public static final String url_repaymentPlan =SERVER_TEST +"/mobile/repaymentPlan.action";
	
	//消息列表
	public static final String url_messageList =SERVER_TEST +"/mobile/messageList.action";
	
	//消息详情
	public static final String url_messageDetail =SERVER_TEST +"/mobile/messageDetail.action";
	
	//安心投团队
	public static final String url_professTeam =SERVER_TEST +"/mobile/professTeam.action";
	
	//客服中心
	public static final String url_getServiceQQList =SERVER_TEST +"/mobile/getServiceQQList.action";
	
	//关于我们
	public static final String url_aboutUs =SERVER_TEST +"/mobile/aboutUs.action";

	//用户基本信息
	public static final String url_getUserInfo =SERVER_TEST +"/mobile/getUserInfo.action";
	
	//安全设置
	public static final String url_securitySetting =SERVER_TEST +"/mobile/securitySetting.action";
	
	//用户绑定银行卡列表
	public static final String url_getUserBank =SERVER_TEST +"/mobile/getUserBank.action";
	
	//银行卡维护，新增银行卡
	public static final String url_saveUserBank =SERVER_TEST +"/mobile/saveUserBank.action";
	
	//银行列表接口
	public static final String url_bankList =SERVER_TEST +"/mobile/bankList.action";
	
	//用户申请借款前获取用户身份信息，银行卡信息接口
	public static final String url_getBorrowApply =SERVER_TEST +"/mobile/getBorrowApply.action";
	
	//用户申请借款接口
	public static final String url_saveInvest =SERVER_TEST +"/mobile/saveInvest.action";
	
	//上传文件接口
	public static final String url_uploadfile =SERVER_TEST +"/mobile/ReceiveImgServlet";
	
	//查询申请列表
	public static final String url_listBorrowApply =SERVER_TEST +"/mobile/listBorrowApply.action";
	
	//获取安心借专区
	public static final String url_getYimm =SERVER_TEST +"/mobile/getYimm.action";
	
	//获取在线客服IP和密码
	public static final String url_getServiceIP =SERVER_TEST +"/mobile/getServiceIP.action";
	
	//投资提现接口
	public static final String url_withdraw =SERVER_TEST +"/mobile/withdraw.action";
	
	//保存实名认证信息接口
	public static final String url_saveRealName =SERVER_TEST +"/mobile/saveRealName.action";
	
	//保存支付密码接口
	public static final String url_savePayPwd =SERVER_TEST +"/mobile/savePayPwd.action";
	
	//修改支付密码接口
	public static final String url_modifyPayPwd =SERVER_TEST +"/mobile/modifyPayPwd.action";
	
	//修改密码接口
	public static final String url_modifyPwd =SERVER_TEST +"/mobile/modifyPwd.action";
	
	//用户修改绑定邮箱接口
	public static final String url_modityEmail =SERVER_TEST +"/mobile/modityEmail.action";
	
	//删除消息接口
	public static final String url_deleteMessage =SERVER_TEST +"/mobile/deleteMessage.action";
	
}
