/*
 * A mutable record for one transaction entry, with account, category, amount, dates, payment and
 * recurrence data. The accessors read and write their fields with no checks or conversions.
 */
package com.apps.balli.mywallet;

/**
 * Fields are package-private, so code in this package can read or set them without the accessors.
 */
public class ExpenseDataHolder {

	int expAccId;
	/**
	 * The entry id is held as a String, while the account and category ids are ints.
	 */
	String expId;
	String expDate;
	  /**
	   * Stored as an int rather than a boolean, unlike isTransfer; its getter returns the value
	   * exactly as it was set.
	   */
	  int isIncome;
	  /**
	   * Amounts are binary floats, so decimal values like 0.1 are not exact and totals built from
	   * them can pick up rounding error.
	   */
	  float expAmount;
	 String expNote;
	 String expCatColor; 
	 String expPayeeName;
	 String expCatName;
	 int expCatId;
	 float expCummAmount;
	 boolean isTransfer;
	 int catIconId;
	 int isPaid;
	 int expRemindMeVal;
	 int expRepeatCycle;
	 int expRepeatFreq;
	 String expEndDate;
	 String rExpMonVal;
	/**
	 * Accessor names follow the field name, giving the lowercase r after get and set.
	 */
	public String getrExpMonVal() {
		return rExpMonVal;
	}

	public void setrExpMonVal(String rExpMonVal) {
		this.rExpMonVal = rExpMonVal;
	}

	public String getExpEndDate() {
		return expEndDate;
	}

	public void setExpEndDate(String expEndDate) {
		this.expEndDate = expEndDate;
	}

	public int getExpRepeatFreq() {
		return expRepeatFreq;
	}

	public void setExpRepeatFreq(int expRepeatFreq) {
		this.expRepeatFreq = expRepeatFreq;
	}

	public int getExpRepeatCycle() {
		return expRepeatCycle;
	}

	public void setExpRepeatCycle(int expRepeatCycle) {
		this.expRepeatCycle = expRepeatCycle;
	}

	public int getExpRemindMeVal() {
		return expRemindMeVal;
	}

	public void setExpRemindMeVal(int expRemindMeVal) {
		this.expRemindMeVal = expRemindMeVal;
	}

	public int getIsPaid() {
		return isPaid;
	}

	public void setIsPaid(int isPaid) {
		this.isPaid = isPaid;
	}

	public int getCatIconId() {
		return catIconId;
	}

	public void setCatIconId(int catIconId) {
		this.catIconId = catIconId;
	}

	public boolean isTransfer() {
		return isTransfer;
	}

	public void setTransfer(boolean isTransfer) {
		this.isTransfer = isTransfer;
	}

	public float getExpCummAmount() {
		return expCummAmount;
	}

	public void setExpCummAmount(float expCummAmount) {
		this.expCummAmount = expCummAmount;
	}

	public String getExpPayeeName() {
		return expPayeeName;
	}

	public void setExpPayeeName(String expPayeeName) {
		this.expPayeeName = expPayeeName;
	}

	public String getExpCatName() {
		return expCatName;
	}

	public void setExpCatName(String expCatName) {
		this.expCatName = expCatName;
	}

	public int getExpCatId() {
		return expCatId;
	}

	public void setExpCatId(int expCatId) {
		this.expCatId = expCatId;
	}

	public String getExpId() {
		return expId;
	}

	public void setExpId(String expId) {
		this.expId = expId;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getExpNote() {
		return expNote;
	}

	public void setExpNote(String expNote) {
		this.expNote = expNote;
	}

	public String getExpCatColor() {
		return expCatColor;
	}

	public void setExpCatColor(String expCatColor) {
		this.expCatColor = expCatColor;
	}

	public int getExpAccId() {
		return expAccId;
	}

	public void setExpAccId(int expAccId) {
		this.expAccId = expAccId;
	}

	public int getIsIncome() {
		return isIncome;
	}

	public void setIsIncome(int isIncome) {
		this.isIncome = isIncome;
	}

	public float getExpAmount() {
		return expAmount;
	}

	public void setExpAmount(float expAmount) {
		this.expAmount = expAmount;
	}
	
	 
}
