package com.evbevik.turuncu.tahsilat.model;

import java.util.ArrayList;

public class ReceiptSummary {

    private ArrayList<Item> items;

    /**
     * One receipt of the report: its date, the amount paid and the receipt id.
     */
    public class Item {

    	private String title;
    	private String amount;
    	private String customerName;

		public Item(String date_, String paidAmount_, String receiptId_) {
			this.title = date_;
			this.amount = paidAmount_;
			this.customerName = receiptId_;
		}

		public String getTitle(){
			return this.title;
		}

		public String getAmount(){
			return this.amount;
		}

		public String getCustomerName(){
			return this.customerName;
		}

    }

    public ReceiptSummary(){
        items = new ArrayList<Item>();
    }

    public void addReceipt(String date_, String paidAmount_, String receiptId_){

        items.add(new Item(date_, paidAmount_, receiptId_));

	}

    /**
     * Returns the live list, so changes by the caller alter this object.
     */
    public ArrayList<Item> getItems(){
    	return items;
    }

}
