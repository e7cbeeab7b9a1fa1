/*
 * Plain holder for a cell's id, name, number, address and area.
 */
package com.garretor.citicfuturecity.entity;

public class AllCells {
	public String cells_id;
	public String cells_name;
	public String cells_no;
	public String addr;
	public String area;
}
