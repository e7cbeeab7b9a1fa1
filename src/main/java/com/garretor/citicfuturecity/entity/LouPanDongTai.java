/*
 * Serializable holder for a building news item with texts, an int type, times, image address and
 * cellsId.
 */
package com.garretor.citicfuturecity.entity;

import java.io.Serializable;

public class LouPanDongTai implements Serializable {
	/**
	 * Fixed version id; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	public String buildId;
	public String title;//标题
	public String releaseName;//发布人
	public String optUser; //楼盘
	public int type;
	public String content;//内容
	public String releaseTime;
	public String optTime;
	public String createTime;
	public String createTimeStr;
	public String img;//图片地址
	public String cellsId;
}
