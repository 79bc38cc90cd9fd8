/*
 * Mutable holder that pairs a string with an int in public fields.
 */
package com.nordaren.core.sys;

public class StringIntPair {
    public  String first;
    public  int second;

    public StringIntPair(String first,int second){
        this.first = first;
        this.second = second;
    }
}
