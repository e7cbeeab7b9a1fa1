/*
 * Holds one receiving address: numeric id, user id, region parts, street address, contact and
 * status.
 */
package com.garretor.citicfuturecity.entity;

public class ReciveInfoData {
	public long receiveId;
	public String userId;
	public String province;
	public String city;
	public String area;
	public String zipCode;
	public String receiveAddr;
	public String receiveName;
	public String receivePhone;
	public String status;
}
