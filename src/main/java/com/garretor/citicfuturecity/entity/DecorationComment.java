/*
 * Serializable holder for one decoration comment: nickname, avatar, content, time and score.
 */
package com.garretor.citicfuturecity.entity;

import java.io.Serializable;

public class DecorationComment implements Serializable {
	public String nickName;
	public String userPic;
	public String content;
	public String commentTime;
	public String score;
}
