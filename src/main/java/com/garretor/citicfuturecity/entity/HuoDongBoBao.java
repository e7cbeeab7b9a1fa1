/*
 * Serializable holder for a broadcast item's texts, times, image address and cellsId.
 */
package com.garretor.citicfuturecity.entity;

import java.io.Serializable;

public class HuoDongBoBao implements Serializable {
	/**
	 * Fixed version id keeps earlier serialized instances readable as long as it is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public String broadId;
	public String title;//标题
	public String releaseName;//发布人
	public String optUser; //运营人员
	public String desc;//描述
	public String imgPosition;//图片位置
	public String content;
	public String releaseTime;
	public String optTime;
	public String createTime;
	public String createTimeStr;
	public String img;//图片地址
	public String cellsId;
}
