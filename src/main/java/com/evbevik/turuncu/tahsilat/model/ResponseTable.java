/*
 * Collects rows of twelve text fields in insertion order. addRow builds each Row and appends it,
 * and getRows hands out the list itself.
 */
package com.evbevik.turuncu.tahsilat.model;

import java.util.ArrayList;

public class ResponseTable {

    /**
     * Created empty in the constructor and never replaced, so getRows returns the same list each
     * time, and changes made through it change the table.
     */
    private ArrayList<Row> rows;
    
    /**
     * A non-static inner class, so each Row is tied to a ResponseTable instance: code outside must
     * create one as table.new Row(...), while addRow does this implicitly.
     */
    public class Row {

        private String 
                posId,
                installmentCount,
                label,
                commissionText,
                shownTotal,
                logo,
                rowKind,
                commissionAmount,
                amount,
                total,
                cardProgramme,
                extraInstallments;


    	/**
    	 * total_ comes before commissionAmount_ and amount_ after cardProgramme_, so keep this
    	 * order when calling.
    	 */
    	public Row(String posId_, String installmentCount_, String label_,  String commissionText_, String shownTotal_, String logo_, String rowKind_, String total_, String commissionAmount_, String cardProgramme_, String amount_, String extraInstallments_) {
    		this.posId = posId_;
    		this.installmentCount = installmentCount_;
    		this.label = label_;
    		this.commissionText = commissionText_;
    		this.shownTotal = shownTotal_;
    		this.logo = logo_;
    		this.rowKind = rowKind_;
    		this.total = total_;
    		this.commissionAmount = commissionAmount_;
    		this.cardProgramme = cardProgramme_;
    		this.amount = amount_;
    		this.extraInstallments = extraInstallments_;
    	}
           
		public String getExtraInstallments() {
			return this.extraInstallments;
		}

		public String getPosId() {
			return this.posId;
		}

		public String getCardProgramme(){
			return this.cardProgramme;
		}
		
		public String getCommissionText(){
			return this.commissionText;
		}
		
		public String getInstallmentCount(){
			return this.installmentCount;
		}
		
		public String getLabel(){
			return this.label;
		}
		
		public String getRowKind(){
			return this.rowKind;
		}
		
		public String getShownTotal(){
			return this.shownTotal;
		}
		
		public String getAmount(){
			return this.amount;
		}
		
		public String getLogo(){
			return this.logo;
		}
		
		public String getCommissionAmount(){
			return this.commissionAmount;
		}
		
		public String getTotal(){
			return this.total;
		}

    }

    public ResponseTable(){
        rows = new ArrayList<Row>();
    }
    
    public void addRow(String posId_, String installmentCount_, String label_, String commissionText_, String shownTotal_, String logo_, String rowKind_, String total_, String commissionAmount_, String cardProgramme_, String amount_, String extraInstallments_){
    	
        // Arguments are copied in exactly the Row constructor's order; since all twelve are
        // String, a swapped pair still compiles and silently lands in the wrong field.
        Row _row = new Row(posId_, installmentCount_, label_, commissionText_, shownTotal_, logo_, rowKind_, total_, commissionAmount_, cardProgramme_, amount_, extraInstallments_);
        rows.add(_row);
	
	}
    
    public ArrayList<Row> getRows(){
    	return rows;
    }

}
