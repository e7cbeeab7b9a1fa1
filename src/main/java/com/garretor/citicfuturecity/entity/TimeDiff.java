/*
 * Records how far the local clock runs ahead of a server time string, in milliseconds.
 */
package com.garretor.citicfuturecity.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeDiff {
	private long serverTime;
	public long diffTime;
	/**
	 * Parses yyyy-MM-dd HH:mm:ss in the default time zone; on ParseException both fields keep
	 * their old values.
	 */
	public void setServerTime(String date1){
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date s = sdf.parse(date1);
			if(s != null){
				long diffServerTime = s.getTime();
				serverTime = diffServerTime;
				calDiffTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	public void calDiffTime(){
		// For example, local 10:00:05 against server 10:00:00 gives 5000.
		diffTime = System.currentTimeMillis() - serverTime;
	}
}
