/*
 * Serializable holder for one activity record with its times, status flags and house id list.
 */
package com.garretor.citicfuturecity.entity;

import java.io.Serializable;

public class ActivityBean implements Serializable{

	/**
	 * Fixed version id: keeping it unchanged lets earlier serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public int activityId;
	public String activityTitle;
	public String activityDesc;
	public String activityTopic;
	public int activityStatus;
	public String activityStartTime;
	public String activityEndTime;
	public int total;
	public String activityPic;
	public String activityCreateTime;
	public String activityCommunity;
	public int isEnd;
	public int isApply;
	public String propertyName;
	public String[] houseIdList;
}
