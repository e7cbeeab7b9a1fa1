package com.garretor.citicfuturecity.entity;

/**
 * Plain holder for one picture entry with id, two URLs and a description.
 */
public class CommonPics {
	 public String id;
	 public String complRepairPicUrl;
	 public String msgPicUrl;
	 public String msgPicDesc;
}
