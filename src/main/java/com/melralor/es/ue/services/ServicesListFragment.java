/*
 * Shows the services list for a key: cached entries from ServicesModel appear at once, then a
 * ServicesTask is started that may fetch fresh data. The adapter, swipe layout, empty label, key
 * and visibility flag are static, so the task can update the screen when its response arrives.
 * Tapping an item opens either the campus screen or a web view, and pulling down forces a refresh.
 */
package com.melralor.es.ue.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.campus.CampusActivity;
import com.melralor.es.ue.services.model.ServiceVO;
import com.melralor.es.ue.services.model.ServicesModel;

import java.util.HashMap;
import java.util.List;

public class ServicesListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "SERVICES LIST";

    private String detailNameGA;

    /**
     * ServicesTask compares this to its own key before touching the UI; it is set only when
     * arguments exist, otherwise it keeps the previous fragment's value.
     */
    public static String key;
    private String mashupName;

    public static ActivityMelralor activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ServicesAdapter mAdapter;
    public static TextView mEmptyList;
    /**
     * True from onCreateView and onResume until onPause; ServicesTask updates the adapter and
     * empty label only while it is true.
     */
    public static boolean isVisible;

    @TargetApi(14)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.services_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        activity = (ActivityMelralor) getActivity();

        // Set swipeRefresh
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.services_container, this);


        mEmptyList = (TextView) rootView.findViewById(R.id.services_list_empty);

        Bundle bundle = this.getArguments();
        // Each optional argument has a fallback: the services title, SCREEN_NAME, the layout's
        // empty text, ServicesConstants.GET_LIST as request name, and "SERVICE DETAIL" as detail
        // screen name.
        if (bundle != null) {
            key = bundle.getString("com.melralor.key");

            if (bundle.containsKey("SCREEN_TITLE")) {
                activity.setTitle(bundle.getString("SCREEN_TITLE"));
            } else {
                activity.setTitle(getString(R.string.services_list_title));
            }
            if (bundle.containsKey("SCREEN_NAME")) {
                screenName = bundle.getString("SCREEN_NAME");
            } else {
                screenName = SCREEN_NAME;
            }
            if (bundle.containsKey("EMPTY_LIST_TEXT")) {
                mEmptyList.setText(bundle.getString("EMPTY_LIST_TEXT"));
            }
            if (bundle.containsKey("MASHUP_NAME")) {
                mashupName = bundle.getString("MASHUP_NAME");
            } else {
                mashupName = ServicesConstants.GET_LIST;
            }
            if (bundle.containsKey("DETAIL_NAME")) {
                detailNameGA = bundle.getString("DETAIL_NAME");
            } else {
                detailNameGA = "SERVICE DETAIL";
            }
            // Mark notification as read.
            if (bundle.containsKey("com.melralor.type") &&
                    ServicesConstants.TYPE_SERVICES.equals(bundle.getString("com.melralor.type"))) {
                // All "ser" notifications are marked read only when the screen is opened with the
                // services type.
                NotificationCore.markAllRead("ser", getActivity());
            }

        }

        // The cached list is shown before any network result arrives.
        List<ServiceVO> dataModels = ServicesModel.getInstance().getServiceList(key);


        mAdapter = new ServicesAdapter(getActivity(), dataModels);

        // Set empty list message
        setVisibilityEmptyList(mEmptyList, dataModels.size());


        ListView listView = (ListView) rootView.findViewById(R.id.services_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible = true;

        // Not forced, so the task decides from the last update time whether to call the server.
        executeTask(false);

        return rootView;
    }

    /**
     * Filters come from the SharedPreferences file named after the package; missing values default
     * to "public".
     */
    private void executeTask(boolean forceRefresh) {
        SharedPreferences userPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("roleId", userPrefs.getString("profile", "public"));
        filters.put("userId", userPrefs.getString("userId", "public"));
        filters.put("userNC", userPrefs.getString("userNC", "public"));

        ServicesTask task = new ServicesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(null, mashupName, filters);
    }

    @Override
    public void onRefresh() {
        // A swipe forces the call even when the data is recent.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ServiceVO serviceVO = mAdapter.getItem(position);
        // Items typed "campus" open CampusActivity with the alumni key; every other item opens its
        // URL in MelralorWebView, titled by headerName or, when that is null or empty, by name.
        if (serviceVO.getType().equals("campus")) {
            HashMap<String, Object> user = new HashMap<>();
            Intent intent = new Intent(getActivity(), CampusActivity.class);
            user.put("com.melralor.key", "com.melralor.alumni");
            intent.putExtra("com.melralor.content", user);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), MelralorWebView.class);
            intent.putExtra("melralor.KEY_URL", serviceVO.getUrl());
            if (serviceVO.getHeaderName() == null || serviceVO.getHeaderName().isEmpty()) {
                intent.putExtra("melralor.KEY_TITLE", serviceVO.getName());
            } else {
                intent.putExtra("melralor.KEY_TITLE", serviceVO.getHeaderName());
            }
            intent.putExtra("melralor.KEY_SCREEN_NAME", detailNameGA);
            intent.putExtra("melralor.KEY_MORE", true);
            startActivity(intent);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Clears the statics only if they still belong to this fragment's activity, so a newer
        // instance that already replaced them keeps its own.
        if (activity == getActivity()) {
            activity = null;
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }
}
