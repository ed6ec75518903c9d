package com.obvilio.game;

/**
 * This holds a record's fields only and has no behaviour.
 */
public class LxmlRecord {
    protected String name;
    protected int[] values;
    protected int count;
    protected int index;
    protected int value;
}
