/*
 * Holds the shared string constants of the forum screens: bundle keys for the forum, discussion
 * and post objects, and action names paired with service names. ForumTask.executeTask receives one
 * of each pair, such as ACTION_GET_DISCUSSION_LIST with GET_DISCUSSION_LIST.
 */
package com.melralor.es.ue.forum;

public class ForumConstants {

    // Keys
    public static final String KEY_FORUM = "KEY_FORUM";
    public static final String KEY_DISCUSSION = "KEY_DISCUSSION";
    public static final String KEY_POST = "KEY_POST";

    // Actions
    public static final String ACTION_GET_FORUM_LIST = "ACTION_GET_FORUM_LIST";
    public static final String ACTION_GET_POST_LIST = "ACTION_GET_POST_LIST";
    public static final String ACTION_GET_DISCUSSION_LIST = "ACTION_GET_DISCUSSION_LIST";
    public static final String ACTION_REPLY_MESSAGE = "ACTION_REPLY_MESSAGE";
    public static final String ACTION_CREATE_DISCUSSION = "ACTION_CREATE_DISCUSSION";
    /**
     * These values go as the second argument of ForumTask.executeTask, next to the matching
     * ACTION_ constant.
     */
    public static final String GET_FORUM_LIST = "forumGetForumList";
    public static final String GET_DISCUSSION_LIST = "forumGetDiscussionList";
    public static final String GET_POST_LIST = "forumGetPostList";
    public static final String REPLY_MESSAGE = "forumReplyMessage";
    public static final String CREATE_DISCUSSION = "forumCreateDiscussion";
}
