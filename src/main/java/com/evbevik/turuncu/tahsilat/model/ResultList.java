/*
 * Collects items in insertion order. addItem turns the POS id text into an int, builds an Item and
 * appends it, and getItems hands out the list itself.
 */
package com.evbevik.turuncu.tahsilat.model;

import java.util.ArrayList;

public class ResultList {

    private ArrayList<Item> items;
    
    public class Item {
    	
    	/**
    	 * Stored as a primitive int, so getPosId never returns null; both constructors reach it
    	 * through unboxing.
    	 */
    	private int posId;
    	private String logo;
    	private String installments;
    	private String extraInstallments;
    	private String amount;
    	private String cardProgramme;

		/**
		 * Unboxing a null posId throws NullPointerException.
		 */
		public Item(Integer posId_, String logo_, String installments_, String extraInstallments_, String amount_, String smallLogo_, String cardProgramme_) {
			this.posId = posId_;
			this.logo = logo_;
			this.installments = installments_;
			this.extraInstallments = extraInstallments_;
			this.amount = amount_;
			this.cardProgramme = cardProgramme_;
		}
		
		/**
		 * Integer.valueOf throws NumberFormatException for a null or non-numeric posId, so "12"
		 * works and "12a" does not.
		 */
		public Item(String posId_, String logo_, String installments_, String extraInstallments_, String amount_, String smallLogo_, String cardProgramme_) {
			this(Integer.valueOf(posId_), logo_, installments_, extraInstallments_, amount_, smallLogo_, cardProgramme_);
		}
		
		
		public String getExtraInstallments() {
			return this.extraInstallments;
		}

		public int getPosId() {
			return this.posId;
		}
		
		public String getLogo(){
			return this.logo;
		}
		
		public String getCardProgramme(){
			return this.cardProgramme;
		}
		
		public String getInstallments() {
			return this.installments;
		}
		
		public String getAmount() {
			return this.amount;
		}

    }

    public ResultList(){
        items = new ArrayList<Item>();
    }
    
    public void addItem(String posId_, String logo_, String installments_, String extraInstallments_, String amount_, String smallLogo_, String cardProgramme_){
    	
        // A null or non-numeric posId makes the String constructor throw NumberFormatException, so
        // addItem throws and the list is left unchanged; for example "7" adds an item whose posId
        // is 7.
        Item row = new Item(posId_, logo_, installments_, extraInstallments_, amount_, smallLogo_, cardProgramme_);
        items.add(row);
	
	}
    
    public ArrayList<Item> getItems(){
    	// Returns the live list, so callers that add or remove through it change this ResultList.
    	return items;
    }

}
