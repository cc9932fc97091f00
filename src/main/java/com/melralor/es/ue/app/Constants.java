/*
 * Compile-time settings shared by the app: API server and credentials, Zubron version and session
 * flag, server method names, notification type codes, a public-role flag, the client URL, the push
 * sender id and the project name.
 */
package com.melralor.es.ue.app;

public class Constants {

	//Configuración Api
	public static final String SERVER = "https://api.example";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	//Configuracion Zubron
	public static final String ZUBRON_VERSION = "1.0";
	public static final boolean ZUBRON_HAS_SESSIONS = true;

	//Metodos
	public static final String ABOUT_US_GET_LIST = "aboutUsClient";
	/**
	 * Server method names used to fetch the list for each public section.
	 */
	public static final String OPEN_DAYS_GET_LIST = "openDaysClient";
	public static final String SCHOLARSHIP_GET_LIST = "scholarshipClient";
	/**
	 * Short codes, one per notification type, named by the constant.
	 */
	public static final String NOTIF_SCHOLARSHIP = "shp";
	public static final String NOTIF_PROGRAMS = "pro";
	public static final String NOTIF_FORUMS = "for";
	public static final String NOTIF_QUEUE = "que";
	public static final String NOTIF_TICKET = "tck";
	public static final String CERTIFICATE_FIRST_TIME = "certificateFirstTime";

	public static final boolean HAS_PUBLIC_ROLE = true;

	//Ruta cliente
	public static final String URL_CLIENT = "https://client.example/";

	//Id Google Project
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	//Nombre proyecto
	public static final String PROJECT_NAME = "ESMooestroEU";
}
