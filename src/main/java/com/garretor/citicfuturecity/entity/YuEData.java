/*
 * Balance returned by the server, kept as a string; "0" is substituted when it is absent.
 */
package com.garretor.citicfuturecity.entity;

/**
 * 物业账户余额
 */
public class YuEData {
	private String count; // 余额（元）

	/** 余额，未返回时为 "0" */
	public String getCount() {
		return count == null ? "0" : count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
