/*
 * Holds an owner-status flag and a property fee, both as strings.
 */
package com.garretor.citicfuturecity.entity;

public class WuYeData {
    /*flag":false,
    "propertiesFee":10.27*/
    public String flag; //业主状态
    public String propertiesFee;
}
