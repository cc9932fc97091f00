/*
 * Shows the campus list for a key, read from CampusModel, and starts a CampusTask to refresh it.
 * The task is not forced when the view is created but is forced on a swipe. Clicking a row opens
 * CampusMapActivity with the row position and the key. The adapter, swipe layout, empty view,
 * activity and key live in static fields so they can be reached without an instance. onResume
 * re-reads the model to update the timestamp and the empty state.
 */
package com.melralor.es.ue.campus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.campus.model.CampusModel;
import com.melralor.es.ue.campus.model.CampusVO;

import java.util.HashMap;
import java.util.List;

public class CampusListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private final static String SCREEN_NAME = "CAMPUS LIST";
    public static CampusAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean isVisible = false;
    public static CampusActivity activity;
    public static TextView mEmptyList;
    /**
     * Static, so it carries over between fragment instances and is also sent to CampusTask and
     * CampusMapActivity.
     */
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentRootview = inflater.inflate(R.layout.campus_list_view_normal_p_style1, container, false);
        currentRootview.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = (CampusActivity) getActivity();

        Bundle bundle = getArguments();
        // Without arguments, key keeps the static field's earlier value; with arguments, a map
        // under "com.melralor.content" is required.
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> mapBundle = (HashMap<String, String>) bundle.get("com.melralor.content");
            // The key selects which CampusModel list is shown and refreshed.
            key = mapBundle.get("com.melralor.key");
        }

        activity.setTitle(getString(R.string.campus_title_text_view));
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(currentRootview, R.id.campus_container,
                this);
        mEmptyList = (TextView) currentRootview.findViewById(R.id.campus_list_empty);

        List<CampusVO> mList = CampusModel.getInstance().getCampusList(key);

        mAdapter = new CampusAdapter(getActivity(), mList);

        ListView listview = (ListView) currentRootview.findViewById(R.id.campus_list_view);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);
        NotificationCore.markRead("cam", null, null);
        // Marks the list as shown; onPause clears this and onResume sets it again.
        this.isVisible = true;

        // refresh data
        executeTask(false);
        return currentRootview;
    }

    private void executeTask(boolean isForceRefresh) {
        // get Campus data from API
        CampusTask taskCampus = new CampusTask(getActivity());
        taskCampus.setForceRefresh(isForceRefresh);
        taskCampus.setKey(key);
        taskCampus.executeTask(CampusConstants.ACTION_GET_CAMPUS_LIST, CampusConstants.MAPS_CLIENT, getParameters());
    }

    /**
     * Parameters for network
     *
     * @return an empty parameter map
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> mParameters = new HashMap<String, Object>();
        return mParameters;
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Opens the map of the clicked campus
     *
     * @param parent   the list view
     * @param view     the clicked row
     * @param position position of the clicked campus
     * @param id       row id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent mIntent = new Intent(getActivity(), CampusMapActivity.class);
        // The position indexes the model list for the same key, which CampusMapActivity reads
        // again, so both screens depend on that list keeping its order.
        mIntent.putExtra("position", position);
        mIntent.putExtra("com.melralor.key", key);
        startActivity(mIntent);
    }

    /**
     * onResume code.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the model on every resume, so data changed while paused shows in the timestamp
        // and the empty view.
        updateLastUpdate(CampusModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, CampusModel.getInstance().getCampusList(key).size());
        this.isVisible = true;
    }

    /**
     * pause the fragment
     */
    @Override
    public void onPause() {
        super.onPause();
        this.isVisible = false;
    }

    @Override
    public void onDestroy() {
        // Statics are cleared only if they belong to this fragment's activity, so a newer fragment
        // that has already replaced them keeps its references.
        if (activity == getActivity()) {
            activity = null;
            mAdapter = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
        }
        super.onDestroy();
    }
}
