package com.garretor.citicfuturecity.entity;

/**
 * Pairs a title with an int icon id; the constructor is package-private.
 */
public class Item {
    String mTitle;
    int mIconRes;
    Item(String title, int iconRes) {
        mTitle = title;
        mIconRes = iconRes;
    }
}
