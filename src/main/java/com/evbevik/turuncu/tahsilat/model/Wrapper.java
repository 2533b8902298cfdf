/*
 * Holds a single string value, which is null until setValue stores one.
 */
package com.evbevik.turuncu.tahsilat.model;

public class Wrapper {

    private String value;

    public Wrapper(){
    
    }

    public String getValue(){
        return value;
    }

    public void acknowledge(String is) {
    	
    }
   
    public void setValue(String value_) {
        this.value = value_;
    }
}
