package com.garretor.citicfuturecity.entity;

/**
 * Plain holder for an icon, app URL, website and content text.
 */
public class CiticHui {
	public String ico;
	public String appUrl;
	public String website;
	public String content;
}
