package com.garretor.citicfuturecity.entity;

public class Page {
	public int currentPage; // 当前页
	public int pageSize; // 每页条数

	public int totalRecord; // 总条数
	public int totalPage; // 总页数
	/**
	 * Number of records to skip before this page.
	 */
	public int offset; // 偏移量
}
