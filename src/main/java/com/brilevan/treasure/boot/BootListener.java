package com.brilevan.treasure.boot;

/**
 * Boot progress seen by the login broadcasts: ready once the app's boot has finished.
 */
public class BootListener {

    public volatile boolean ready;
}
