/*
 * Sends the survey list request and turns its answer into SurveyVO rows for SurveyActivity.
 * executeTask only sets the error flag and calls the mashup. When the answer arrives, the base
 * class handles it first, then the object under surveyResponse is read and its status chooses the
 * branch: "OK" builds the rows and calls showSurveys, "NOK" shows the server's message, and
 * anything else shows the default error. The context given to the constructor must be a
 * SurveyActivity, because the OK branch casts it.
 */
package com.melralor.es.ue.survey;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.survey.model.SurveyVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the survey list and hands it to SurveyActivity.
 */
public class SurveyTask extends MelralorTask {

    public SurveyTask(Context context, ProgressDialog dialog) {
        super(context);
        // dialog is a base-class field; SurveyActivity passes a loading dialog that cannot be
        // cancelled.
        this.dialog = dialog;
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
        showError = true;
        return callMashup(mashup, params);
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        // The base implementation runs first, and the parsing below reads its response field
        // rather than result itself.
        super.mashupFinishedWithResponse(result);
        JSONObject data = JsonParser.getJSONObject(String.valueOf(response), SurveyConstants.SURVEY_RESPONSE);
        // A missing status becomes "ERR", which matches neither branch and ends in the default
        // error toast.
        String status = JsonParser.getString(data, "status", "ERR");

        if ("OK".equals(status)) {
            // data is turned back into text because getJSONArray takes a string source here.
            JSONArray list = JsonParser.getJSONArray(data.toString(), "list");
            List<SurveyVO> surveys = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                // Every field read below has a default, "" for text and false for questionsSync,
                // so an item with missing keys still becomes a row.
                JSONObject item = list.optJSONObject(i);
                SurveyVO survey = new SurveyVO();
                survey.setSurveyId(JsonParser.getString(item, "surveyId", ""));
                survey.setSurveyName(JsonParser.getString(item, "surveyName", ""));
                survey.setSurveyQuestion(JsonParser.getString(item, "surveyQuestion", ""));
                survey.setSurveyDescription(JsonParser.getString(item, "surveyDescription", ""));
                survey.setUrl(JsonParser.getString(item, "url", ""));
                survey.setSubjectName(JsonParser.getString(item, "subjectName", ""));
                survey.setSubjectType(JsonParser.getString(item, "subjectType", ""));
                survey.setSubjectId(JsonParser.getString(item, "subjectId", ""));
                survey.setProfessorName(JsonParser.getString(item, "professorName", ""));
                survey.setProfessorId(JsonParser.getString(item, "professorId", ""));
                survey.setProgramCode(JsonParser.getString(item, "programCode", ""));
                survey.setProgramName(JsonParser.getString(item, "programName", ""));
                survey.setValidatyDate(JsonParser.getString(item, "validatyDate", ""));
                survey.setUserStatus(JsonParser.getString(item, "userStatus", ""));
                survey.setStatusDisplay(JsonParser.getString(item, "statusDisplay", ""));
                survey.setQuestionsSync(JsonParser.getBoolean(item, "questionsSync", false));
                surveys.add(survey);
            }
            ((SurveyActivity) getContext()).showSurveys(surveys);
        } else if ("NOK".equals(status)) {
            showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
        } else {
            showToast(getContext().getString(R.string.defaultError));
        }
    }
}
