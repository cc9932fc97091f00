package com.melralor.es.ue.queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.queue.model.Queue;
import com.melralor.es.ue.queue.model.QueueModel;

import java.util.HashMap;

/**
 * Shows one queue's ticket data and re-requests it on a timer while resumed.
 */
public class QueueTicketDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "QUEUES TICKET DETAIL";

    /**
     * The key for the ticket shown in this fragment
     */
    public static String key;

    /**
     * It represents if the current fragment is visible or not
     */
    public static boolean isVisible;

    /**
     * Stays "" when no arguments are passed; it is then used for the interval lookup.
     */
    private String parentKey = "";
    private TextView ticketNumber;
    private TextView averageWaitingTime;
    private TextView lengthQueue;
    private TextView lastAttendedNumber;

    /**
     * The no-arg Handler binds to the creating thread's Looper, so timer runs happen on that
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Read once per view creation; later interval changes in the model are not seen until the view
     * is rebuilt.
     */
    private long millisecondsToRefresh;
    private Queue queueSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.queue_ticket_detail, container, false);

        // white background as default in the fragments
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        // I set the title of the fragment to the toolbar
        ActivityMelralor activityMelralor = (QueueActivity) getActivity();
        activityMelralor.setTitle(getString(R.string.queue_title_detail));
        activityMelralor.setSubtitle(null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, Object> mContent = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            if (mContent != null) {
                if (mContent.containsKey("com.melralor.key")) {
                    // The key of the screen that opened this one; it selects the refresh
                    // intervals.
                    parentKey = (String) mContent.get("com.melralor.key");
                }

                //get the queue passed as parameter
                if (mContent.containsKey("KEY_QUEUE")) {
                    // getParameters dereferences it, so refreshes need this argument.
                    queueSelected = (Queue) mContent.get("KEY_QUEUE");

                    //instance the key for the fragment
                    key = parentKey + "-" + queueSelected.getId();
                }
            }
        }


        // find seconds to refresh
        millisecondsToRefresh = QueueModel.getInstance().getMillisecondsToRefresh(parentKey, "secondsToRefreshTicket");

        ticketNumber = (TextView) view.findViewById(R.id.queue_ticket_number);
        averageWaitingTime = (TextView) view.findViewById(R.id.queue_detail_average_waiting_time);
        lengthQueue = (TextView) view.findViewById(R.id.queue_detail_length_queue);
        lastAttendedNumber = (TextView) view.findViewById(R.id.queue_detail_last_attended_number);

        return view;
    }

    /**
     * The first run waits one full interval, because onResume already made the immediate request.
     */
    private void setUpTimer() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // forced refresh, then schedule the next one
                executeTask(true);
                // Re-posts the same instance, so removeCallbacks(runnable) in onPause stops the
                // whole chain.
                handler.postDelayed(this, millisecondsToRefresh);
            }
        };

        // start the timer
        handler.postDelayed(runnable, millisecondsToRefresh);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();

        // Preferences file named after the package; missing values are sent as null.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("userData", prefs.getString("userData", null));
        // The "profile" preference is sent as roleId.
        params.put("roleId", prefs.getString("profile", null));
        params.put("siteId", queueSelected.getSiteId());
        params.put("categoryId", queueSelected.getId());

        return params;
    }

    private void executeTask(boolean forceToRefresh) {
        // The task key is this fragment's key, while parentKey picks the intervals.
        QueueTask mTask = new QueueTask(getActivity(), key);
        // Timer runs pass true to bypass the interval check; onResume passes false.
        mTask.setForceRefresh(forceToRefresh);
        mTask.setFragment(this);
        mTask.setTicket(queueSelected);
        mTask.setKeyForSeconds(parentKey);

        mTask.executeTask("ACTION_GET_CATEGORY", "queueGetCategoryClient", getParameters());
    }


    /**
     * Null-safe; the view fields exist only after onCreateView.
     */
    public void setData(Queue queue) {
        if (queue != null) {
            ticketNumber.setText(queue.getTicketNumber());
            averageWaitingTime.setText(queue.getAverageWaitingTime());
            lengthQueue.setText(queue.getQueueLength());
            lastAttendedNumber.setText(queue.getLastServedNumber());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //Control to do not update information while fragment is hidden
        isVisible = true;

        // before doing any call, show the data already known
        setData(queueSelected);

        // request the server to update the ticket information
        executeTask(false);

        // start the timer
        setUpTimer();
    }

    @Override
    public void onPause() {
        // A request already sent can still call back after pause.
        super.onPause();
        //Control to do not update information while fragment is hidden
        isVisible = false;

        // kill the timer
        handler.removeCallbacks(runnable);
    }
}
