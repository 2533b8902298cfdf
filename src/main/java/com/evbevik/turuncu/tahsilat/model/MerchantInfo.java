/*
 * Holds six text settings, each null until its setter runs; getters return exactly what was
 * stored, with no checks, conversions or defaults.
 */
package com.evbevik.turuncu.tahsilat.model;

/**
 * Collection settings read by MerchantInfoHandler and shown by TahsilatFragment.
 */
public class MerchantInfo {

	/**
	 * All six fields are plain text, including the phone and language values, so no format is
	 * enforced on them here.
	 */
	private String companyTitle;
	private String email;
	private String website;
	private String contact;
	private String gsm;
	private String language;

	public MerchantInfo(){
		
	}
	
	// Getters:
	
	public String getEmail(){
		return this.email;
	}
	
	public String getGsm(){
		return this.gsm;
	}
	
	public String getContact(){
		return this.contact;
	}
	
	public String getCompanyTitle(){
		return this.companyTitle;
	}
	
	public String getLanguage(){
		return this.language;
	}
	
	public String getWebsite(){
		return this.website;
	}
	
	// Setters:
	
	public void setEmail(String email_){
		this.email = email_;
	}
	
	public void setGsm(String gsm_){
		this.gsm = gsm_;
	}
	
	public void setContact(String contact_){
		this.contact = contact_;
	}
	
	public void setCompanyTitle(String companyTitle_){
		this.companyTitle = companyTitle_;
	}
	
	public void setLanguage(String language_){
		this.language = language_;
	}
	
	public void setWebsite(String website_){
		this.website = website_;
	}
}
