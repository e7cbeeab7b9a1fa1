/*
 * Plain holder for one advert's title, product number, picture URL and link settings.
 */
package com.garretor.citicfuturecity.entity;

public class AdvertData {
	public String title;
	public String productNo;
	public String advertPicUrl;
	public String pushPlace;
	public String linkType;
}
