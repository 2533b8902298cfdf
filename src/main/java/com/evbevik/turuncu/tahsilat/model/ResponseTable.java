package com.evbevik.turuncu.tahsilat.model;

import java.util.ArrayList;

public class ResponseTable {

    private ArrayList<Row> rows;
    
    /**
     * All values are kept as unparsed strings.
     */
    public class Row {

        private String 
                id,
                name,
                type,
                date,
                quantity,
                price,
                unit,
                note,
                discount,
                total,
                tax,
                description;


    	/**
    	 * total_ is stored in discount and discount_ in total. getTotal and getDiscount read them
    	 * back crossed, so each accessor returns what was passed under its name. total_ comes
    	 * before note_ and discount_ after tax_, so keep this order when calling.
    	 */
    	public Row(String id_, String name_, String type_,  String date_, String quantity_, String price_, String unit_, String total_, String note_, String tax_, String discount_, String description_) {
    		this.id = id_;
    		this.name = name_;
    		this.type = type_;
    		this.date = date_;
    		this.quantity = quantity_;
    		this.price = price_;
    		this.unit = unit_;
    		this.discount = total_;
    		this.note = note_;
    		this.tax = tax_;
    		this.total = discount_;
    		this.description = description_;
    	}
           
		public String getDescription() {
			return this.description;
		}

		public String getId() {
			return this.id;
		}

		public String getTax(){
			return this.tax;
		}
		
		public String getDate(){
			return this.date;
		}
		
		public String getName(){
			return this.name;
		}
		
		public String getType(){
			return this.type;
		}
		
		public String getUnit(){
			return this.unit;
		}
		
		public String getQuantity(){
			return this.quantity;
		}
		
		public String getDiscount(){
			return this.total;
		}
		
		public String getPrice(){
			return this.price;
		}
		
		public String getNote(){
			return this.note;
		}
		
		public String getTotal(){
			return this.discount;
		}

    }

    public ResponseTable(){
        rows = new ArrayList<Row>();
    }
    
    public void addRow(String id_, String name_, String type_, String date_, String quantity_, String price_, String unit_, String total_, String note_, String tax_, String discount_, String description_){
    	
        Row _row = new Row(id_, name_, type_, date_, quantity_, price_, unit_, total_, note_, tax_, discount_, description_);
        rows.add(_row);
	
	}
    
    /**
     * Returns the live list, so changes by the caller alter this table.
     */
    public ArrayList<Row> getRows(){
    	return rows;
    }

}
