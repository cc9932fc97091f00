/*
 * Lists appointment categories grouped by site. Data comes from AppointmentModel under a key built
 * from the "com.melralor.key" argument, and AppointmentTask reloads it on every resume and on
 * swipe. Tapping a category opens AppointmentCalendarActivity for that category. When that
 * activity reports a created appointment, the appointment is stored and persisted, and this screen
 * is replaced by AppointmentDetailFragment. The views, adapter, activity, key and visibility flag
 * are public static, so every instance shares them and the latest onCreateView overwrites them.
 */
package com.melralor.es.ue.appointment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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
import com.melralor.appcore.utils.GroupedListCreator;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.calendar.AppointmentCalendarActivity;
import com.melralor.es.ue.appointment.model.Appointment;
import com.melralor.es.ue.appointment.model.AppointmentCategory;
import com.melralor.es.ue.appointment.model.AppointmentModel;

import java.util.HashMap;
import java.util.List;

public class AppointmentCategoryListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "APPOINTMENT CATEGORY LIST";
    private List<AppointmentCategory> mItems;

    /**
     * Static and public, these hold whatever the most recently created view set and stay reachable
     * after this fragment is gone.
     */
    public static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private static ListView mList;
    public static AppointmentCategoryAdapter mAdapter;
    public static ActivityMelralor activity;
    private String masterKey;

    /**
     * Set only when the arguments carry a key; otherwise it keeps the value an earlier instance
     * set, starting at null. isVisible is true from onCreateView or onResume until onPause.
     */
    public static String key = null;
    public static boolean isVisible = false;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(com.melralor.es.ue.R.layout.appointment_category_list, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        Bundle args = getArguments();

        if(args != null){
            // The cast is unchecked; the map is expected under "com.melralor.content", as written
            // by the launching code.
            HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
            if(content != null){
                if(content.containsKey("com.melralor.key")){
                    masterKey = (String) content.get("com.melralor.key");
                    // For example, a master key K gives the category key "K#CATEGORIES". The same
                    // K later gives "K#APPOINTMENTS" for the appointment list.
                    AppointmentCategoryListFragment.key = masterKey + "#CATEGORIES";
                }
            }
        }

        // The host must be an AppointmentActivity, or this cast throws ClassCastException.
        activity = (AppointmentActivity) getActivity();
        activity.setTitle(getString(R.string.appointment_title_list));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.swipe_container, this);
        mEmptyList = (TextView) rootView.findViewById(R.id.list_empty_view);

        // The cached categories are grouped by the getter named in METHOD_TO_GROUP (getSiteId).
        // The adapter then draws each resulting item according to its level.
        mItems = GroupedListCreator
                .getGroupedList(AppointmentModel.getInstance().getCategoryList(AppointmentCategoryListFragment.key), AppointmentConstants.METHOD_TO_GROUP);
        mAdapter = new AppointmentCategoryAdapter(getActivity(), mItems);
        mList = (ListView) rootView.findViewById(R.id.list_view);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        isVisible = true;

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Reads four values from the app's private preferences file, which is named after the package;
     * a missing entry is put in as null. roleId is taken from the "profile" preference.
     */
    private HashMap<String, Object> getParameters(){

        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", prefs.getString("userId", null));
        parameters.put("userNC", prefs.getString("userNC", null));
        parameters.put("userData", prefs.getString("userData", null));
        parameters.put("roleId", prefs.getString("profile", null));

        return parameters;
    }

    /**
     * Each call builds a new AppointmentTask bound to the current static key and to this fragment.
     * forceRefresh is passed through as given.
     */
    private void executeTask(boolean forceRefresh) {

        AppointmentTask mTask = new AppointmentTask(getActivity(), AppointmentCategoryListFragment.key);
        mTask.setForceRefresh(forceRefresh);
        mTask.setFragment(AppointmentCategoryListFragment.this);
        mTask.executeTask(AppointmentConstants.ACTION_GET_CATEGORY_LIST,
                AppointmentConstants.GET_CATEGORY_LIST,
                getParameters());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

        AppointmentCategory category = mAdapter.getItem(position);
        // The child key appends the category id, for example "K#CATEGORIES#7" for category 7. The
        // calendar screen receives it as its own "com.melralor.key".
        String key = AppointmentCategoryListFragment.key + "#" + category.getId();

        Intent intent = new Intent(getActivity(), AppointmentCalendarActivity.class);

        HashMap<String, Object> content = new HashMap<>();
        content.put(AppointmentConstants.KEY_CATEGORY, category);
        content.put("com.melralor.key", key);

        intent.putExtra("com.melralor.content", content);
        // Request code 200 is not checked in onActivityResult, which looks only at resultCode.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is first drawn from cached model data, then a task is run with the model's
        // force-refresh flag for this key. The flag is cleared only after it has been read, so a
        // later resume forces a reload only if something sets it again.
        updateLastUpdate(AppointmentModel.getInstance().getLastUpdate(AppointmentCategoryListFragment.key), activity);
        setVisibilityEmptyList(mEmptyList, AppointmentModel.getInstance().getCategoryList(AppointmentCategoryListFragment.key).size());

        AppointmentCategoryListFragment.isVisible = true;

        executeTask(AppointmentModel.getInstance().forceRefresh(AppointmentCategoryListFragment.key));

        AppointmentModel.getInstance().setForceRefresh(AppointmentCategoryListFragment.key, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppointmentCategoryListFragment.isVisible = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result of CREATE_APPOINTMENT_COD must come with an Intent, because data is used without
        // a null check.
        if (AppointmentCalendarActivity.CREATE_APPOINTMENT_COD == resultCode && data.hasExtra(AppointmentConstants.KEY_APPOINTMENT)) {
            Appointment appointment = (Appointment) data.getSerializableExtra(AppointmentConstants.KEY_APPOINTMENT);

            String appointmentsKey = masterKey + "#APPOINTMENTS";
            // The appointment is stored before persistData, so the saved data already contains it.
            AppointmentModel.getInstance().setAppointment(appointmentsKey, appointment);
            AppointmentModel.getInstance().persistData();

            // The appointment is stored under K#APPOINTMENTS, the same key that is handed to the
            // detail screen.
            loadAppointmentView(appointment);
        }
    }

    private void loadAppointmentView(Appointment appointment){

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Pops the "APPOINTMENT_CATEGORY_LIST" entry and everything above it. Both the pop and the
        // commit below are queued and run in order by executePendingTransactions.
        fragmentManager.popBackStack("APPOINTMENT_CATEGORY_LIST", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Bundle bundle = new Bundle();

        HashMap<String, Object> content = new HashMap<>();
        content.put(AppointmentConstants.KEY_APPOINTMENT, appointment);
        // The detail screen receives the appointments key, so a cancel there reloads that list.
        content.put("com.melralor.key", masterKey + "#APPOINTMENTS");

        bundle.putSerializable("com.melralor.content", content);

        AppointmentDetailFragment fragment = new AppointmentDetailFragment();
        fragment.setArguments(bundle);

        // The detail fragment replaces whatever is in the container. It is recorded as
        // "APPOINTMENT", so Back undoes this replacement.
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("APPOINTMENT");
        transaction.commit();

        fragmentManager.executePendingTransactions();

    }
}
