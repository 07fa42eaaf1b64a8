/*
 * Holds one notification's eight text fields as a plain bean: each setter stores its string as
 * given and the matching getter returns it, with no parsing or checks.
 */
package com.bellara.paywell.collectionofficer.activity.model;

/**
 * Has only the default constructor, so objects are filled field by field through the setters.
 */
public class Notification {
    /**
     * All fields are Strings and stay null until set, so a reader must allow for null in any field
     * left unset. The balance-return value is kept as text, not as a number.
     */
    private String notificationId,notificationStatus,notificationTitle,notificationMsg,notificationDate,notificationType,notificationBalanceReturn,notificationImage;

    public String getNotificationId() {
        return notificationId;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationMsg() {
        return notificationMsg;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getNotificationBalanceReturn() {
        return notificationBalanceReturn;
    }

    public String getNotificationImage() {
        return notificationImage;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setNotificationMsg(String notificationMsg) {
        this.notificationMsg = notificationMsg;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setNotificationBalanceReturn(String notificationBalanceReturn) {
        this.notificationBalanceReturn = notificationBalanceReturn;
    }

    public void setNotificationImage(String notificationImage) {
        this.notificationImage = notificationImage;
    }
}
