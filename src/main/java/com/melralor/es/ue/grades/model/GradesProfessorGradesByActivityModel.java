package com.melralor.es.ue.grades.model;

/**
 * Holds the last update of the grades by activity per key; those grades travel inside ActivitiesVO.
 * Persisted to "GradesProfessorGradesByActivityModel.fwd".
 */
public class GradesProfessorGradesByActivityModel extends GradesListModel {

    private static final long serialVersionUID = -5560827321908117744L;

    private static final String FILENAME = "GradesProfessorGradesByActivityModel.fwd";

    private static GradesProfessorGradesByActivityModel sGradesByActivityModel;

    private GradesProfessorGradesByActivityModel() {
    }

    /**
     * The first call reads the saved model, so Constants.CONTEXT must be set before.
     */
    public static GradesProfessorGradesByActivityModel getInstance() {
        if (sGradesByActivityModel == null) {
            synchronized (GradesProfessorGradesByActivityModel.class) {
                if (sGradesByActivityModel == null) {
                    Object saved = loadData(FILENAME);
                    sGradesByActivityModel = saved instanceof GradesProfessorGradesByActivityModel ? (GradesProfessorGradesByActivityModel) saved : new GradesProfessorGradesByActivityModel();
                }
            }
        }
        return sGradesByActivityModel;
    }

    public void removeModel() {
        removeModel(FILENAME);
    }
}
