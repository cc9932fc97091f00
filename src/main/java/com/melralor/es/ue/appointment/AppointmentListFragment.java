/*
 * Shows the user's appointments for one account key, taking the list from AppointmentModel and
 * reloading it through AppointmentTask on resume and on swipe-to-refresh. The key is the
 * "com.melralor.key" argument plus "#APPOINTMENTS". It is kept in a static field that
 * handleVisibilityItems reads to switch between the list and an empty-state hint. Tapping a row
 * opens AppointmentDetailFragment, and the "new" menu item opens AppointmentCategoryListFragment.
 * Each gets a serialized HashMap under "com.melralor.content". Views and the adapter sit in static
 * fields that onDestroyView clears only while they still belong to this instance.
 */
package com.melralor.es.ue.appointment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.model.Appointment;
import com.melralor.es.ue.appointment.model.AppointmentModel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppointmentListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private final static String SCREEN_NAME = "APPOINTMENT LIST";

    /**
     * Views and adapter are static so the static handleVisibilityItems can reach them; they hold
     * whichever instance last ran onCreateView.
     */
    private static ListView mList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static AppointmentAdapter mAdapter;
    public static TextView mEmptyList;

    private static TextView mAppointmentInfo;
    private static ImageView mCurveArrow;
    private List<Appointment> mItems;
    /**
     * Static model key for this list; it is only assigned when the arguments carry
     * "com.melralor.key", so otherwise it keeps a previous instance's value or stays null.
     */
    public static String key;
    /**
     * The unsuffixed key, passed on when starting a new appointment.
     */
    private String masterKey;
    /**
     * True from onCreateView or onResume until onPause or onDestroyView.
     */
    public static boolean isVisible;
    public static ActivityMelralor activity;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.appointment_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        Bundle args = getArguments();
        if (args != null) {
            HashMap<String, Object> data = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
            if (data != null) {
                if (data.containsKey("com.melralor.key")) {
                    masterKey = (String) data.get("com.melralor.key");
                    // For example, a master key "A1" gives the list key "A1#APPOINTMENTS".
                    key = masterKey + "#APPOINTMENTS";
                }
            }
        }

        // The cast throws ClassCastException if the host activity is not an AppointmentActivity.
        activity = ((AppointmentActivity) getActivity());
        activity.setTitle(getString(R.string.appointment_title_list));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view,
                R.id.swipe_container, this);

        mEmptyList = (TextView) view.findViewById(R.id.list_empty_view);
        mAppointmentInfo = (TextView) view.findViewById(R.id.appointment_info);
        mCurveArrow = (ImageView) view.findViewById(R.id.curve_arrow);

        // The adapter is built on this same list. setItems later empties it and keeps a new one,
        // so onResume reads the count from the adapter.
        mItems = AppointmentModel.getInstance().getAppointmentList(key);
        mAdapter = new AppointmentAdapter(getActivity(), mItems);

        mList = (ListView) view.findViewById(R.id.list_view);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        isVisible = true;

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_appointment, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The shared menu resource is inflated whole, then its schedule item is removed for this
        // screen.
        menu.removeItem(R.id.menu_appointment_schedule);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_appointment_new) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Bundle args = new Bundle();

            HashMap<String, Object> data = new HashMap<>();
            // The category list gets the unsuffixed master key, not the list key.
            data.put("com.melralor.key", masterKey);
            args.putSerializable("com.melralor.content", data);

            Fragment fragment = new AppointmentCategoryListFragment();
            fragment.setArguments(args);
            transaction.replace(R.id.main_container, fragment);
            transaction.addToBackStack("APPOINTMENT_CATEGORY_LIST");
            transaction.commit();
            // Runs the replace now rather than on a later pass of the main loop.
            manager.executePendingTransactions();
        }
        // Reached for every item, the handled one included, so the result is always the
        // superclass's.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing while the model reports a refresh for key. Otherwise a positive size shows the
     * list and hides the hint and arrow, and zero or less hides the list and empty view and shows
     * the hint. Must run between onCreateView and onDestroyView, because the static views are null
     * outside that span.
     */
    public static void handleVisibilityItems(int size) {
        if (!AppointmentModel.getInstance().isRefresh(key)) {
            if (size > 0) {
                mList.setVisibility(View.VISIBLE);
                mAppointmentInfo.setVisibility(View.GONE);
                mCurveArrow.setVisibility(View.GONE);
                setVisibilityEmptyList(mEmptyList, size);
            } else {
                mList.setVisibility(View.GONE);
                mEmptyList.setVisibility(View.GONE);
                mAppointmentInfo.setVisibility(View.VISIBLE);
                mCurveArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Reads four entries from the private preferences named after the package; a missing entry is
     * stored as null. The roleId parameter comes from the "profile" preference.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> data = new HashMap<>();
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), (Context.MODE_PRIVATE));
        data.put("userId", user.getString("userId", null));
        data.put("userNC", user.getString("userNC", null));
        data.put("userData", user.getString("userData", null));
        data.put("roleId", user.getString("profile", null));
        return data;
    }

    /**
     * The force flag goes straight to the task, which also gets this fragment and the current list
     * key.
     */
    private void executeTask(boolean force) {
        AppointmentTask task = new AppointmentTask(getActivity(), key);
        task.setForceRefresh(force);
        task.setFragment(this);
        task.executeTask("ACTION_GET_APPOINTMENT_LIST", "appointmentGetAppointmentsClient", getParameters());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Appointment item = mAdapter.getItem(position);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle args = new Bundle();

        HashMap<String, Object> data = new HashMap<>();

        data.put("KEY_APPOINTMENT", item);
        // The detail screen receives the suffixed list key, unlike the new-appointment path.
        data.put("com.melralor.key", key);
        args.putSerializable("com.melralor.content", data);

        Fragment fragment = new AppointmentDetailFragment();
        fragment.setArguments(args);
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("APPOINTMENT");
        transaction.commit();
        manager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();

        Date date = AppointmentModel.getInstance().getLastUpdate(key);
        updateLastUpdate(date, activity);

        // Uses the adapter's count because the adapter, not mItems, holds the current list.
        setVisibilityEmptyList(mEmptyList, mAdapter.getCount());
        isVisible = true;

        // The model's force flag is read here and cleared just after, so one request set elsewhere
        // forces exactly one refresh.
        executeTask(AppointmentModel.getInstance().forceRefresh(key));

        AppointmentModel.getInstance().setForceRefresh(key, false);

        // Runs after the task is started, so it sees any refresh state the task has set for key.
        handleVisibilityItems(mAdapter.getCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Drop the static references only while they still point to this instance's views.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.list_empty_view)) {
            isVisible = false;
            activity = null;
            mList = null;
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mAppointmentInfo = null;
            mCurveArrow = null;
        }
        // The superclass is told about view destruction after the static fields are handled.
        super.onDestroyView();
    }
}
