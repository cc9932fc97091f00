/*
 * Groups one gradable activity with the grades of its students; section rows share this type and
 * are told apart by cellId.
 */
package com.melralor.es.ue.grades.model;

import java.io.Serializable;
import java.util.List;

/**
 * A gradable activity of a course (a section header when cellId is "section") with its students' grades.
 */
public class ActivitiesVO implements Serializable {

    /**
     * Changing it makes saved activity caches unreadable.
     */
    private static final long serialVersionUID = 6642009178143852101L;

    private String activityId;
    private String activityName;
    private String cellId;
    /**
     * Null until setStudentList runs. Lists of ActivitiesVO are saved whole with Java
     * serialization by GradesProfessorActivitiesModel, so every GradesByActivityVO in this list
     * must stay Serializable too.
     */
    private List<GradesByActivityVO> studentList;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public List<GradesByActivityVO> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<GradesByActivityVO> studentList) {
        this.studentList = studentList;
    }
}
