/*
 * Shows the cached staff list for one key, lets the user pull to refresh and opens StaffDetail on
 * a tap. onCreateView reads the key from the arguments, fills a StaffAdapter from StaffModel's
 * cache and starts a StaffTask that decides whether to fetch. The views, adapter, key, activity
 * and visibility flag live in static fields so that StaffTask can update the list, spinner and
 * last-update label when a response for the same key arrives. onResume and onPause keep isVisible
 * in step with the screen.
 */
package com.melralor.es.ue.staff;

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

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.staff.model.StaffModel;
import com.melralor.es.ue.staff.model.StaffVO;

import java.util.HashMap;
import java.util.List;

public class StaffListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "STAFF LIST";
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static StaffAdapter mAdapter;
    /**
     * Kept across instances; when the arguments carry no "com.melralor.key" entry, the previous
     * value stays in use.
     */
    public static String key;
    public static ActivityMelralor activity;
    public static boolean isVisible;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.staff_list_view_normal_p_style1, container, false);
        contentView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        if (getArguments().containsKey("com.melralor.content")) {
            HashMap<String, Object> content = (HashMap<String, Object>) getArguments().get("com.melralor.content");
            if (content != null && content.containsKey("com.melralor.key")) {
                // toString turns whatever object the caller stored into the key string.
                key = content.get("com.melralor.key").toString();
            }
        }

        activity = (ActivityMelralor) getActivity();
        activity.setTitle(getString(R.string.staff_list_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(contentView, R.id.staff_container, this);
        ListView listView;
        mEmptyList = (TextView) contentView.findViewById(R.id.staff_list_empty);
        // The adapter starts from the model's cached list, so the screen shows saved data before
        // any network reply.
        List<StaffVO> staffList = StaffModel.getInstance().getStaffList(key);
        mAdapter = new StaffAdapter(getActivity(), staffList);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, staffList.size());
        listView = (ListView) contentView.findViewById(R.id.staff_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        isVisible = true;
        // Non-forced: StaffTask shows the spinner if a request for this key is already running,
        // calls the server only when its refresh check says the cache is due, and otherwise does
        // nothing.
        executeTask(false);
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        StaffVO item = (StaffVO) adapterView.getItemAtPosition(position);
        HashMap<String, Object> content = new HashMap<>();
        // The StaffVO goes into a map under KEY_STAFF, and the map goes into the bundle under
        // "com.melralor.content", which is the layout StaffDetail reads.
        content.put(StaffConstants.KEY_STAFF, item);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.content", content);
        StaffDetail fragment = new StaffDetail();
        fragment.setArguments(bundle);
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.main_container, fragment);
        // Adding to the back stack lets the back button bring this list back.
        mFragmentTransaction.addToBackStack("STAFF DETAIL");
        mFragmentTransaction.commit();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Values come from the app's package-named shared preferences. Missing entries become null,
     * except userToken, which falls back to a fixed string.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("userData", JsonParser.createJSONObject(prefs.getString("userData", null)));
        params.put("userToken", prefs.getString("userToken", "NOMOODLE"));
        return params;
    }

    private void executeTask(boolean forceRefresh) {
        StaffTask mTask = new StaffTask(this.getActivity());
        mTask.setForceRefresh(forceRefresh);
        mTask.setKey(key);
        mTask.executeTask(null, StaffConstants.MASHUP_GET_LIST, getParameters());
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh gesture forces a request, unlike the automatic call made in
        // onCreateView.
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Responses handled while this fragment was paused skip the view updates because isVisible
        // was false, so the timestamp and empty-list view are re-read from the model here.
        FragmentMelralor.updateLastUpdate(StaffModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, StaffModel.getInstance().getStaffList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // The static references are dropped only while they still belong to this instance.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.staff_list_empty)) {
            // key is not cleared here, so a StaffTask finishing later still compares against it
            // and then finds isVisible false.
            isVisible = false;
            activity = null;
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }
}
