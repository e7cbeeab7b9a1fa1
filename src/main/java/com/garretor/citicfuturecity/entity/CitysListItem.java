/*
 * Holds one selectable province, city or district: its display name and its own id, which becomes
 * the fatherid when the next level down is queried.
 */
package com.garretor.citicfuturecity.entity;

/**
 * 省市区选择项：名称与本级 id（作下一级的 fatherid）
 */
public class CitysListItem {

	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
