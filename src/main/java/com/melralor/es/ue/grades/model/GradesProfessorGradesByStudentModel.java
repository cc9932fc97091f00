package com.melralor.es.ue.grades.model;

import java.util.List;

/**
 * Caches one student's grades in a course per key.
 * Persisted to "GradesProfessorGradesByStudentModel.fwd".
 */
public class GradesProfessorGradesByStudentModel extends GradesListModel {

    private static final long serialVersionUID = 7315528364771193720L;

    private static final String FILENAME = "GradesProfessorGradesByStudentModel.fwd";

    private static GradesProfessorGradesByStudentModel sGradesByStudentModel;

    private GradesProfessorGradesByStudentModel() {
    }

    /**
     * The first call reads the saved model, so Constants.CONTEXT must be set before.
     */
    public static GradesProfessorGradesByStudentModel getInstance() {
        if (sGradesByStudentModel == null) {
            synchronized (GradesProfessorGradesByStudentModel.class) {
                if (sGradesByStudentModel == null) {
                    Object saved = loadData(FILENAME);
                    sGradesByStudentModel = saved instanceof GradesProfessorGradesByStudentModel ? (GradesProfessorGradesByStudentModel) saved : new GradesProfessorGradesByStudentModel();
                }
            }
        }
        return sGradesByStudentModel;
    }

    public void persistData() {
        persistData(FILENAME);
    }

    public void removeModel() {
        removeModel(FILENAME);
    }

    /**
     * Never null: an unknown key gives an empty list.
     */
    public List<GradesVO> getStudentList(String key) {
        return getList(key);
    }

    public void setStudentList(String key, List<GradesVO> list) {
        setList(key, list);
    }
}
