package com.evbevik.turuncu.tahsilat.model;

import java.util.ArrayList;

public class ResultList {

    private ArrayList<Item> items;
    
    /**
     * A non-static inner class, so it can only be created through a ResultList instance, as
     * addItem does.
     */
    public class Item {
    	
    	private int id;
    	private String title;
    	private String body;
    	private String kind;
    	private String note;
    	private String extra;

		/**
		 * Unboxing a null id throws NullPointerException.
		 */
		public Item(Integer id_, String title_, String body_, String kind_, String note_, String note2_, String extra_) {
			this.id = id_;
			this.title = title_;
			this.body = body_;
			this.kind = kind_;
			this.note = note_;
			this.extra = extra_;
		}
		
		/**
		 * Integer.valueOf throws NumberFormatException for a null or non-numeric id, so "12" works
		 * and "12a" does not.
		 */
		public Item(String id_, String title_, String body_, String kind_, String note_, String note2_, String extra_) {
			this(Integer.valueOf(id_), title_, body_, kind_, note_, note2_, extra_);
		}
		
		
		public String getKind() {
			return this.kind;
		}

		public int getId() {
			return this.id;
		}
		
		public String getTitle(){
			return this.title;
		}
		
		public String getExtra(){
			return this.extra;
		}
		
		public String getBody() {
			return this.body;
		}
		
		public String getNote() {
			return this.note;
		}

    }

    public ResultList(){
        items = new ArrayList<Item>();
    }
    
    public void addItem(String id_, String title_, String body_, String kind_, String note_, String note2_, String extra_){
    	
        Item row = new Item(id_, title_, body_, kind_, note_, note2_, extra_);
        items.add(row);
	
	}
    
    /**
     * Returns the live list, so changes by the caller alter this object.
     */
    public ArrayList<Item> getItems(){
    	return items;
    }

}
