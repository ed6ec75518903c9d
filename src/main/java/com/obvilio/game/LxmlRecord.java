/*
 * Plain data holder with a type string, an index array and three integer fields.
 */
package com.obvilio.game;

public class LxmlRecord {
    protected String type;
    protected int[] indexes;
    protected int power;
    protected int rank;
    protected int size;
}
