/*
 * Binds a list of Discussion objects to rows inflated from the forum_discussion layout for a
 * ListView. getView either inflates a new row and stores its five TextViews in a ViewHolder set as
 * the row's tag, or reuses a recycled row and reads that holder back. It then fills every field
 * from the item at the requested position. The date is formatted through MelralorDate with the
 * adapter's context.
 */
package com.melralor.es.ue.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorDate;
import com.melralor.es.ue.R;
import com.melralor.es.ue.forum.model.Discussion;

import java.util.List;

public class DiscussionAdapter extends ArrayAdapter<Discussion> {

    public DiscussionAdapter(Context context, List<Discussion> discussions) {
        super(context, R.layout.forum_discussion, discussions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means the list has no recycled row to offer, so one is inflated with
        // attachToRoot false, leaving the ListView to attach it; the tag set below is what the
        // else branch casts back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.forum_discussion, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.discussionTitle = (TextView) convertView.findViewById(R.id.forum_discussion_title);
            viewHolder.discussionMessage = (TextView) convertView.findViewById(R.id.forum_discussion_message);
            viewHolder.discussionDate = (TextView) convertView.findViewById(R.id.forum_discussion_date);
            viewHolder.discussionUserName = (TextView) convertView.findViewById(R.id.forum_discussion_user_name);
            viewHolder.discussionReplies = (TextView) convertView.findViewById(R.id.forum_discussion_replies);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Discussion discussion = getItem(position);
        viewHolder.discussionTitle.setText(discussion.getTitle());
        viewHolder.discussionMessage.setText(discussion.getDescription());
        viewHolder.discussionDate.setText(MelralorDate.getDateTime(getContext(), discussion.getDate()));
        viewHolder.discussionUserName.setText(discussion.getCreatorUserName());
        // String.valueOf turns the count into text; if the count is an int, passing it to setText
        // directly would be read as a string resource id.
        viewHolder.discussionReplies.setText(String.valueOf(discussion.getResponses()));

        return convertView;
    }

    @Override
    public Discussion getItem(int position) {
        return super.getItem(position);
    }

    /**
     * One instance lives in each row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView discussionTitle;
        TextView discussionMessage;
        TextView discussionDate;
        TextView discussionUserName;
        TextView discussionReplies;
    }
}
