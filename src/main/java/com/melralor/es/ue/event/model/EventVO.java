package com.melralor.es.ue.event.model;

import java.io.Serializable;

/**
 * One course event, kept in the lists of EventModel.
 */
public class EventVO implements Serializable {

    private static final long serialVersionUID = 1964480352219631877L;
}
