/*
 * Holds the string keys the message module shares: field names for message, user and roster data,
 * argument keys, client and action names, response keys and module types. Within these files only
 * TYPE_DASH and TYPE_NEW are read, by MessageBBActivity to choose its first fragment. Each value
 * is the literal key string. Renaming a constant keeps its behaviour, while changing its value
 * changes the key that gets matched.
 */
package com.melralor.es.ue.messagebb;

public class MessageBBConstants {
    /**
     * Keys for a single message's fields, such as course, sender, date, attachment and read state.
     */
    public static final String REPLY_TO_ALL = "replyToAll";
    public static final String KEY_MESSAGE = "message";
    public static final String COURSE_CODE = "courseCode";
    public static final String COURSE_NAME = "courseName";
    public static final String SENDER = "sender";
    public static final String DESC = "desc";
    public static final String DATE_TIME = "dateTime";
    public static final String ID = "id";
    public static final String HAS_ATTACHEMENT = "hasAttachement";
    public static final String HAS_BEEN_READ = "hasBeenRead";
    public static final String MESSAGE_LIST = "list";
    /**
     * Keys for the user array and the sender and roster entries.
     */
    public static final String USERS_ARRAY = "users_array";
    public static final String USER_NAME_FROM = "user_name_from";
    public static final String USER_FROM_ID = "user_id_from";
    public static final String ROSTER_NAME = "roster_name";
    public static final String ROSTER_USERNAME = "roster_username";
    public static final String ROSTER_ID = "roster_id";

    public static final String MESSAGE_TEXT = "message_text";
    public static final String MESSAGE_DATE = "message_date";
    public static final String CONVERSATION_ID = "conversationId";

    /**
     * Keys for a message id and its attached link, URL and file name.
     */
    public static final String MESSAGE_ID = "messageId";
    public static final String ATTACHED_LINK = "attachedLink";
    public static final String ATTACHED_URL = "attachedURL";

    /**
     * Keys for the conversation partner and that partner's cell.
     */
    public static final String PARTNER_ID = "partnerId";
    public static final String PARTNER_CELL = "partnerCell";

    public static final String TMP_DATA = "tmpData";
    public static final String INVOKED = "invoked";
    public static final String SENT = "sent";

    public static final String CELL_ID = "cell_id";

    /**
     * TITLE, DETAIL and INBOX hold the same strings that MessageBBActivity writes as literals for
     * help text and the inbox tab tag. The activity does not reference these constants, so
     * changing their values does not change it.
     */
    public static final String TITLE = "title";
    public static final String DETAIL = "detail";
    public static final String INBOX = "inbox";

    public static final String USER_FULL_NAME = "userFullName";
    public static final String SET_READ = "setRead";

    /**
     * The module used when the launch content has no "com.melralor.type". MessageBBActivity treats
     * any value other than TYPE_NEW this way too.
     */
    public static final String TYPE_DASH = "TYPE_DASH";
    /**
     * TYPE_COURSE has no branch of its own in MessageBBActivity, so it opens the list just as
     * TYPE_DASH does.
     */
    public static final String TYPE_COURSE = "TYPE_COURSE";
    public static final String MESSAGE_TYPE = "type";
    public static final String MESSAGE_DISPLAY = "messageDisplayBreak";
    public static final String SENDER_NAME = "senderName";

    public static final String MESSAGE_SOURCE = "messageSource";
    public static final String MESSAGE_RECIPIENTS = "messageRecipients";
    public static final String RECEPIENTS = "recepients";
    public static final String MESSAGE_TO = "messageTo";
    public static final String CONTENT = "content";
    public static final String REPLY_MESSAGE_TEXT = "messageText";

    public static final String ACTION_MARK_READ_MSG = "ACTION_MARK_READ_MSG";

    /**
     * Client names follow the msg...Client pattern. Each ACTION_ string below equals its own
     * constant name.
     */
    public static final String MESSAGE_BB_LIST_USER_CLIENT = "msgBBGetListClient";
    public static final String MESSAGE_BB_MARK_READ = "msgBBMarkReadClient";
    public static final String MESSAGE_BB_NEW_CLIENT = "msgBBNewClient";
    public static final String MESSAGE_BB_LIST_COURSE_CLIENT = "msgBBListCourseClient";
    public static final String MESSAGE_CONVERSATION_CLIENT = "msgConversationClient";
    public static final String MESSAGE_REPLY_CLIENT = "msgReplyClient";
    public static final String MESSAGE_BB_REPLY_CLIENT = "msgBBReplyClient";
    public static final String ACTION_GET_MESSAGE_LIST = "ACTION_GET_MESSAGE_LIST";
    public static final String ACTION_NEW_MESSAGE = "ACTION_NEW_MESSAGE";
    public static final String ACTION_GET_MESSAGE_LIST_SENT = "ACTION_GET_MESSAGE_LIST_SENT";


    /**
     * Response key strings, one each for the list, mark-read, conversation, new-message and reply
     * operations.
     */
    public static final String MESSAGE_LIST_RESPONSE = "messageListResponse";
    public static final String MESSAGE_MARK_READ_RESPONSE = "messageMarkReadResponse";
    public static final String CONVERSATION_RESPONSE = "conversationResponse";
    public static final String NEW_MESSAGE_RESPONSE = "newMessageResponse";
    public static final String REPLY_RESPONSE = "replyResponse";

    public static final String NEW_MESSAGE = "new_message";
    public static final String REPLY_MESSAGE = "reply_message";
    /**
     * MessageBBActivity uses TYPE_NEW as a switch case label, so it has to stay a compile-time
     * constant. It selects the new-message form.
     */
    public static final String TYPE_NEW = "TYPE_NEW";
    public static final String ATTACHED_FILE_NAME = "attachedFileName";
    /**
     * TYPE_REPLY's value is "reply", unlike TYPE_DASH, TYPE_COURSE and TYPE_NEW, whose values
     * equal their names.
     */
    public static final String TYPE_REPLY = "reply";
}
