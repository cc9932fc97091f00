package com.melralor.es.ue.grades.model;

import java.util.List;

/**
 * Caches the gradable activities of a course (each with its students' grades) per key.
 * Persisted to "GradesProfessorActivitiesModel.fwd".
 */
public class GradesProfessorActivitiesModel extends GradesListModel {

    private static final long serialVersionUID = -2089915342262384763L;

    private static final String FILENAME = "GradesProfessorActivitiesModel.fwd";

    private static GradesProfessorActivitiesModel sActivitiesModel;

    private GradesProfessorActivitiesModel() {
    }

    /**
     * The first call reads the saved model, so Constants.CONTEXT must be set before.
     */
    public static GradesProfessorActivitiesModel getInstance() {
        if (sActivitiesModel == null) {
            synchronized (GradesProfessorActivitiesModel.class) {
                if (sActivitiesModel == null) {
                    Object saved = loadData(FILENAME);
                    sActivitiesModel = saved instanceof GradesProfessorActivitiesModel ? (GradesProfessorActivitiesModel) saved : new GradesProfessorActivitiesModel();
                }
            }
        }
        return sActivitiesModel;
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
    public List<ActivitiesVO> getActivitiesList(String key) {
        return getList(key);
    }

    public void setActivitiesList(String key, List<ActivitiesVO> list) {
        setList(key, list);
    }
}
