/*
 * Holds one name/value pair read by PropertyLoader, where the value may be a comma-separated list;
 * getIntValues and getStringValues size their arrays with countValues and cut the value at each
 * comma.
 */
package com.obvilio.lxml;

/**
 * 属性类
 */
public class Property {   
    private String name;
    private String value;
    
    public Property (String name, String value) {        
        this.name = name;
        this.value = value;        
    }
    
    public String getName () {
        return name;
    }
    
    public String getValue () {
        return value;
    }
               
    /**
     * Every piece must parse with Integer.parseInt or NumberFormatException propagates; for
     * "3,5,8" the loop fills 3 and 5, and the tail after the last comma gives 8.
     */
    public int[] getIntValues () {
    	int start = 0, end = 0, count = 0;
    	int[] retVals = new int[countValues ()];
        
    	while ((end = value.indexOf (",", start)) >= 0) {
            retVals[count++] = Integer.parseInt (value.substring (start, end));
            start = end + 1;
        }
    	
        retVals[count] = Integer.parseInt (value.substring (start));
        
        return retVals;        
    }
    
	public String[] getStringValues () {
    	int start = 0, end = 0, count = 0;
    	String[] retVals = new String [countValues ()];
        
    	while ((end = value.indexOf (",", start)) >= 0) {
            retVals[count++] = value.substring (start, end);
            start = end + 1;
        }
    	
        retVals[count] = value.substring (start);
        
        return retVals;        
    }
    
    /**
     * Commas plus one, so an empty value counts as one item and "a,,b" counts as three.
     */
    public int countValues () {
        int count = 0, index = 0;
        
        while ((index = value.indexOf (",", index)) >= 0) {
            index++;
            count++;
        }
        return count + 1;
    }
}
