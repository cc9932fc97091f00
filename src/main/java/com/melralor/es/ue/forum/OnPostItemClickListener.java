/*
 * Callbacks through which a post row asks its host to reply to a post, open a post, or download a
 * post's file.
 */
package com.melralor.es.ue.forum;

import com.melralor.es.ue.forum.model.Discussion;

public interface OnPostItemClickListener {
    void replyPost(Discussion post, boolean replyingToTarget);
    void loadPost(Discussion post);
    void downloadFile(String filename);
}
