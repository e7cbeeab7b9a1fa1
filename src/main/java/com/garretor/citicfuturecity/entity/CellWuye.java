package com.garretor.citicfuturecity.entity;

/**
 * Plain holder for a property's number, name, location and mobile.
 */
public class CellWuye {
	public String propertyNo;
	public String propertyName;
	public String propertyLocation;
	public String propertyMobile;
}
