package com.melralor.es.ue.announcement;

import com.melralor.es.ue.R;
import com.melralor.es.ue.event.EventActivity;

/**
 * The announcements (config module "announcement") of a course, or of all the user's courses
 * from the dashboard (TYPE_DASH, no course): the event list run on that module. Opening it marks
 * the "ann" notifications read.
 */
public class AnnouncementActivity extends EventActivity {

    public AnnouncementActivity() {
        super("announcement", "ann", R.string.announcement_list_title);
    }
}
