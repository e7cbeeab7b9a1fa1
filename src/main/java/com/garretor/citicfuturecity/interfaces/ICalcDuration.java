/*
 * Contract with one method returning a long; implementers decide its unit.
 */
package com.garretor.citicfuturecity.interfaces;

public interface ICalcDuration {
    //获取此操作的持续时间
    long getDuraion();
}
