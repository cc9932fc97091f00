/*
 * Shows the social list for the key received in its arguments. It fills the list first from
 * SocialModel's cache and then asks SocialTask to load fresh data. Its views, adapter, key and
 * visibility flag are kept in static fields so that SocialTask, which finishes later, updates the
 * screen only when the task's key matches and the fragment is visible. Pull-to-refresh forces a
 * new load, and a tap opens the entry's native app when it is installed or falls back to a web
 * view.
 */
package com.melralor.es.ue.social;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.social.model.SocialModel;
import com.melralor.es.ue.social.model.SocialVO;

import java.util.HashMap;
import java.util.List;

public class SocialListFragment extends FragmentMelralor
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "SOCIAL";
    /**
     * Shared with SocialTask. The latest onCreateView overwrites each of these fields, so only one
     * list screen at a time receives task results.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static SocialActivity activity;
    public static TextView mEmptyList;
    public static SocialAdapter mAdapter;
    /**
     * True from onCreateView or onResume until onPause; while it is false, SocialTask leaves the
     * adapter and the empty label alone.
     */
    public static boolean isVisible;
    /**
     * SocialTask calls equals on this value, so it must be non-null before any task result
     * arrives.
     */
    public static String key;

    @Override
    @TargetApi(14)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_list_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        activity = (SocialActivity) getActivity();

        Bundle args = getArguments();

        if (args != null) {
            // Without arguments, key keeps the value set by an earlier instance.
            key = args.getString("com.melralor.key");
        }

        activity.setTitle(getString(R.string.social_list_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.social_container, this);

        mEmptyList = (TextView) view.findViewById(R.id.social_list_empty);

        List<SocialVO> socialList = SocialModel.getInstance().getSocialList(key);

        mAdapter = new SocialAdapter(getActivity(), socialList);
        // Sets the empty-list label from the cached count before any network result.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, socialList.size());
        ListView listView = (ListView) view.findViewById(R.id.social_list);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(this);
        isVisible = true;

        NotificationCore.markRead("scl", null, null);

        // Not forced, so SocialTask calls the service only when its refresh check passes, and only
        // shows the spinner if a load for this key is still marked as running.
        executeTask(false);

        return view;
    }

    private void executeTask(boolean isForceRefresh) {
        SharedPreferences prefs = getActivity()
                .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> inputParams = new HashMap<>();
        // Read from shared preferences named after the package; a missing value is sent as
        // "public".
        inputParams.put("roleId", prefs.getString("profile", "public"));
        inputParams.put("userId", prefs.getString("userId", "public"));
        inputParams.put("userNC", prefs.getString("userNC", "public"));

        SocialTask task = new SocialTask(getActivity());
        task.setForceRefresh(isForceRefresh);
        task.setKey(key);
        task.executeTask(SocialConstants.ACTION_GET_SOCIAL_LIST, SocialConstants.SOCIAL_SIMPLE_MINI_DASH_CLIENT, inputParams);
    }

    @Override
    public void onRefresh() {
        // A forced load, which also turns on SocialTask's error display.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SocialVO social = mAdapter.getItem(position);

        getIntentForApp(social.getAppUrl(), social.getPackageNameApp(), social.getUrl(), social.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts from the model, because a task may have replaced the list while the fragment
        // was paused.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, SocialModel.getInstance().getSocialList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so task callbacks stop refilling the adapter from this
        // point on.
        isVisible = false;
        super.onPause();
    }

    private void getIntentForApp(String uriApp, String appPackage, String url, String name) {
        Intent i;
        try {
            // getPackageInfo throws when appPackage is not installed, and also for an empty name.
            // That exception, or a failing startActivity, sends the user to the web view with the
            // entry's url and name.
            getActivity().getPackageManager().getPackageInfo(appPackage, 0);
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriApp));
            startActivity(i);
        } catch (Exception e) {
            i = new Intent(getActivity(), MelralorWebView.class);
            i.putExtra("melralor.KEY_URL", url);
            i.putExtra("melralor.KEY_TITLE", name);
            i.putExtra("melralor.KEY_MORE", true);

            startActivity(i);
        }
    }
}
