/*
 * Lists the months of one program's finance detail in a ListView with swipe-to-refresh. For a
 * given argument key it builds the same "-DETAILS" cache key and sends the same detail action as
 * FinanceDetailListFragment, so both screens share one FinanceModel entry. This screen reads that
 * entry's month list rather than its extra map. The adapter is wired from cached data first, then
 * a FinanceTask is launched, and swiping reruns it with a forced refresh. Static fields expose the
 * adapter, the empty label and the swipe layout, and onDestroyView clears them.
 */
package com.melralor.es.ue.finance;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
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
import com.melralor.es.ue.finance.model.Month;

import java.util.HashMap;
import java.util.List;

public class FinanceMonthListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "FINANCES DETAIL MONTH";

    public static ActivityMelralor activity;
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Static so code outside this instance can reach the current adapter; it is nulled when the
     * owning instance's view is destroyed.
     */
    public static MonthAdapter mAdapter;
    /**
     * The list object taken from FinanceModel at creation; onResume reads its size again without
     * fetching it anew.
     */
    private List<Month> mItems;

    public static String key;
    private String programId;
    private String titlePlan;
    private String titleCode;

    public static TextView mEmptyList;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.finance_payments_list, container, false);
        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        super.screenName = SCREEN_NAME;
        activity = (FinanceActivity) getActivity();

        Bundle args = getArguments();

        if (args != null) {
            HashMap<String, Object> map = (HashMap<String, Object>) args.get("com.melralor.content");
            // Same suffix as the detail screen, so an argument key "X" gives "X-DETAILS" here too.
            key = map.get("com.melralor.key") + "-DETAILS";
            programId = map.get("programId").toString();
            titlePlan = map.get("titlePlan").toString();
            titleCode = map.get("titleCode").toString();
        }

        activity.setTitle(getString(R.string.finance_list_title));

        /* Establecemos el Swipe y Progressbar */
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.finance_container, this);

        mEmptyList = (TextView) v.findViewById(R.id.finance_list_empty);

        // getMonthList must not return null, since its size is read on the next lines and again in
        // onResume.
        mItems = FinanceModel.getInstance().getMonthList(key);
        mAdapter = new MonthAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        final ListView listView = (ListView) v.findViewById(R.id.finance_list);
        listView.setAdapter(mAdapter);

        isVisible = true;

        // Passes false on creation; only onRefresh passes true.
        executeTask(false);

        return v;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        final HashMap<String, Object> params = new HashMap<>();
        final SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), android.content.Context.MODE_PRIVATE);

        params.put("userId", preferences.getString("userId", null));
        params.put("userData", JsonParser.createJSONObject(preferences.getString("userData", null)));
        params.put("userNC", preferences.getString("userNC", null));
        params.put("roleId", preferences.getString("profile", null));
        params.put("userToken", preferences.getString("userToken", "NOMOODLE"));

        params.put("programId", programId);
        params.put("titlePlan", titlePlan);
        params.put("titleCode", titleCode);

        return params;
    }

    /**
     * Each call builds a new task under the shared key and gives it this fragment before starting
     * the detail action.
     */
    private void executeTask(final boolean forceRefresh) {
        // Lanzamos la tarea
        final FinanceTask task = new FinanceTask(getActivity(), key);
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.executeTask("ACTION_GET_DETAIL", "financeDetail", getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), activity);

        // Uses the size of the list object held since creation, so it counts whatever that same
        // list now contains.
        setVisibilityEmptyList(mEmptyList, mItems.size());

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Clears the statics only when mEmptyList still points at this instance's own view. If a
        // newer instance has already replaced them, destroying this older one leaves the newer
        // references alone.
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
