/*
 * A Serializable holder for one question of a questionnaire. Its fields are set through setters
 * and read through getters where these exist, with no checks or copies. The option and condition
 * lists are therefore the very lists handed in, and a caller that changes them changes the
 * question.
 */
package com.melralor.es.ue.tickets.model;

import java.io.Serializable;
import java.util.List;

/**
 * A question of a catalog item's questionnaire. mandatory "1" means required; answer holds
 * what the user entered, hidden whether its conditions hide it.
 */
public class Question implements Serializable {

    /**
     * A fixed stream identity; altering it makes questions serialized with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -8857446915313003771L;

    private String id;
    private String qtype;
    private String order;
    private String statement;
    /**
     * Kept as text, so the required check is a string comparison with "1"; any other value, null
     * included, counts as not required.
     */
    private String mandatory;
    private String dependsOn;
    private String answer;
    /**
     * Primitive, so it is false until setHidden runs, and a new question starts visible.
     */
    private boolean hidden;
    /**
     * Stays null until set; an empty list and null are different states that callers must each
     * handle.
     */
    private List<QuestionOption> optionList;
    /**
     * Shares the caller's list reference, like optionList, so edits made after setConditionsList
     * show up here.
     */
    private List<QuestionCondition> conditionsList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQtype() {
        return qtype;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public void setDependsOn(String dependsOn) {
        this.dependsOn = dependsOn;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public List<QuestionOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<QuestionOption> optionList) {
        this.optionList = optionList;
    }

    public List<QuestionCondition> getConditionsList() {
        return conditionsList;
    }

    public void setConditionsList(List<QuestionCondition> conditionsList) {
        this.conditionsList = conditionsList;
    }
}
