/*
 * Renders forum posts in a list. getView reuses recycled rows through a ViewHolder and fills the
 * date, author, title, text and response count. It loads the author image with Glide and hands
 * reply, open and download taps to the listener given at construction. Each Post goes to callbacks
 * typed for Discussion, so Post must be assignable to Discussion.
 */
package com.melralor.es.ue.forum;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.forum.model.Post;

import java.util.List;

public class PostAdapter extends ArrayAdapter<Post> {

    /**
     * One listener receives the taps of all rows.
     */
    private OnPostItemClickListener onPostItemClickListener;

    public PostAdapter(@NonNull Context context, @NonNull List<Post> objects, OnPostItemClickListener onPostItemClickListener) {
        super(context, R.layout.forum_post, objects);
        this.onPostItemClickListener = onPostItemClickListener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View viewRow = convertView;
        ViewHolder holder;
        // Views are inflated and looked up only for new rows; a recycled row carries its holder as
        // the tag.
        if (convertView == null) {
            viewRow = LayoutInflater.from(getContext()).inflate(R.layout.forum_post, parent, false);
            holder = new ViewHolder();

            holder.date = (TextView) viewRow.findViewById(R.id.post_date);
            holder.postMessage = (TextView) viewRow.findViewById(R.id.post_parent_message);
            holder.postTitle = (TextView) viewRow.findViewById(R.id.post_title);
            holder.postUserName = (TextView) viewRow.findViewById(R.id.post_user_name);
            holder.postFileImage = (ImageView) viewRow.findViewById(R.id.post_file_image);
            holder.postReplyImage = (ImageView) viewRow.findViewById(R.id.post_reply_image);
            holder.postResponses = (TextView) viewRow.findViewById(R.id.post_responses);
            holder.userImage = (ImageView) viewRow.findViewById(R.id.post_user_image);

            viewRow.setTag(holder);
        } else {
            holder = (ViewHolder) viewRow.getTag();
        }
        // Final so the click listeners below capture this row's post.
        final Post item = getItem(position);

        holder.date.setText(MelralorDate.getRelativeDate(item.getDate()));
        holder.postUserName.setText(item.getCreatorUserName());
        holder.postMessage.setText(item.getDescription());
        holder.postTitle.setText(item.getTitle());
        holder.postResponses.setText(String.valueOf(item.getResponses()));
        // Listeners are set on every bind and replace those of the row's previous post, so a
        // recycled row never reports the old item.
        holder.postReplyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostItemClickListener.replyPost(item, true);
            }
        });
        holder.postResponses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostItemClickListener.loadPost(item);
            }
        });
        holder.postFileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostItemClickListener.downloadFile(item.getFilename());
            }
        });
        // Glide shows the placeholder until the user image loads, and on a recycled row it
        // replaces the earlier request for this ImageView.
        Glide.with(getContext())
                .load(item.getUserImage())
                .placeholder(StyleMelralor.getImage(getContext(), "user_img_placeholder"))
                .into(holder.userImage);

        // Visibility is set in both branches because a recycled row keeps the state of its last
        // post; for example, a post with filename "" hides the icon even if the previous post
        // showed it.
        if (item.getFilename().isEmpty()) {
            holder.postFileImage.setVisibility(View.GONE);
        } else {
            holder.postFileImage.setVisibility(View.VISIBLE);
        }

        // The count is hidden at zero, which also removes its loadPost tap target.
        if (item.getResponses() > 0) {
            holder.postResponses.setVisibility(View.VISIBLE);
        } else {
            holder.postResponses.setVisibility(View.GONE);
        }

        return viewRow;
    }

    @Nullable
    @Override
    public Post getItem(int position) {
        return super.getItem(position);
    }

    private static class ViewHolder {
        ImageView userImage;
        TextView date;
        TextView postMessage;
        TextView postTitle;
        TextView postUserName;
        TextView postResponses;
        ImageView postReplyImage;
        ImageView postFileImage;
    }
}
