/*
 * ShoppingCartCountUtils calls it with the parsed count, or zero when the server reports an empty
 * cart.
 */
package com.garretor.citicfuturecity.service;

public interface ShoppingCartCountChangeListener
{
    /** 购物车数量变化的回调 */
    public void onCountChangeListener(int shoppingCartCount);
}
