/*
 * Shows the user's surveys in a two-line list. onCreate reads the type from the launch content and
 * wires an empty adapter to the list. Every onResume builds the request parameters from the app's
 * private preferences and starts a SurveyTask, which calls showSurveys with the parsed rows.
 * showSurveys replaces the adapter's content and passes the new count to the empty-list label
 * helper. A tap opens MelralorWebView on the survey's URL, with its name as title.
 */
package com.melralor.es.ue.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.es.ue.survey.model.SurveyVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the user's surveys of the type in the launch content, with their status and the date they
 * are open until. A tap opens the survey's web page.
 */
public class SurveyActivity extends ActivityMelralor implements AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "SURVEY LIST";

    /**
     * Kept as the raw Object from the content map. It stays null when the intent has no extras or
     * no content, and onResume then sends it as the text "null" through String.valueOf.
     */
    private Object type;
    private TextView mEmptyList;
    private ArrayAdapter<SurveyVO> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field already holds this name while the superclass
        // code runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_list_view_normal_p_style1);
        setTitle(getString(R.string.survey_list_title));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The cast is unchecked: if the value under this key is not a HashMap, a
            // ClassCastException is thrown here.
            HashMap<String, Object> content = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");
            if (content != null) {
                type = content.get("com.melralor.type");
            }
        }

        mEmptyList = (TextView) findViewById(R.id.survey_list_empty);
        // The list starts empty and gets rows only through showSurveys; simple_list_item_2
        // supplies text1 for the name and text2 for the status line.
        mAdapter = new ArrayAdapter<SurveyVO>(this, android.R.layout.simple_list_item_2, new ArrayList<SurveyVO>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is, and only a missing one is inflated, since
                // both layouts carry the same two text views.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                // The second line formats survey_status with the status text and the validity date
                // as rendered by MelralorDate.
                SurveyVO item = getItem(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getSurveyName());
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(getString(R.string.survey_status,
                        item.getStatusDisplay(), MelralorDate.getDate(getContext(), item.getValidatyDate())));
                return convertView;
            }
        };
        ListView list = (ListView) findViewById(R.id.survey_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // Runs once per creation, not on each resume, so notifications under "srv" are marked read
        // when the screen opens.
        NotificationCore.markAllRead("srv", this);
    }

    /**
     * Loads the list on every return, so a survey answered in the web page shows its new status.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are named after the package. A missing value is sent as null, except
        // userToken, which falls back to "NOMOODLE"; the userData string is parsed into a JSON
        // object first.
        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getString("userId", null));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
        params.put("userToken", user.getString("userToken", "NOMOODLE"));
        params.put("type", String.valueOf(type));

        // The dialog cannot be cancelled and is handed to the task, which stores it in the base
        // class's dialog field.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(false);
        // A new task is started on every resume. SurveyTask.executeTask uses only the mashup name
        // and params, so the action argument has no effect on the call.
        new SurveyTask(this, dialog).executeTask(SurveyConstants.ACTION_GET_SURVEY_LIST, SurveyConstants.SURVEY_LIST_CLIENT, params);
    }

    /**
     * Called from SurveyTask with the parsed rows. Clearing first makes a reload replace the rows
     * instead of appending them; an empty answer leaves the adapter empty and passes 0 to the
     * empty-list helper.
     */
    public void showSurveys(List<SurveyVO> surveys) {
        mAdapter.clear();
        mAdapter.addAll(surveys);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, surveys.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight to the adapter item, since this list has no header views added.
        SurveyVO survey = mAdapter.getItem(position);
        Intent intent = new Intent(this, MelralorWebView.class);
        intent.putExtra("melralor.KEY_URL", survey.getUrl());
        intent.putExtra("melralor.KEY_TITLE", survey.getSurveyName());
        intent.putExtra("melralor.KEY_SCREEN_NAME", "SURVEY");
        intent.putExtra("melralor.KEY_MORE", true);
        startActivity(intent);
    }

    @Override
    public void setKeyModule() {
    }

    /**
     * Left empty: the rows live only in mAdapter, so there is no shared model to drop.
     */
    @Override
    public void removeModel() {
    }
}
