package com.melralor.es.ue.certificate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.RequestModel;

import java.util.HashMap;

/**
 * The Requested Certificates List Fragment.
 * Displays the certificate requests of the user, with their status. It is the first tab of
 * CertificateActivity.
 */
public class CertificateRequestListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "CERTIFICATE REQUESTED LIST";
    /**
     * These static fields are shared by all instances and hold the values from the last created
     * view. CertificateTask reaches the list, spinner and activity through them.
     */
    public static CertificateActivity activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static RequestAdapter mAdapter;
    public static TextView mEmptyList;
    public static boolean isVisible;
    public static String key;
    /**
     * Set by the payment screen after a new request, so the next view reloads the list at once.
     */
    public static boolean forceRefresh;
    private String programId;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.certificate_requested_list_view_normal_p_style1, container,
                false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        activity = (CertificateActivity) getActivity();
        activity.getSupportActionBar().hide();
        activity.getToolbar().setVisibility(View.VISIBLE);

        screenName = SCREEN_NAME;
        final Bundle arguments = getArguments();
        if (arguments != null) {
            programId = (String) arguments.get("programId");
            key = (String) arguments.get("com.melralor.key");
        }

        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        activity.setTitle(getString(R.string.certificate_list_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.certificate_request_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.certificates_request_list_empty);

        mAdapter = new RequestAdapter(getActivity(), RequestModel.getInstance().getRequestList(key));
        setVisibilityEmptyList(mEmptyList, RequestModel.getInstance().getRequestList(key).size());

        final ListView listView = (ListView) view.findViewById(R.id.certificates_request_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // key and isVisible must be set before the task, which only updates a visible list of
        // the same key.
        isVisible = true;
        // A pending forced reload is used once.
        executeTask(forceRefresh);
        forceRefresh = false;

        return view;
    }

    private void executeTask(final boolean refresh) {
        final CertificateTask task = new CertificateTask(getActivity());
        task.setKey(key);
        task.setForceRefresh(refresh);
        task.executeTask(CertificateConstants.ACTION_GET_CERTIFICATES_LIST_USER,
                CertificateConstants.CERTIFICATE_GET_LIST_USER, getParameters());
    }

    /**
     * Same parameters as the certificate list. userId and userData are null when not stored in
     * preferences.
     */
    private HashMap<String, Object> getParameters() {
        final HashMap<String, Object> params = new HashMap<>();
        final SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);
        params.put("userId", user.getString("userId", null));
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
        params.put("programId", programId);
        params.put("lang", MelralorApplication.SETTINGS_LANG);
        return params;
    }

    /** Opens the request's certificates, from which a delivered one can be sent by e-mail. */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.key", key);
        bundle.putSerializable("programId", programId);
        bundle.putSerializable(CertificateConstants.KEY_CERTIFICATE_REQUESTED, mAdapter.getItem(i));
        CertificateRequestDetailFragment fragment = new CertificateRequestDetailFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("CERTIFICATE REQUEST");
        transaction.commit();
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again when the cart screens are popped and restores the tabs, cart bar and
        // subtitle they hid.
        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        CertificateActivity.updateLastUpdate(RequestModel.getInstance().getLastUpdate(key), activity);
        activity.highlightingIconCertificates();
        CertificateActivity.getShoppingCartLayout().setVisibility(View.VISIBLE);
        activity.getSubtitleCertificate().setVisibility(View.VISIBLE);
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Drop the static references only while they still point to this instance's views.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.certificates_request_list_empty)) {
            isVisible = false;
            activity = null;
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }
}
