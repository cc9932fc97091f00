/*
 * Shows the tuition items and info text of one program's finance detail, first from the
 * FinanceModel cache and then from a FinanceTask detail call started when the screen opens and on
 * pull-to-refresh. The views, adapter, key and visibility flag are public static fields because
 * the task writes to them directly when a reply arrives, so only one live instance can own them at
 * a time. onResume and onPause toggle isVisible, which the task checks before touching any view.
 */
package com.melralor.es.ue.finance;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.finance.model.FinanceModel;
import com.melralor.es.ue.finance.model.Tuition;

import java.util.HashMap;
import java.util.List;

public class FinanceTuitionListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    public static TextView mEmptyList;
    public static ActivityMelralor activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TuitionAdapter mAdapter;
    public static boolean isVisible;
    public static String key;
    private final static String SCREEN_NAME = "FINANCES DETAIL TUITION";
    private List<Tuition> mItems;
    private TextView mTuitionInfo;
    private String program_id;
    private String title_plan;
    private String title_code;

    @TargetApi(14)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.finance_tuition_list, container, false);

        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = (FinanceActivity) getActivity();

        Bundle args = getArguments();

        if (args != null) {
            HashMap<String, Object> params = (HashMap<String, Object>) args.get("com.melralor.content");
            // The suffix keeps this key apart from the plain program key; 42 becomes 42-DETAILS.
            // With no arguments, the static key keeps its last value and the three ids stay null.
            key = String.valueOf(params.get("com.melralor.key")) + "-DETAILS";
            // These calls throw NullPointerException when a value is absent from params.
            program_id = params.get("programId").toString();
            title_plan = params.get("titlePlan").toString();
            title_code = params.get("titleCode").toString();
        }
        activity.setTitle(getString(R.string.finance_list_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.finance_container, this);

        mEmptyList = (TextView) rootView.findViewById(R.id.finance_list_empty);
        mTuitionInfo = (TextView) rootView.findViewById(R.id.finance_tuition_info);

        mItems = FinanceModel.getInstance().getTuitionList(key);
        HashMap<String, Object> extraParams = FinanceModel.getInstance().getExtraMap(key);

        // Fills the info text from the cached map before the first reply arrives.
        loadInfo(extraParams);

        mAdapter = new TuitionAdapter(getActivity(), mItems);

        FinanceTuitionListFragment.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mListView = (ListView) rootView.findViewById(R.id.finance_list);

        mListView.setAdapter(mAdapter);
        // Set before executeTask so the task can find this screen's spinner and views.
        isVisible = true;
        // false lets the last update time decide whether a call is made.
        executeTask(false);

        return rootView;
    }

    /**
     * FinanceTask also calls this with fresh values; a map without tuitionInfo leaves the text
     * view as it was, and an empty value hides it.
     */
    public void loadInfo(HashMap<String, Object> extraParams) {
        if (extraParams != null && extraParams.size() > 0) {
            if (extraParams.get("tuitionInfo") != null) {
                String tuitionInfo = String.valueOf(extraParams.get("tuitionInfo"));
                if (!tuitionInfo.isEmpty()) {
                    mTuitionInfo.setVisibility(View.VISIBLE);
                    mTuitionInfo.setText(tuitionInfo);
                } else {
                    mTuitionInfo.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Forces a call regardless of the last update time.
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        // Reads the session from the app's private preferences, named after the package; missing
        // values go in as null, except userToken, which has its own default.
        SharedPreferences preferences = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), 0);
        params.put("userId", preferences.getString("userId", null));
        params.put("userData", JsonParser.createJSONObject(preferences.getString("userData", null)));
        params.put("userNC", preferences.getString("userNC", null));
        params.put("roleId", preferences.getString("profile", null));
        params.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        params.put("programId", program_id);
        params.put("titlePlan", title_plan);
        params.put("titleCode", title_code);

        return params;
    }

    private void executeTask(boolean forceRefresh) {
        FinanceTask financeTask = new FinanceTask(getActivity(), key);
        financeTask.setForceRefresh(forceRefresh);
        financeTask.setFragment(FinanceTuitionListFragment.this);
        financeTask.executeTask("ACTION_GET_DETAIL", "financeDetail", getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shown update time and the empty state each time the screen returns.
        FragmentMelralor.updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), activity);
        FinanceTuitionListFragment.setVisibilityEmptyList(mEmptyList, mItems.size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Clears the statics only if they still point at this view; a newer instance may have
        // replaced them, and nulling those would cut the task off from the live screen.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.finance_list_empty)) {
            isVisible = false;
            activity = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }
}
