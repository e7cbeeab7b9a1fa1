package com.garretor.citicfuturecity.entity;

/**
 * Plain holder for a cell, carrying status, picture URL and operating time alongside its id, name
 * and address.
 */
public class Cells {
	public String cells_id;
	public String cells_name;
	public String cells_no;
	public String status;//开通状态
	public String cells_pic_url;//小区图片
	public String addr;
	public String opt_time;//运营时间
	public String area;
}
