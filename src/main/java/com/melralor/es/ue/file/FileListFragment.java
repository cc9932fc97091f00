/*
 * Shows the files of one course. onCreateView first displays the list cached in FileModel for the
 * key from its arguments, then starts a FileTask that may fetch a fresher list; a swipe forces
 * that fetch. Adapter, empty-list view, refresh layout, activity, key and visibility flag are
 * public statics. FileTask uses them to update this screen only while it is visible and shows the
 * same key. Tapping a row opens its URL in a browser.
 */
package com.melralor.es.ue.file;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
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
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.file.model.FileModel;
import com.melralor.es.ue.file.model.FileVO;

import java.util.HashMap;
import java.util.List;

public class FileListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "FILE LIST";
    public static FileAdapter mAdapter;

    public static boolean isVisible;

    /**
     * FileTask also reads this to match a response to the screen, so it must be set before any
     * task finishes.
     */
    public static String key;
    private CourseVO courseSelected;

    public static FileActivity activity;

    public static TextView mEmptyList;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = (FileActivity)getActivity();

        Bundle arguments = getArguments();
        if (arguments!=null) {
            key = arguments.getString("com.melralor.key");
            if (arguments.containsKey("course")) {
                courseSelected = (CourseVO)getArguments().get("course");
            }
        }

        activity.setTitle(getString(R.string.file_list_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.file_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.file_list_empty);

        List<FileVO> data = FileModel.getInstance().getFileList(key);
        mAdapter = new FileAdapter(getActivity(), data);

        FragmentMelralor.setVisibilityEmptyList(mEmptyList, data.size());

        ListView listView = (ListView) view.findViewById(R.id.file_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible = true;
        // Not forced, so the task contacts the server only when no refresh for this key is already
        // flagged and its time check says the cache is due.
        executeTask(false);

        // courseSelected is set only when the arguments carry "course". This line and
        // getParameters dereference it, so that argument is required.
        NotificationCore.markRead("fil",null, courseSelected.getCourseId());
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String url = mAdapter.getItem(position).getUrl();

        if (!url.startsWith("https://") && !url.startsWith("http://")){
            url = "http://" + url;
        }
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(browserIntent);

    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String,Object> getParameters() {
        HashMap<String,Object> params = new HashMap<>();
        // Reads session values from the preferences file named after the package. Keys that were
        // never stored become null, except userToken, which falls back to its given default.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", sharedPref.getString("userId", null));
        params.put("userData", JsonParser.createJSONObject(sharedPref.getString("userData", null)));
        params.put("userNC", sharedPref.getString("userNC", null));
        params.put("roleId", sharedPref.getString("profile", null));
        params.put("userToken", sharedPref.getString("userToken", "NOMOODLE"));
        params.put("courseIdLMS", courseSelected.getCourseIdLMS());
        params.put("courseData", courseSelected.getCourseData());

        return params;
    }

    private void executeTask(boolean forceRefresh) {
        // A new task is built per call because each one carries its own key and forceRefresh flag.
        FileTask fileTask = new FileTask(getActivity());
        fileTask.setForceRefresh(forceRefresh);
        fileTask.setKey(key);
        fileTask.executeTask(FileConstants.ACTION_GET_FILE_LIST, FileConstants.FILE_GET_FILE_BY_COURSE_CLIENT, getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // While paused, isVisible was false and FileTask skipped its screen updates, so the label
        // and empty view are redrawn here from the model.
        FragmentMelralor.updateLastUpdate(FileModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList,FileModel.getInstance().getFileList(key).size());


        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Clears the statics only while they still point at this fragment's view. If a newer
        // instance has already replaced them, its references are left intact.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.file_list_empty)) {
            isVisible = false;
            activity = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }
}
