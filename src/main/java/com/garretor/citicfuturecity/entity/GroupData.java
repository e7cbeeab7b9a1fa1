package com.garretor.citicfuturecity.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups a list of Orders under one time label; the list starts empty rather than null.
 */
public class GroupData {
	public String time;//时间
	public List<Orders> ordersList = new ArrayList<Orders>();
}
