/*
 * Serializable holder for a decoration project's progress entry, with manager contact, comment
 * fields and a list of progress pictures.
 */
package com.garretor.citicfuturecity.entity;

import java.io.Serializable;
import java.util.List;

public class DecorationProgress implements Serializable {
	public String projectName;
	public String projectManager;
	public String managerMobile;
	public String logoUrl;
	public List<PImage>  decorationProgressPicList;
	public String progressId;
	public String content;
	public String createTime;
	public String nickName;
	public String commentTime;
	public String commend;
	public String score;

	/**
	 * PImage is a non-static inner class, so each instance holds a reference to its enclosing
	 * DecorationProgress. Serializing a PImage therefore also serializes that outer object.
	 */
	public class PImage implements Serializable {
        public String progressPicUrl;
		public String picDesc;
	}
}
