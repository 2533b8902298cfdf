/*
 * Collects receipt rows in insertion order. addReceipt wraps each triple in an Item and appends
 * it, duplicates included, and getItems hands out that same backing list.
 */
package com.evbevik.turuncu.tahsilat.model;

import java.util.ArrayList;

public class ReceiptSummary {

    /**
     * Created empty in the constructor and never replaced, so every getItems call returns the same
     * list.
     */
    private ArrayList<Item> items;

    /**
     * One receipt of the report: its date, the amount paid and the receipt id.
     */
    public class Item {

    	private String date;
    	private String paidAmount;
    	private String receiptId;

		/**
		 * Stores the three strings as given; the date and amount are not parsed.
		 */
		public Item(String date_, String paidAmount_, String receiptId_) {
			this.date = date_;
			this.paidAmount = paidAmount_;
			this.receiptId = receiptId_;
		}

		public String getDate(){
			return this.date;
		}

		public String getPaidAmount(){
			return this.paidAmount;
		}

		public String getReceiptId(){
			return this.receiptId;
		}

    }

    public ReceiptSummary(){
        items = new ArrayList<Item>();
    }

    public void addReceipt(String date_, String paidAmount_, String receiptId_){

        // Item is an inner, non-static class, so it is created here bound to this summary. Code
        // outside would need an enclosing instance to build one.
        items.add(new Item(date_, paidAmount_, receiptId_));

	}

    /**
     * Returns the live list, so changes by the caller alter this object.
     */
    public ArrayList<Item> getItems(){
    	return items;
    }

}
