/*
 * String keys shared by the module: the module key used for model, help, colour and mashup
 * lookups, the two screen types, and request action names.
 */
package com.melralor.participant;

public class ParticipantConstants {

    // KEY MODULE
    public static final String KEY_MODULE = "participant";
    // TYPE
    public static final String TYPE_LIST = "TYPE_LIST";
    public static final String TYPE_SELECT_LIST = "TYPE_SELECT_LIST";
    // ACTIONS
    public static final String ACTION_GET_PARTICIPANT_LIST = "ACTION_GET_PARTICIPANT_LIST";
    public static final String ACTION_GET_PARTICIPANT_SELECT_LIST = "ACTION_GET_PARTICIPANT_SELECT_LIST";
}
