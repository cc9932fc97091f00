/*
 * Holds string names for login actions and services. LoginFragment passes ACTION_LOGIN with
 * AUTH_LOGIN_CLIENT, and ACTION_HOW_TO_LOGIN with AUTH_LOGIN_HELP, to LoginTask.executeTask as its
 * first two arguments, so each pair names an action and the service it calls.
 */
package com.melralor.es.ue.publicinfo;

public class LoginConstants {

	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	public static final String RESTORE_PASSWORD_CLIENT = "passwordRecoverClient";
	public static final String INFORMATION="information";
	public static final String AUTH_LOGIN_CLIENT = "authLoginClientV3";
	public static final String LOGIN_RESPONSE = "loginResponse";
	public static final String REGISTER_CLIENT = "registerUserClient";
	public static final String ACTION_REGISTER = "ACTION_REGISTER";
	public static final String ACTION_RESTORE_PASSWORD = "ACTION_RESTORE_PASSWORD";
	public static final String ACTION_HOW_TO_LOGIN = "ACTION_HOW_TO_LOGIN";
	public static final String ACTION_MULTIPROFILE = "ACTION_MULTIPROFILE";
	public static final String HELP_RESPONSE = "helpResponse";
	public static final String AUTH_LOGIN_HELP = "authLoginHelp";
	public static final String ACTION_DAILY_LOGIN = "ACTION_DAILY_LOGIN";
	
}
