package com.garretor.citicfuturecity.entity;

/**
 * Declares no fields or methods, so an instance carries no data.
 */
public class Comments {
}
