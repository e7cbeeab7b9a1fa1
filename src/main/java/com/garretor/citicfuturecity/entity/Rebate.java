/*
 * Holds one rebate record with every field kept as a string, and is Serializable.
 */
package com.garretor.citicfuturecity.entity;

import java.io.Serializable;

public class Rebate implements Serializable {

	public String rebateTime; // (返利时间，String型)
	public String rebateMoney; // (返利金额，String型)
	public String rebateArrival; // (返利到账，String型)0:处理中 1:已完成
	public String rebateNo; // （返利流水号，String型）
}
