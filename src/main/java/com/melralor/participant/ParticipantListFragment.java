/*
 * Shows the participant list for the current key. It first fills the adapter with what
 * ParticipantModel already holds, then starts a ParticipantTask for the list web service, forcing
 * a refresh when the user swipes. Request parameters come from the app's shared preferences plus,
 * when a course was given, course fields read by reflection. Adapter, activity, key, swipe layout,
 * empty-list view and a visibility flag are static fields shared across instances, and onResume
 * and onPause keep the flag in step with the screen. Tapping a row opens ParticipantDetailFragment
 * on the back stack.
 */
package com.melralor.participant;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.participant.model.ParticipantModel;
import com.melralor.participant.model.ParticipantVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ParticipantListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    // ARRAY OF ITEMS
    private List<ParticipantVO> mItems;

    public static ParticipantAdapter mAdapter;

    private static final String SCREEN_NAME = "PARTICIPANT LIST";

    private Object courseSelected;
    private String courseVO;

    /**
     * True from view creation or resume until the next pause.
     */
    public static boolean isVisible = false;

    public static ParticipantActivity activity;
    /**
     * Model lookup key for the list, the last-update label and the task; because it is static,
     * later instances reuse it.
     */
    public static String key;

    // SWIPE REFRESH
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // INFLATE THE LAYOUT FOR THIS FRAGMENT
        View viewParent = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        viewParent.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // CAST THE ACTIVITY
        activity = (ParticipantActivity) getActivity();
        Bundle bundle = getArguments();

        if (bundle != null) {
            // This is the same content map the activity received, passed through as fragment
            // arguments. With no arguments, no course is set and key keeps its earlier static
            // value.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");

            // If the content has no "com.melralor.key", key keeps its previous static value.
            if (content.containsKey("com.melralor.key")) {
                key = (String) content.get("com.melralor.key");
            }
            if (content.containsKey("course")) {
                // GET COURSE
                courseSelected = (Object) content.get("course");
                courseVO = ModulesModel.getInstance().getClass("course", "vo");
            }
        }

        // GET COLORS
        String[] methods = new String[]{"text_color2", "text_color3", "text_color1"};

        // Indexes 0 to 2 become the adapter's name, role and status colours, so text_color2
        // colours names, text_color3 colours roles and text_color1 colours last-seen times.
        int[] colors = StyleMelralor.getColors(ParticipantConstants.KEY_MODULE, methods, ((ParticipantActivity) getActivity()).colorsMap);


        // SET HEADER TITLE
        activity.setTitle(getString(R.string.participant_list_title));
        //  SWIPE REFRESH
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(viewParent, R.id.participant_container, this);
        // EMPTY LIST
        mEmptyList = (TextView) viewParent.findViewById(R.id.participant_list_empty);
        // GET ALL PARTICIPANTS
        mItems = ParticipantModel.getInstance().getParticipantList(key);
        // CREATE ADAPTER
        mAdapter = new ParticipantAdapter(getActivity(), mItems, R.layout.participant_list_cell_item_normal_p_style1, colors);
        // SET LIST VISIBILITY
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
        // SET LIST
        final ListView listView = (ListView) viewParent.findViewById(R.id.participant_list);
        // ATTACHED ADAPTER TO LISTVIEW
        listView.setAdapter(mAdapter);
        // mItems is the model's list handed to the adapter, and onItemClick indexes it by row
        // position, so both must refer to the same list.
        listView.setOnItemClickListener(this);

        // VISIBLE EVENT
        isVisible = true;

        // CALL WS
        executeTask(false);

        return viewParent;
    }

    // GET PARAMETERS TO CALL WS

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // The preferences file is named after the package. roleId comes from the profile entry,
        // missing values become null, and userToken falls back to a fixed default.
        parameters.put("roleId", prefs.getString("profile", null));
        parameters.put("userId", prefs.getString("userId", null));
        parameters.put("userToken", prefs.getString("userToken", "NOMOODLE"));
        String userData = prefs.getString("userData", null);
        // userData is stored as a string and sent parsed into a JSON object.
        JSONObject userDataJson = JsonParser.createJSONObject(userData);
        parameters.put("userData", userDataJson);
        // Course fields are read by getter name on the class named by courseVO; with no course,
        // none of the four course keys is added.
        if (courseSelected != null) {
            // GET COURSE ID LMS
            String courseIdLMS = ReflectionMelralor.getStringField(courseVO, courseSelected, "getCourseIdLMS");
            // GET COURSE DATA
            JSONObject courseData = ReflectionMelralor.getJsonObjectField(courseVO, courseSelected, "getCourseData");

            // GET COURSE ID
            String courseId = ReflectionMelralor.getStringField(courseVO, courseSelected, "getCourseId");
            String courseNC = ReflectionMelralor.getStringField(courseVO, courseSelected, "getCourseNC");
            parameters.put("courseIdLMS", courseIdLMS);
            parameters.put("courseData", courseData);
            parameters.put("courseNC", courseNC);
            parameters.put("courseId", courseId);
        }


        return parameters;

    }

    // EXECUTE TASK
    private void executeTask(boolean forceRefresh) {
        // forceRefresh is false on first load and true from a swipe. The same static key used for
        // the model lookups is given to the task.
        ParticipantTask task = new ParticipantTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);

        // The service name is looked up in ModulesModel under the module key and "list".
        task.executeTask(ParticipantConstants.ACTION_GET_PARTICIPANT_LIST, ModulesModel.getInstance().getMashupName(ParticipantConstants.KEY_MODULE, "list"), getParameters());
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // GET FRAGMENT MANAGER
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // CREATE A NEW BUNDLE
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.key", mItems.get(position));
        // The course must be Serializable or null for this cast to succeed.
        bundle.putSerializable("course", (Serializable) courseSelected);
        bundle.putSerializable("appearance", ((ParticipantActivity) getActivity()).colorsMap);
        // CREATE A NEW FRAGMENT
        ParticipantDetailFragment viewFragment = new ParticipantDetailFragment();
        viewFragment.setArguments(bundle);
        // LOAD
        fragmentTransaction.replace(R.id.main_container, viewFragment);
        // ADD TO BACK STACK
        fragmentTransaction.addToBackStack("PARTICIPANT_DESCRIPTION");
        // EXECUTE CHANGES
        fragmentTransaction.commit();
        // The back stack entry lets back navigation return to this list, and pending work runs at
        // once so the detail view is created immediately.
        fm.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last-update label and the empty-list state from the model each time the
        // screen returns, so both reflect whatever the model holds now.
        FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ParticipantModel.getInstance().getParticipantList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Only clear the static references if they still belong to this fragment's view.
        if (view != null && mEmptyList != null && view.findViewById(R.id.participant_list_empty) == mEmptyList) {
            mAdapter = null;
            activity = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }
}
