/*
 * Holds one notification category as a serializable bean: its display category, its id and whether
 * the user has it switched on.
 */
package com.melralor.settings.model;

import java.io.Serializable;

/**
 * One notification category the user can switch on or off.
 */
public class SettingsNotificationVO implements Serializable {

    private static final long serialVersionUID = 7519934172530825841L;

    private String notificationCategory;
    private String notificationId;
    /**
     * Because the field is named isChecked, its accessors are getIsChecked and setIsChecked rather
     * than the usual isChecked pair; it starts false.
     */
    private boolean isChecked;

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
