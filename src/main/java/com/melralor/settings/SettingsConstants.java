package com.melralor.settings;

/**
 * The purpose of this class is hold the constant values of the Settings module.
 *
 *
 */
public class SettingsConstants {
    
    /** The Constant KEY_MODULE. */
    public final static String KEY_MODULE = "settings";
    
    /** The Constant ACTION_GET_NOTIFICATION_PREFERENCES. */
    public final static String ACTION_GET_NOTIFICATION_PREFERENCES = "ACTION_GET_NOTIFICATION_PREFERENCES";
    
    /** The Constant ACTION_SAVE_NOTIFICATION_PREFERENCES. */
    public final static String ACTION_SAVE_NOTIFICATION_PREFERENCES = "ACTION_SAVE_NOTIFICATION_PREFERENCES";
}
