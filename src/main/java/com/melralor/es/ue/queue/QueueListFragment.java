/*
 * Lists the queues and tickets stored in QueueModel for a key and opens a detail screen for the
 * tapped row. Views, the activity and the key are kept in public static fields, so each new view
 * replaces the values shared by the class, and onDestroyView drops them only while they still
 * belong to this instance. Data refreshes go through QueueTask: swipe-to-refresh forces one, and
 * each resume runs one whose force flag is read from QueueModel and then cleared.
 */
package com.melralor.es.ue.queue;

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
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.queue.model.Queue;
import com.melralor.es.ue.queue.model.QueueModel;

import java.util.HashMap;
import java.util.List;

public class QueueListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "QUEUES LIST";

    /**
     * Shared across instances and readable from other classes; isVisible is true from view
     * creation or resume until pause.
     */
    public static QueueAdapter mAdapter;
    public static TextView mEmptyList;
    public static boolean isVisible = false;
    public static ActivityMelralor activity;
    private TextView headerInfo;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    private List<Queue> mItems;
    /**
     * Static, so the assignment through this in onCreateView changes it for every instance.
     */
    public static String key;

    private HashMap<String, Object> extra;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.queue_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        this.headerInfo = (TextView) view.findViewById(R.id.queue_info);

        Bundle bundle = getArguments();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) bundle
                    .getSerializable("com.melralor.content");

            if (map != null) {
                if (map.containsKey("com.melralor.key")) {
                    this.key = (String) map.get("com.melralor.key");
                }

                if(map.containsKey("extra")) {
                    this.extra = (HashMap<String, Object>) map.get("extra");
                }
            }
        }

        activity = (QueueActivity) getActivity();
        activity.setTitle(getString(R.string.queue_title_list));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view,
                R.id.queue_container, this);

        mEmptyList = (TextView) view.findViewById(R.id.queue_list_empty_view);

        // get extra info
        this.extra = QueueModel.getInstance().getExtraMap(this.key);

        // The model's extra map for the key has just replaced any map taken from the arguments;
        // the list comes from the same model under the key.
        mItems = QueueModel.getInstance().getQueueList(this.key);

        mAdapter = new QueueAdapter(getActivity(), mItems);

        // The list size decides whether the empty-state view is shown.
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) view.findViewById(R.id.queue_list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // se pinta el header de información si hay mensaje
        setHeaderInformation(this.extra);
        isVisible = true;

        return view;
    }

    /**
     * Pull-to-refresh always forces a reload.
     */
    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Missing preference entries go in as null; roleId is read from the stored profile value.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        SharedPreferences prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId",
                prefs.getString("userId", null));
        parameters.put("userNC",
                prefs.getString("userNC", null));
        parameters.put("userData",
                prefs.getString("userData", null));
        parameters.put("roleId",
                prefs.getString("profile", null));

        return parameters;
    }

    /**
     * The key goes both to the constructor and to setKeyForSeconds; the action names select the
     * category list request.
     */
    private void executeTask(boolean forceRefresh) {
        QueueTask task = new QueueTask(getActivity(), key);
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKeyForSeconds(key);
        task.executeTask("ACTION_GET_CATEGORY_LIST",
                "queueGetCategoriesClient", getParameters());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Queue queue = mItems.get(position);

        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        Bundle bundle = new Bundle();
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("KEY_QUEUE", queue);
        values.put("com.melralor.key", key);
        bundle.putSerializable("com.melralor.content", values);

        // se verifica si el elemento representa una cola a un boleto
        if("category".equals(queue.getCellId())) {
            QueueDetailFragment fragment = new QueueDetailFragment();
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.addToBackStack("DETAIL");
        } else  if("ticket".equals(queue.getCellId()))  {
            QueueTicketDetailFragment fragment = new QueueTicketDetailFragment();
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.addToBackStack("TICKET_DETAIL");
        }
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateLastUpdate(QueueModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, mItems.size());
        isVisible = true;

        // The flag is read before it is cleared, so a refresh requested elsewhere is forced once
        // and later resumes run unforced.
        boolean needUpdate = QueueModel.getInstance().forceRefresh(key);
        executeTask(needUpdate);
        QueueModel.getInstance().setForceRefresh(key, false); // a false
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // The static references are dropped only while they still belong to this instance.
        View view = getView();
        // The identity check stops an older instance from clearing references a newer view has
        // already stored.
        if (view != null && mEmptyList != null && mEmptyList == view.findViewById(R.id.queue_list_empty_view)) {
            activity = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
        }
        super.onDestroyView();
    }

    public void setHeaderInformation(HashMap<String, Object> headerMap) {
        // Without a notifMessage entry the header keeps its layout text.
        if((headerMap!=null) && (headerMap.containsKey("notifMessage"))){
            this.headerInfo.setText(headerMap.get("notifMessage").toString());
        }

    }
}
