/*
 * Carries an integer event type code with an untyped payload object.
 */
package com.garretor.citicfuturecity.entity;

public class RefreshEvent {
	/*
	 *  1收货地址
	 */
	public int eventType;
	public Object data;
	 
}
