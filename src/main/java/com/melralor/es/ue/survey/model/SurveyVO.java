/*
 * Serializable value object holding one survey's identifiers, question and description texts,
 * link, subject, professor and program details, plus the current user's status. Every field except
 * questionsSync is a String; each has a plain getter and setter with no checks or conversions. So
 * a fresh instance holds null in every String field and false in questionsSync until a caller sets
 * them.
 */
package com.melralor.es.ue.survey.model;

import java.io.Serializable;

public class SurveyVO implements Serializable {

	/**
	 * Fixed so the serialized form stays compatible across builds; changing it makes instances
	 * serialized earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2061147563145639086L;
	
	private String surveyId;
	private String surveyName;
	private String surveyQuestion;
	private String surveyDescription;
	private String url;
	private String subjectName;
	private String subjectType;
	private String professorName;
	private String programCode;
	private String programName;
	/**
	 * Kept as text: no parsing or date checks happen here, so its format is whatever the caller
	 * stores.
	 */
	private String validatyDate;
	private String subjectId;
	private String professorId;
	/**
	 * Set on its own, independent of statusDisplay; setting one never updates the other.
	 */
	private String userStatus;
	/**
	 * Primitive, so it reads false until set and can never be null, unlike the String fields.
	 */
	private boolean questionsSync;
	private String statusDisplay;

	
	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}

	public String getValidatyDate() {
		return validatyDate;
	}

	public void setValidatyDate(String validatyDate) {
		this.validatyDate = validatyDate;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyQuestion() {
		return surveyQuestion;
	}

	public void setSurveyQuestion(String surveyQuestion) {
		this.surveyQuestion = surveyQuestion;
	}

	public String getSurveyDescription() {
		return surveyDescription;
	}

	public void setSurveyDescription(String surveyDescription) {
		this.surveyDescription = surveyDescription;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getProfessorName() {
		return professorName;
	}

	public void setProfessorName(String professorName) {
		this.professorName = professorName;
	}

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getProfessorId() {
		return professorId;
	}

	public void setProfessorId(String professorId) {
		this.professorId = professorId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	/**
	 * Boolean accessor uses the JavaBeans is-prefix, so bean-based tools map it to the property
	 * questionsSync.
	 */
	public boolean isQuestionsSync() {
		return questionsSync;
	}

	public void setQuestionsSync(boolean questionsSync) {
		this.questionsSync = questionsSync;
	}

	public String getStatusDisplay() {
		return statusDisplay;
	}

	public void setStatusDisplay(String statusDisplay) {
		this.statusDisplay = statusDisplay;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}
}
