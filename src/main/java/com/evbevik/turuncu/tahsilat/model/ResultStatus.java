/*
 * Holds a status code and message, preset to "-1" and a fixed message, so an object nobody updates
 * reports that default.
 */
package com.evbevik.turuncu.tahsilat.model;

public class ResultStatus {

    private String code = "-1";
    private String message = "Başarısız";

    public ResultStatus(){
    	
    }

    public String getCode(){
        return code;
    }
    
    public String getMessage(){
        return message;
    }
    
	public void setCode(String value) {
		this.code = value;
	}
	
	public void setMessage(String value) {
		this.message = value;
	}
   
}
