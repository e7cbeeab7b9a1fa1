package com.garretor.citicfuturecity.entity;

/**
 * Plain holder for one area; CityAdapter shows areaName and groups rows by areaGroups.
 */
public class City {
	public String areaId;
	public String areaName;
	public String parAreaCode;
	public String areaCode;
	public String areaStatus;
	public String areaGroups;
}
