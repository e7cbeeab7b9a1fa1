package com.garretor.citicfuturecity.adapters;

/**
 * 侧边菜单适配器：基类里只声明了这个类型的字段，没有使用
 */
public class MenuAdapter {
}
