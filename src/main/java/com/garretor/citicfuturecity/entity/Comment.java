package com.garretor.citicfuturecity.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment record; msgPicList starts empty, not null, so callers can iterate it without a null
 * check.
 */
public class Comment {
	public String logoUrl; //Logo地址
	public String merchantUserId; //商户编号
	public String commentUserId; //用户编号
	public String userPic;
	public String nickName;
	public String goodsId; //商品编号
	public String commentNo; //评论编号
	public String orderId; //订单编号
	public String commentType; //评论类型
	public String commentTime; //评论时间
	public String commentContent; //评论内容
	public String commentUserName; //评论用户名
	public String productName; //商品名称
	public String score; //分数
	public String content; //评论
	public String createTime; //评论时间
	public String complain_repair_msg_id;
	
	/**
	 * Pictures attached to the comment; the list is empty when none are sent.
	 */
	public List<CommonPics> msgPicList = new ArrayList<CommonPics>();
}
