/*
 * Shows the schedule list passed in the arguments under KEY_SCHEDULE, as the queue detail screen
 * puts it there, through QueueScheduleAdapter with an empty-state view.
 */
package com.melralor.es.ue.queue;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.queue.model.ScheduleDay;

import java.util.HashMap;
import java.util.List;

public class QueueScheduleListFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "QUEUES SCHEDULE";
    private List<ScheduleDay> mItems;
    private QueueScheduleAdapter mAdapter;
    private TextView mEmptyList;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.queue_schedule_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        Bundle bundle = getArguments();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) bundle
                    .getSerializable("com.melralor.content");

            // mItems is set only when the map holds KEY_SCHEDULE; the adapter and the empty-view
            // check below use it as a list.
            if (map != null && map.containsKey("KEY_SCHEDULE")) {
                mItems = (List<ScheduleDay>) map
                        .get("KEY_SCHEDULE");
            }
        }

        // Requires a QueueActivity host; the title resource is the same one the queue list screen
        // uses.
        ActivityMelralor activity = (QueueActivity) getActivity();
        activity.setTitle(getString(R.string.queue_title_list));
        activity.setSubtitle(null);

        mEmptyList = (TextView) view.findViewById(R.id.queue_schedule_list_empty_view);

        mAdapter = new QueueScheduleAdapter(getActivity(), mItems);

        // A zero size shows the empty-state view.
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) view
                .findViewById(R.id.queue_schedule_list_view);
        listView.setAdapter(mAdapter);

        return view;
    }
}
