/*
 * Mutable record holding the fields of a single retailer rather than a collection. It has thirteen
 * String fields, with all getters listed first and all setters after, and no other logic.
 */
package com.bellara.paywell.collectionofficer.activity.model;

public class RetailerList {
    /**
     * Identity, naming and last-transaction fields. All are held as raw text with no parsing, and
     * each stays null until its setter is called.
     */
    private String retailerId,retailerName,retailerAmount,retailerOutletName,retailerCOName,retailerLastTrxDate;
    /**
     * Status, sales and allocation figures, also kept as text. Callers must parse the average
     * sales and allocation amounts before computing with them, and both dates keep whatever format
     * they were set with.
     */
    private String retailerCode,retailerStatus,retailerAvgSales,retailerLastAllocation,retailerTotalAllocation,
                   retailerLastAllocationDate,retailerPhnNo;

    public String getRetailerId() {
        return retailerId;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public String getRetailerAmount() {
        return retailerAmount;
    }
    public String getRetailerCOName() {
        return retailerCOName;
    }

    public String getRetailerLastTrxDate() {
        return retailerLastTrxDate;
    }

    public String getRetailerOutletName() {
        return retailerOutletName;
    }

    public String getRetailerCode() {
        return retailerCode;
    }

    /**
     * Status is free text; no set of allowed values is checked here.
     */
    public String getRetailerStatus() {
        return retailerStatus;
    }

    /**
     * Returns the average sales exactly as set; "1200" and "1,200" would both be stored and
     * returned unchanged.
     */
    public String getRetailerAvgSales() {
        return retailerAvgSales;
    }

    public String getRetailerLastAllocation() {
        return retailerLastAllocation;
    }

    public String getRetailerTotalAllocation() {
        return retailerTotalAllocation;
    }

    public String getRetailerLastAllocationDate() {
        return retailerLastAllocationDate;
    }

    /**
     * The phone number is a String, so leading zeros are kept, which a numeric type would drop.
     */
    public String getRetailerPhnNo() {
        return retailerPhnNo;
    }

    /**
     * Each setter stores the reference it is given, with no trimming or null check. Replacing one
     * field leaves all the others untouched.
     */
    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public void setRetailerAmount(String retailerAmount) {
        this.retailerAmount = retailerAmount;
    }

    public void setRetailerOutletName(String retailerOutletName) {
        this.retailerOutletName = retailerOutletName;
    }

    public void setRetailerCOName(String retailerCOName) {
        this.retailerCOName = retailerCOName;
    }

    public void setRetailerLastTrxDate(String retailerLastTrxDate) {
        this.retailerLastTrxDate = retailerLastTrxDate;
    }

    public void setRetailerCode(String retailerCode) {
        this.retailerCode = retailerCode;
    }

    public void setRetailerStatus(String retailerStatus) {
        this.retailerStatus = retailerStatus;
    }

    public void setRetailerAvgSales(String retailerAvgSales) {
        this.retailerAvgSales = retailerAvgSales;
    }

    public void setRetailerLastAllocation(String retailerLastAllocation) {
        this.retailerLastAllocation = retailerLastAllocation;
    }

    public void setRetailerTotalAllocation(String retailerTotalAllocation) {
        this.retailerTotalAllocation = retailerTotalAllocation;
    }

    public void setRetailerLastAllocationDate(String retailerLastAllocationDate) {
        this.retailerLastAllocationDate = retailerLastAllocationDate;
    }

    public void setRetailerPhnNo(String retailerPhnNo) {
        this.retailerPhnNo = retailerPhnNo;
    }
}
