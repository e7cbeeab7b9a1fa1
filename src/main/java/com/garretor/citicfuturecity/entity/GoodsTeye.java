package com.garretor.citicfuturecity.entity;

/**
 * Holder for a goods category with names, parent id and icon URLs as strings, plus two int ids.
 */
public class GoodsTeye {
    public String gdsCagyId;
    public String gdsCagyName;
    public String gdsCagyEname;
    public String pidCagyId;
    public String isCagy;
    public String smallIcon;
    public String bigIcon;
    public int iconRId;
    public int bgRId;
    public String position;
}
