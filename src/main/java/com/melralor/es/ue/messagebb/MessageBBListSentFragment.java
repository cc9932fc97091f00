package com.melralor.es.ue.messagebb;

/**
 * The sent folder: the inbox list run on the "sent" folder.
 */
public class MessageBBListSentFragment extends MessageBBListFragment {

    @Override
    protected String getFolder() {
        return MessageBBConstants.SENT;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set when a message was sent, so the new one shows here.
        if (MessageBBActivity.forceRefresh) {
            MessageBBActivity.forceRefresh = false;
            onRefresh();
        }
    }
}
