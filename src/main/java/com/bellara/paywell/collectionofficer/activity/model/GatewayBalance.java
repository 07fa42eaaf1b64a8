/*
 * Plain mutable record of one gateway balance entry. It has ten String fields, each with a getter
 * and a setter, and no other logic.
 */
package com.bellara.paywell.collectionofficer.activity.model;

public class GatewayBalance {
    /**
     * Every value is kept as the raw text it was given, amounts and the date-time included.
     * Nothing is parsed, trimmed or validated, and a field that was never set reads back as null.
     */
    private String gatewayId,gatewayRetailerCode,gatewayAmount,gatewayStatusCode,gatewayStatusMessage,gatewayAddDatetime,
            gatewayRetailerOutletName,gatewayRequestId,gatewayMerchantId,gatewayTotalAllocation;

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getGatewayRetailerCode() {
        return gatewayRetailerCode;
    }

    public void setGatewayRetailerCode(String gatewayRetailerCode) {
        this.gatewayRetailerCode = gatewayRetailerCode;
    }

    /**
     * Returns the amount exactly as it was set, so "150.00" and "150" stay different strings.
     * Callers must parse it themselves before doing any arithmetic.
     */
    public String getGatewayAmount() {
        return gatewayAmount;
    }

    /**
     * Stores the reference as given, with no trimming or null check. Setting one field never
     * changes any other.
     */
    public void setGatewayAmount(String gatewayAmount) {
        this.gatewayAmount = gatewayAmount;
    }

    public String getGatewayStatusCode() {
        return gatewayStatusCode;
    }

    public void setGatewayStatusCode(String gatewayStatusCode) {
        this.gatewayStatusCode = gatewayStatusCode;
    }

    public String getGatewayStatusMessage() {
        return gatewayStatusMessage;
    }

    public void setGatewayStatusMessage(String gatewayStatusMessage) {
        this.gatewayStatusMessage = gatewayStatusMessage;
    }

    /**
     * The date-time is text in whatever format the setter received; no format is enforced here.
     */
    public String getGatewayAddDatetime() {
        return gatewayAddDatetime;
    }

    public void setGatewayAddDatetime(String gatewayAddDatetime) {
        this.gatewayAddDatetime = gatewayAddDatetime;
    }

    public String getGatewayRetailerOutletName() {
        return gatewayRetailerOutletName;
    }

    public void setGatewayRetailerOutletName(String gatewayRetailerOutletName) {
        this.gatewayRetailerOutletName = gatewayRetailerOutletName;
    }

    public String getGatewayRequestId() {
        return gatewayRequestId;
    }

    public void setGatewayRequestId(String gatewayRequestId) {
        this.gatewayRequestId = gatewayRequestId;
    }

    public String getGatewayMerchantId() {
        return gatewayMerchantId;
    }

    public void setGatewayMerchantId(String gatewayMerchantId) {
        this.gatewayMerchantId = gatewayMerchantId;
    }

    /**
     * The total allocation is stored alongside the single amount, and no relation between the two
     * is enforced.
     */
    public String getGatewayTotalAllocation() {
        return gatewayTotalAllocation;
    }

    public void setGatewayTotalAllocation(String gatewayTotalAllocation) {
        this.gatewayTotalAllocation = gatewayTotalAllocation;
    }
}
