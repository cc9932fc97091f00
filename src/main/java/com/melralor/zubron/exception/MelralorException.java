package com.melralor.zubron.exception;

/**
 * Checked exception a mashup callback may throw. MelralorTask catches it around each callback.
 */
public class MelralorException extends Exception {

	private static final long serialVersionUID = 1L;

}
