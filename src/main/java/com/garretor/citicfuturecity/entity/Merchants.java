/*
 * Plain data holder for one merchant: store, account and login fields, plus four lists that start
 * empty so callers can add to or iterate them without a null check until a field is reassigned.
 */
package com.garretor.citicfuturecity.entity;

import java.util.ArrayList;
import java.util.List;

public class Merchants {

	public List<String> merchantImgs = new ArrayList<String>();
	/**
	 * Holds Goods objects, while goodsList holds Product objects; the names do not match the
	 * element types.
	 */
	public List<Goods> proList = new ArrayList<Goods>();
	public List<Product> goodsList = new ArrayList<Product>();
	public List<Comments> mCommentsList = new ArrayList<Comments>();

	public String userId;
	public long merchantNo;
	public String operator;
	public String status;
	public String storeName;
	public String storeCert;
	public String storeRange;
	public int sums;
	public String payType;
	public String bankAccount; // 收款账户

	public String regDate;
	public String optDate;
	public String loginName;
	public String loginPwd;
	public String mobile;
	public String businessHours;
	public String merchantAddr;
	public String merCommentAug;
}
