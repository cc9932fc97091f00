/*
 * Name of the server call that returns the professional development list.
 */
package com.melralor.es.ue.professionaldevelopment;

public class ProfessionalDevConstants {
	
	public static final String GET_LIST = "professionalDevelopmentClient";
}
