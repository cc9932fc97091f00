/*
 * Binds a list of Forum objects to rows from the forum_forum_cell layout and marks forums with
 * unread notifications. The course given to the constructor supplies the course id for that check
 * against NotificationCoreModel. Rows are recycled through a ViewHolder stored in each row's tag.
 */
package com.melralor.es.ue.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.forum.model.Forum;

import java.util.List;

public class ForumAdapter extends ArrayAdapter<Forum> {
    private CourseVO course;

    public ForumAdapter(Context context, List<Forum> forumList, CourseVO course) {
        super(context, R.layout.forum_forum_cell, forumList);
        this.course = course;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.forum_forum_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.forumTitle = (TextView) convertView.findViewById(R.id.forum_title);
            viewHolder.forumDescription = (TextView) convertView.findViewById(R.id.forum_description);
            viewHolder.forumDiscussions = (TextView) convertView.findViewById(R.id.forum_discussion);
            viewHolder.forumDate = (TextView) convertView.findViewById(R.id.forum_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Forum forum = getItem(position);

        viewHolder.forumTitle.setText(forum.getTitle());
        viewHolder.forumDescription.setText(forum.getDescription());
        // String.valueOf keeps setText from treating an int count as a string resource id.
        viewHolder.forumDiscussions.setText(String.valueOf(forum.getTotalDiscussions()));
        viewHolder.forumDate.setText(forum.getDate());

        // Both branches set visibility because rows are recycled: without the else, a row that
        // showed the marker for one forum would keep it for the next. INVISIBLE keeps the icon's
        // space in the layout.
        if (NotificationCoreModel.getInstance().isNotificationUnread("for", course.getCourseId(), forum.getId())){
            convertView.findViewById(R.id.forum_notif_image).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.forum_notif_image).setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public Forum getItem(int position) {
        return super.getItem(position);
    }

    private static class ViewHolder {
        TextView forumTitle;
        TextView forumDescription;
        TextView forumDiscussions;
        TextView forumDate;
    }
}
