/*
 * Builds the results screen from the DirectoryVO list in the arguments and keeps the adapter and
 * the empty-list label in static fields that any instance can replace. The static isVisible flag
 * is set on view creation and resume and cleared on pause. onDestroyView releases the static
 * references only when they still belong to this instance.
 */
package com.melralor.es.ue.directory;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.model.DirectoryVO;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the search results passed under "com.melralor.directory". Tapping a row opens
 * DirectoryDetailFragment on the back stack.
 */
public class DirectoryResultListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener{
    public static boolean                   isVisible = false;

    public static String                    key;
    public static ActionBar                 mActionBar;
    public static TextView                  mEmptyList;
    public static DirectoryResultAdapter    mAdapter;

    private List<DirectoryVO> mItems;

    private final static String SCREEN_NAME = "DIRECTORY LIST";

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View myFragmentView   = inflater.inflate(R.layout.directory_result_list_view_normal_p_style1, container, false);
        myFragmentView.setBackgroundColor(getResources().getColor(android.R.color.white));
        this.screenName = SCREEN_NAME;
        Bundle args = getArguments();
        if (args != null) {
            // This list is used directly as the adapter's backing data, and its size drives the
            // empty label.
            mItems = (List<DirectoryVO>)args.getSerializable("com.melralor.directory");
        }

        ActivityMelralor mainActivity = (ActivityMelralor)getActivity();
        mainActivity.setTitle(getString(R.string.directory_filter_title));
        mainActivity.setSubtitle(null);

        mAdapter         = new DirectoryResultAdapter(this.getActivity(), mItems);

        mEmptyList       = (TextView)myFragmentView.findViewById(R.id.directory_result_list_empty);
        // Passes the item count to the shared helper that sets the empty-list label's visibility.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mListView      = (ListView) myFragmentView.findViewById(R.id.directory_result_list);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        isVisible = true;
        return myFragmentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The detail fragment receives the row's VO in a content map under
        // "com.melralor.directory", stored in the bundle as "com.melralor.content".
        DirectoryVO item = mAdapter.getItem(position);

        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.directory", item);

        Bundle params = new Bundle();
        params.putSerializable("com.melralor.content", content);
        DirectoryDetailFragment fragment = new DirectoryDetailFragment();
        fragment.setArguments(params);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("DIRECTORY_RESULT");
        transaction.commit();
        // Runs the replace at once instead of waiting for the next main-thread pass.
        fm.executePendingTransactions();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Applied again on return, such as coming back from the detail screen.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        View root = getView();
        // A newer instance may already have replaced the statics. Comparing the empty label found
        // in this view with the static one means only this instance's own references are cleared.
        if (root != null && root.findViewById(R.id.directory_result_list_empty) == mEmptyList) {
            mEmptyList = null;
            mAdapter   = null;
        }
    }
}
