package com.melralor.participant;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * ParticipantSelectListFragment
 *
 * @access public
 */

public class ParticipantSelectListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned to the inherited screenName in onCreateView.
     */
    private static final String SCREEN_NAME = "PARTICIPANT LIST";
    /**
     * These static fields are shared with ParticipantTask. It updates this screen's list, empty
     * message, spinner and menu only while isVisible is true and its own key equals this key.
     */
    public static boolean isVisible;
    public static String key;
    public static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /** Item menu */
    public static Menu mOptionsMenu;

    /** Activity */
    public static ParticipantActivity activity;

    /** Items */
    private List<ParticipantVO> mItems;

    /** Adapter */
    public static ParticipantAdapter mAdapter;

    /**
     * Read by reflection through the class named in courseVO. It is set only when the arguments
     * carry "course".
     */
    private Object courseSelected;
    private String courseVO;
    private Class<?> classToLoad;
    private HashMap<String, Object> contentToLoad = new HashMap<>();

    /*===========================================================================================*/
    /* METHODS                                                                                   */
    /*===========================================================================================*/

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation). This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     *
     * @return @code{View} The View for the fragment's UI, or null
     * @access public
     */
    @TargetApi(14)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = (ParticipantActivity) getActivity();

        Bundle mBundle = this.getArguments();
        if (mBundle != null) {

            // The arguments carry a map under "com.melralor.content". Of that map, this code reads
            // only the keys "com.melralor.key", "course" and "class".
            HashMap<String, Object> data = (HashMap<String, Object>) mBundle.getSerializable("com.melralor.content");

            if (data.containsKey("com.melralor.key")) {
                key = (String) data.get("com.melralor.key");
            }

            if (data.containsKey("course")) {
                courseSelected = data.get("course");
                courseVO = ModulesModel.getInstance().getClass("course", "vo");
            }

            if (data.containsKey("class")) {
                classToLoad = (Class<?>) data.get("class");
                // This nested map becomes the payload passed to classToLoad. Choosing the menu
                // item adds "course", "participant" and "appearance" to it.
                contentToLoad = (HashMap<String, Object>) data.get("com.melralor.content");
            }

        }

        /* setup values to style component*/
        String[] style = {"text_color2", "text_color3", "text_color1"};
        int[] styleColors = StyleMelralor.getColors("participant", style, ((ParticipantActivity) getActivity()).colorsMap);

        activity.setTitle(getString(R.string.participant_select_list_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.participant_container, this);

        // get empty participant list message
        mEmptyList = (TextView) rootView.findViewById(R.id.participant_list_empty);

        // get items list
        mItems = ParticipantModel.getInstance().getParticipantList(key);

        // The empty message is first set from the cached list. ParticipantTask and onResume set it
        // again later.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        // Unchecks every cached item so each visit starts with an empty selection.
        for (ParticipantVO obj : mItems)
        {
            obj.setChecked(false);
        }

        // configure adapter
        mAdapter = new ParticipantAdapter(getActivity(), mItems, R.layout.participant_list_cell_select_normal_p_style1, styleColors);

        // configure list view
        ListView mList = (ListView) rootView.findViewById(R.id.participant_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setEmptyView(rootView.findViewById(R.id.participant_list_empty));

        ParticipantSelectListFragment.isVisible = true;

        // Not forced, so ParticipantTask calls the mashup only when it judges the cache stale. The
        // cached list stays on screen in the meantime.
        executeTask(false);

        // show Ab Menu
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    /*
         * Initialize the contents of the Activity's standard options menu. You
         * should place your menu items in to menu. For this method to be called,
         * you must have first called {@link #setHasOptionsMenu}.
         * @access public
         */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept static so showItemMenu can reach it when ParticipantTask calls it after a load.
        // showItemMenu needs this method to have run first.
        mOptionsMenu = menu;
        super.onCreateOptionsMenu(mOptionsMenu, inflater);
        inflater.inflate(R.menu.menu_participant, mOptionsMenu);
        // The select item is shown only when the list has items.
        showItemMenu(mItems.size() > 0 ? true : false);
    }

    /**
     * Is called to display the Ab Menu
     */
    public static void showItemMenu(boolean isVisible) {
        // The list can arrive before the menu exists; onCreateOptionsMenu then sets the item.
        if (mOptionsMenu == null) return;
        MenuItem mItem = mOptionsMenu.findItem(R.id.menu_participant_select);
        if (isVisible)
        {
            // A visible item starts disabled.
            mItem.setVisible(true);
            mItem.setEnabled(false);
        } else
        {
            mItem.setVisible(false);
        }
    }

    /**
     * Method called when an options-item has been selected.
     *
     * @param item The menu item that was selected.
     * @access public
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_participant_select) {
            if (classToLoad != null) {

                // Forwards only when at least one participant is selected. Otherwise an alert
                // explains that nothing was chosen.
                if (mAdapter.getItemSelected() != null && mAdapter.getItemSelected().size() > 0) {
                    Intent intent = new Intent(getActivity(), classToLoad);

                    // These puts change contentToLoad itself, which is the map taken from the
                    // arguments.
                    contentToLoad.put("course", courseSelected);
                    contentToLoad.put("participant", mAdapter.getItemSelected());
                    contentToLoad.put("appearance", ((ParticipantActivity) getActivity()).colorsMap);

                    intent.putExtra("com.melralor.content", contentToLoad);
                    // onActivityResult compares requestCode with resultCode. This screen therefore
                    // closes only if the started activity returns result code 200.
                    startActivityForResult(intent, 200);
                } else {

                    String mOKButton = getString(R.string.ok);
                    String mContent = getString(R.string.participant_empty_send);

                    AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
                    mDialog.setMessage(mContent);
                    mDialog.setPositiveButton(mOKButton, null);
                    mDialog.show();

                }

            }
        }

        // Always falls through to super, even after handling the select item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: if the child returns 200, this activity returns 200 and finishes. Any other
        // code leaves it open.
        if (requestCode == resultCode) {
            Intent finIntent = new Intent();
            getActivity().setResult(200, finIntent);
            getActivity().finish();
        }
    }

    /*
    * Builds the parameters sent to the participant list mashup.
    *
    * @access private
    */
    private HashMap<String, Object> getParameters() {
        final HashMap<String, Object> params = new HashMap<>();

        // The preferences file is named after the package, and mode 0 is MODE_PRIVATE.
        SharedPreferences mPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
        params.put("roleId", mPreferences.getString("profile", null));
        params.put("userId", mPreferences.getString("userId", null));
        // "NOMOODLE" is sent when no userToken is stored.
        params.put("userToken", mPreferences.getString("userToken", "NOMOODLE"));
        JSONObject userDataObject = JsonParser.createJSONObject(mPreferences.getString("userData", null));
        params.put("userData", userDataObject);

        // Course fields are sent only when a course was passed in. They are read through getters,
        // named as strings, on the class named by courseVO.
        if (courseSelected != null) {
            //course
            String mCourseIdLMS = ReflectionMelralor.getStringField(courseVO, courseSelected, "getCourseIdLMS");
            JSONObject mCourseData = ReflectionMelralor.getJsonObjectField(courseVO, courseSelected, "getCourseData");
            String mCourseId = ReflectionMelralor.getStringField(courseVO, courseSelected, "getCourseId");
            String mCourseNC = ReflectionMelralor.getStringField(courseVO, courseSelected, "getCourseNC");
            params.put("courseIdLMS", mCourseIdLMS);
            params.put("courseData", mCourseData);
            params.put("courseId", mCourseId);
            params.put("courseNC", mCourseNC);
        }

        return params;
    }

    private void executeTask(boolean isForce) {
        ParticipantTask message = new ParticipantTask(this.getActivity());
        message.setForceRefresh(isForce);
        message.setKey(ParticipantSelectListFragment.key);
        // This action name makes ParticipantTask update this fragment's static views instead of
        // ParticipantListFragment's.
        message.executeTask("ACTION_GET_PARTICIPANT_SELECT_LIST", ModulesModel.getInstance().getMashupName("participant", "list"), getParameters());
    }

    public void onRefresh() {
        // A user pull forces the call past the staleness check and turns on error display.
        executeTask(true);
    }

    /*
     * Called when the Fragment is visible to the user.
     *
     * @access public
     */
    public void onResume() {
        super.onResume();
        // The task may have stored a new list while this screen was paused, so the timestamp and
        // empty message are re-read from the model.
        FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ParticipantModel.getInstance().getParticipantList(key).size());
        ParticipantSelectListFragment.isVisible = true;
    }

    /**
     * Called when the Fragment is no longer resumed.
     *
     * @access public
     */
    @Override
    public void onPause() {
        super.onPause();
        // Once false, ParticipantTask stops touching this fragment's views.
        ParticipantSelectListFragment.isVisible = false;
    }

    /**
     * Called when the Fragment's view is being destroyed.
     *
     * @access public
     */
    @Override
    public void onDestroyView() {
        // Only clears the shared fields while they still belong to this fragment's view.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.participant_list_empty)) {
            mEmptyList = null;
            mSwipeRefreshLayout = null;
            mOptionsMenu = null;
            mAdapter = null;
            activity = null;
        }
        super.onDestroyView();
    }

}
