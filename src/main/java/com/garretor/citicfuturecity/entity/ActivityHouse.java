/*
 * Plain holder pairing a house id with its applicant count, both strings.
 */
package com.garretor.citicfuturecity.entity;

public class ActivityHouse {
	public String houseId;
	public String applyPersonNum;
}
