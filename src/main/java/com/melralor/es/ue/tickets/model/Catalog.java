package com.melralor.es.ue.tickets.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An entry of the service catalog: a folder (type "folder", catalogList holds its entries) or an
 * item (type "item") whose questionnaire qId is loaded into questionList; questionUpdated is
 * when that happened (Date(0) = never).
 */
public class Catalog implements Serializable {

    private static final long serialVersionUID = -1216095117722434357L;

    private String name;
    private String type;
    private String id;
    private String qId;
    private Date questionUpdated;
    private List<Catalog> catalogList;
    private List<Question> questionList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public Date getQuestionUpdated() {
        return questionUpdated;
    }

    public void setQuestionUpdated(Date questionUpdated) {
        this.questionUpdated = questionUpdated;
    }

    public List<Catalog> getCatalogList() {
        return catalogList;
    }

    public void setCatalogList(List<Catalog> catalogList) {
        this.catalogList = catalogList;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }
}
