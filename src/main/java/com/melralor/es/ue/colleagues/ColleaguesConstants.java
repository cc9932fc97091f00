/*
 * Holds one shared string constant for the colleagues feature.
 */
package com.melralor.es.ue.colleagues;

public class ColleaguesConstants {

    public static final String COLLEAGUES_MASHUP = "colleaguesInTheWorldClient";

}
