package com.garretor.citicfuturecity.entity;

import java.util.ArrayList;
import java.util.List;

public class PropertyData {

	/**
	 * The list is typed as Object, so each element must be cast to its real type before use.
	 */
	public List<Object> list = new ArrayList<Object>();

	/*
	 * "propertyInfo"：（物业信息，JSON型）， propertyList（物业费查询数据，String型）：｛
	 * "time"：[{"type":"month","value":"07","unit"="月"},{"type":"year","value"
	 * :"2017","unit"="年"}]， "account":[...] }， "dueList":[
	 * { "title":"缴费状态"， "values":[ {
	 * "name":"-" "value":"-"} ] }
	 * 
	 * 未交费用 "dataList":[ { "key":"物业费", "value":"20.00" }, { "key":"首缴费用",
	 * "value":"暂未收取" },{ "key":"逾期费用", "value":"暂无逾期" },, { "key":"物业费",
	 * "value":"20.00" } ] }
	 */

	// propertyList
	public String time;
}
