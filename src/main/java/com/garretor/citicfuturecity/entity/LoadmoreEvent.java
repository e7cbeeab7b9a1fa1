package com.garretor.citicfuturecity.entity;

/**
 * Declares no fields or methods; an instance carries no data beyond its type.
 */
public class LoadmoreEvent {
}
