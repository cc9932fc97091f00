/*
 * Holds the shared keys and enum of the grades feature: the TYPE values that select which screen
 * GradesActivity builds, service and action names passed to the grades task, request parameter
 * names, JSON response field names and the two tab tags.
 */
package com.melralor.es.ue.grades;

public class GradesConstants {
    /**
     * GradesActivity's onCreate handles only STUDENT_COURSE and PROFESSOR_COURSE; the other values
     * add no fragment there.
     */
    public enum TYPE {STUDENT_COURSE, PROFESSOR_COURSE,PROFESSOR_ACTIVITIES,PROFESSOR_STUDENTS,ACTIVITY_DETAIL,STUDENT_DETAIL}
    //Services
    public static final String GRADES_ACTIVITIES_CLIENT = "gradesGetActivitiesAndGrades";
    public static final String GRADES_STUDENTS_CLIENT = "gradesGetStudentList";
    /**
     * GradesListFragment sends this service name with ACTION_GET_GRADES to fetch a student's
     * course grades.
     */
    public static final String GRADES_GRD_BY_COURSE_CLIENT = "gradesGetGradesByCourse";
    public static final String GRADES_GRD_BY_ACT_CLIENT = "gradesGetGradeListByActivityClient";

    //Actions
    public static final String ACTION_GET_GRADES = "ACTION_GET_GRADES";
    public static final String ACTION_GET_ACTIVITIES = "ACTION_GET_ACTIVITIES";
    public static final String ACTION_GET_STUDENTS = "ACTION_GET_STUDENTS";
    public static final String ACTION_GET_GRADES_BY_STU = "ACTION_GET_GRADES_BY_STU";

    //Parameters
    public static final String VIGENCY = "vigency";
    public static final String SUBJECT_ID = "subjectId";
    public static final String CAMPUS_ID = "campusId";
    public static final String KEY_GRADES = "grades";
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_STUDENT = "student";
    /**
     * KEY_ACT_ID and ACTIVITY_ID hold the same text, as do KEY_STU_ID and STUDENT_ID, so each pair
     * names one and the same key.
     */
    public static final String KEY_ACT_ID = "activityId";
    public static final String KEY_STU_ID = "studentId";
    public static final String KEY_STUDENTS = "students";
    public static final String KEY_GRADES_BY_ACT = "gradesByAct";
    public static final String KEY_ACTIVITIES = "activities";

    //JSON RESPONSE
    public static final String GRADES_ACTIVITIES_LIST_RESP = "gradesActivityListResponse";
    public static final String GRADES_LIST_BY_COURSE_RESP = "gradeListByCourseResponse";
    /**
     * Both list-field constants hold "list", so the two responses use the same inner field name.
     */
    public static final String GRADES_LIST_BY_COURSE_RESP_LIST = "list";
    public static final String GRADES_STUDENTS_LIST_RESP = "gradesStudentListResponse";
    public static final String GRADES_STUDENTS_LIST_RESP_LIST = "list";

    public static final String ACTIVITY_NAME = "activityName";
    public static final String ACTIVITY_ID = "activityId";
    public static final String USER_ID = "userId";
    public static final String STUDENT_ID = "studentId";
    public static final String STUDENT_NAME = "studentName";
    public static final String STUDENT_FULLNAME = "studentFullName";
    public static final String URL = "url";
    public static final String LEVEL = "level";
    public static final String IMAGE_URL_SMALL = "imageURLSmall";
    public static final String GRADE = "grade";
    public static final String TEXT = "text";
    public static final String LEGEND_ONE = "leyend1";
    public static final String LEGEND_TWO = "leyend2";
    public static final String USER_FULLNAME = "userFullName";

    /**
     * Set as tab tags in GradesActivity and compared with equals in onTabSelected, so the two
     * values only need to differ from each other.
     */
    public static final String TAB_ACTIVITIES = "ACTIVITIES";
    public static final String TAB_STUDENT = "STUDENT";


}
