package com.melralor.es.ue.survey;

/**
 * Survey types, actions and the survey list mashup with the root key of its answer.
 */
public class SurveyConstants {

    /**
     * Kind of surveys a list shows. Travels inside the launch content map, so it must stay
     * Serializable (enums are).
     */
    public enum TYPE { SURVEY_GENERAL }

    public static final String ACTION_GET_SURVEY_LIST = "ACTION_GET_SURVEY_LIST";
    public static final String SURVEY_LIST_CLIENT = "surveyGetListClient";
    public static final String SURVEY_RESPONSE = "surveyResponse";
}
