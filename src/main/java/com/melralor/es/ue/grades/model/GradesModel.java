package com.melralor.es.ue.grades.model;

import java.util.List;

/**
 * Caches a student's grades of one course per key.
 * Persisted to "GradesModel.fwd".
 */
public class GradesModel extends GradesListModel {

    private static final long serialVersionUID = 4410512875413350261L;

    private static final String FILENAME = "GradesModel.fwd";

    private static GradesModel sGradesModel;

    private GradesModel() {
    }

    /**
     * The first call reads the saved model, so Constants.CONTEXT must be set before.
     */
    public static GradesModel getInstance() {
        if (sGradesModel == null) {
            synchronized (GradesModel.class) {
                if (sGradesModel == null) {
                    Object saved = loadData(FILENAME);
                    sGradesModel = saved instanceof GradesModel ? (GradesModel) saved : new GradesModel();
                }
            }
        }
        return sGradesModel;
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
    public List<GradesVO> getGradesList(String key) {
        return getList(key);
    }

    public void setGradesList(String key, List<GradesVO> list) {
        setList(key, list);
    }
}
