/*
 * Shows one program's payments in a ListView with swipe-to-refresh, keyed by the argument key plus
 * "-PAYMENTS". On creation it builds a PaymentsAdapter from the payments list and extra map that
 * FinanceModel caches for that key. It then starts a FinanceTask for the payments action. A public
 * static forceRefresh flag can be set from outside to force the first load, and executeTask resets
 * it to false. Unlike the two detail screens, this one does not give the task the fragment, and
 * only the instance that owns the static view references clears them in onDestroyView.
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
import com.melralor.es.ue.finance.model.Payments;

import java.util.HashMap;
import java.util.List;

public class FinancePaymentsListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "FINANCES PAYMENT";

    public static ActivityMelralor activity;
    /**
     * Read once by onCreateView for the first load and reset to false after every task launch, so
     * a true value applies to one request only.
     */
    public static boolean forceRefresh;
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static PaymentsAdapter mAdapter;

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
            // An argument key "X" gives "X-PAYMENTS", separate from the "-DETAILS" entry the other
            // finance screens use.
            key = map.get("com.melralor.key") + "-PAYMENTS";
            programId = map.get("programId").toString();
            titlePlan = map.get("titlePlan").toString();
            titleCode = map.get("titleCode").toString();
        }

        activity.setTitle(getString(R.string.finance_list_title));

        /* Establecemos el Swipe y Progressbar */
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.finance_container, this);

        mEmptyList = (TextView)v.findViewById(R.id.finance_list_empty);

        // Both lookups must return non-null, since size() is called on the list below and on both
        // of them again in onResume.
        final List<Payments> items = FinanceModel.getInstance().getPaymentsList(key);
        final HashMap<String, Object> hashMap = FinanceModel.getInstance().getExtraMap(key);

        // The adapter receives the extra map as well as the payments list.
        mAdapter = new PaymentsAdapter(getActivity(), items, hashMap);
        // At creation only the payments count is passed; onResume adds the extra-map size as well.
        setVisibilityEmptyList(mEmptyList, items.size());

        final ListView listView = (ListView) v.findViewById(R.id.finance_list);
        listView.setAdapter(mAdapter);

        isVisible = true;

        // Uses the static flag rather than a fixed false, so the first load can be forced.
        executeTask(forceRefresh);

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

    private void executeTask(final boolean forceRefresh) {
        // Lanzamos la tarea
        final FinanceTask task = new FinanceTask(getActivity(), key);
        task.setForceRefresh(forceRefresh);
        task.executeTask("ACTION_GET_PAYMENTS_LIST", "financePayments", getParameters());
        // this.forceRefresh names the static field, because the parameter shadows it. Resetting it
        // after the launch makes the next creation load unforced unless the flag is set again.
        this.forceRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), activity);

        // Passes payments plus extra-map entries, so 0 payments and 4 extra entries passes 4
        // rather than 0.
        setVisibilityEmptyList(mEmptyList, FinanceModel.getInstance().getPaymentsList(key).size() + FinanceModel.getInstance().getExtraMap(key).size());

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Only the instance whose view holds the current static mEmptyList clears the statics, so
        // destroying an older instance does not null a newer one's references.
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
