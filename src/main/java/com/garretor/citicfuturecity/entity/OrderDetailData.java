package com.garretor.citicfuturecity.entity;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailData {

	/**
	 * Starts as an empty list, so it is never null unless the field is assigned null.
	 */
	public List<Merchants> merchants = new ArrayList<Merchants>();
	public Orders order; // 订单

	/**
	 * 公用参数
	 * 
	 * **/
	public int number;
	public String orderNo; // 订单号
	public String type; // 订单类型
	public String alreadyGroup; // 已参团人数
	public String orderId; // 订单id

	/**
	 * 物流参数
	 * 
	 * **/
	public String orderUnique; // 唯一订单号
	public String productType; // 商品类型
	public String storeName; // 商店名称
	public String productId; // 商品id
	public String goodsImg; // 图片地址
	public String productName; // 商品名称
	public String refundStatus; // 退款状态
	/**
	 * originalPrice is a long while salePrice and realPay are Strings, so any price comparison
	 * needs a conversion first.
	 */
	public long originalPrice; // 原价
	public String salePrice;
	public String productTag; // 商品标签
	public String deliveryTime; // 配送时间
	public String realPay;
	public String deliveryTimeDesc;
	public String logistics; // 物流
	public String proStatus; // 正常 未出货...
	/**
	 * Held as int here but as String in Product.
	 */
	public int orderGoodsStatus;
	public String productSchema;
	public String groupBackMoney;

	// 售后参数
	public String transMoney; // 总金额

	// 充值订单
	public long saleMoney; // 销售金额
	public String receiverName; // 充值人
	public String receiverPhone; // 充值号码
	public String consumptionCode; // 充值流水号

	/**
	 * 预约参数
	 * 
	 * **/
	public String receiverAdder; // 预约地址

	/**
	 * 参团参数
	 * 
	 * **/
	public String GroupPurchaseBackDesc; // 活动说明
	public String transChannel; // 状态
	public String groupPayMoney; // 付款
	public String groupStatus; // 活动状态
	public String groupStage; // 参团人数
	public String groupTime; // 参团时间
	public String remark;
}
