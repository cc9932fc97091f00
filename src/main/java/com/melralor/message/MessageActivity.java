/*
 * Hosts the messaging screens in one container. onCreate reads the type from the launch content
 * map and puts either the single-conversation fragment or the conversation list into
 * main_container, handing it the whole launch bundle. removeModel delegates to the shared
 * MessageBBModel singleton.
 */
package com.melralor.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.messagebb.MessageBBConstants;
import com.melralor.es.ue.messagebb.model.MessageBBModel;

import java.util.HashMap;

/**
 * Conversations between users. With "com.melralor.type" TYPE_NEW it opens the conversation with
 * the participant in the launch content; otherwise it lists the user's conversations.
 */
public class MessageActivity extends ActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Bundle extras = getIntent().getExtras();
        // Defaults to empty, so a launch without extras, without content or without a type entry
        // falls through to the list fragment.
        String type = "";
        if (extras != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");
            if (content != null && content.containsKey("com.melralor.type")) {
                type = content.get("com.melralor.type").toString();
            }
        }

        // The constant is compared first, so the empty default simply does not match.
        Fragment fragment = MessageBBConstants.TYPE_NEW.equals(type) ? new MessageConversationFragment() : new MessageListFragment();
        // The whole launch bundle becomes the fragment's arguments.
        fragment.setArguments(extras);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_container, fragment).commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns rather than
        // on a later main-loop pass.
        fm.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {
        MessageBBModel.getInstance().removeModel();
    }
}
