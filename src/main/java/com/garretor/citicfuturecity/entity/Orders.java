package com.garretor.citicfuturecity.entity;

import java.util.ArrayList;
import java.util.List;

public class Orders {

	/**
	 * Starts as an empty list, so it is never null unless the field is assigned null.
	 */
	public List<Product> goodsList = new ArrayList<Product>();

	public String orderId; // 订单ID
	public String merchantNo; // 商户id
	public String productName; // 商品名称
	public String userId; // 用户ID
	public String productId; // 商品id
	public String transMoney; // 总支付金额

	public String type; // 商品类型
	public String goodsImg; // 图片地址
	public String orderNo; // 订单号
	public String consumptionCode; // 唯一订单号
	public String orderStatus; // 订单状态
	public String receiverAdder; // 收获地址
	/**
	 * Quantity is kept as a String here but as an int in the cart item classes.
	 */
	public String number; // 商品数量

	public String receiverName; // 用户信息
	public String transDate;
	public String receiverPhone;
	public String minAmount;
	public String deliveryTimeDesc; // 配送时间

	public String refundStatus; // 退款状态
	public String logistics; // 物流状态
	public String alreadyGroup; // 已参团人数
	public String groupStatus; // 是否可以参团
	public String cartType; // 购物车分类
}
