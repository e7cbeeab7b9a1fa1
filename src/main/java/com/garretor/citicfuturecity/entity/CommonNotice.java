package com.garretor.citicfuturecity.entity;

/**
 * Plain holder for a notice's title, content, formatted time, message type and user type.
 */
public class CommonNotice {
	public String title;
	public String content;
	public String createTimeFormat;
	public String msgType;
	public String msgTypeDesc;
	public String userType;//物业

}
