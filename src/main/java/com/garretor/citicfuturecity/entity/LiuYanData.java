package com.garretor.citicfuturecity.entity;

/**
 * Plain holder for a message and its reply, with formatted times and sender id.
 */
public class LiuYanData {
	public String relyTimeFormat;
	public String relyContent;
	public String sendUserId;
	public String sendTimeFormat;
	public String content;

}
