package com.garretor.citicfuturecity.entity;

public class OrderRefund {

	/*"acptName": 收件人姓名,
	"refundDesc": 退款说明”,
	"logistics": 微信支付的交易订单号,
	"int": 退款状态(1申请退款 2前往物业处理 3同意退款 4拒绝退款 5平台查看 6商家处理 7微信处理 8商家实际处理 9平台实际处理 10完成申请；11平台拒绝申请），
	"orderId”:订单id,
	"reasonOther": 其他原因,
	"reason": 无理由退款,
	"refundId":退款id
	"picUrl": 图片url，在多个图片间使用||分割
	"acptMobile": 收件人电话”,
	"tradeTime": 提交时间,
	"acptAddr": 收件地址,
	"merchantUserName":商家名字,
	"storeName”:商家名字
	"toUser": 退款期望,
	 "orderNo"：微信支付的交易订单号",
	*/
	
	public int STATUS;
	public String acptName;
	public String tradeTime;
	public String refundDesc;
	public String logistics;
	public String acptMobile;
	public String orderId;
	public String reasonOther;
	public String reason;
	/**
	 * Several image URLs are joined with "||", so split on that to get each one.
	 */
	public String picUrl;
	public String refundId;
	public String acptAddr;
	public String mobile;
	public String merchantUserName;
	public String storeName;
	public String toUser;
	public String orderNo;
}
