/*
 * onCreate reads the launch content, builds two custom tabs coloured from the event style, and
 * commits either the inbox list or the new-message form into main_container. Selecting a tab swaps
 * the two tabs' colours and replaces the container with the inbox or sent list fragment. Both list
 * fragments are created up front, so every switch reuses the same instances. The static context
 * field points at the live instance from onCreate until onDestroy. getHelp returns student or
 * professor help text, and removeModel clears the message model.
 */
package com.melralor.es.ue.messagebb;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.messagebb.model.MessageBBModel;

import java.util.HashMap;

/**
 * Message screen with inbox and sent tabs. It opens either the message list or the new-message
 * form, depending on the "com.melralor.type" value in the launch content.
 */
public class MessageBBActivity extends ActivityMelralor implements TabLayout.BaseOnTabSelectedListener, SettingsHelp{

    public static boolean forceRefresh = false;


    /**
     * Both stay null when the activity opens the new-message form, and onTabSelected relies on
     * that to ignore tab taps.
     */
    private MessageBBListFragment messageBBListFragment;
    private MessageBBListSentFragment messageBBListSentFragment;

    public TabLayout tabLayout;
    public static Context context;

    /**
     * Five colours, in the order of keys in onCreate: the two tab backgrounds, the two tab text
     * colours, then the indicator colour.
     */
    private int[] colors;
    private View view1;
    private View view2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_activity);
        getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE); // hide the line between toolbar and fragment

        // Static reference to this activity. It is cleared when this activity is destroyed.
        context = this;

        // HashMap with the data we need to route
        String module;
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            // Falls back to TYPE_DASH when there are no extras, no content map or no type key.
            // Otherwise the type value is taken through toString.
            HashMap<String, Object> content = (HashMap<String, Object>)extras.getSerializable("com.melralor.content");
            if (content!=null) {
                // colorsMap is replaced only when content exists, and getColors below reads
                // whatever it then holds.
                colorsMap = (HashMap) content.get("appearance");
                if(content.containsKey("com.melralor.type")){
                    module = content.get("com.melralor.type").toString();
                }else{
                    module = MessageBBConstants.TYPE_DASH;
                }
            }else{
                module = MessageBBConstants.TYPE_DASH;
            }
        } else {
            module = MessageBBConstants.TYPE_DASH;
        }

        // tab colors from the event style
        String keys[] = { "background_color1", "background_color2",
                "text_color1_over_bg2", "text_color2_over_bg2",
                "header_bottom_line_color"
        };
        colors = StyleMelralor.getColors("event", keys, colorsMap);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The listener is registered before the tabs are added, and adding the first tab selects
        // it. That early callback finds messageBBListFragment still null and does nothing.
        tabLayout.addOnTabSelectedListener(this);

        TabLayout.Tab tab1 = tabLayout.newTab();
        TabLayout.Tab tab2 = tabLayout.newTab();
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        view1 = inflater.inflate(R.layout.event_tab, null);
        view2 = inflater.inflate(R.layout.event_tab, null);

        // The initial look marks the inbox tab as selected: colors[0] and colors[2] go to tab 1,
        // and colors[1] and colors[3] go to tab 2.
        view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
        view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);

        ((TextView) view1.findViewById(R.id.text1)).setText(R.string.message_tab_inbox);
        ((TextView) view2.findViewById(R.id.text1)).setText(R.string.message_tab_sent);

        ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
        ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);

        tab1.setCustomView(view1);
        tab2.setCustomView(view2);

        // onTabSelected compares these tags, and any tag other than "inbox" shows the sent list.
        tab1.setTag("inbox");
        tab2.setTag("sent");
        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);
        tabLayout.setSelectedTabIndicatorColor(colors[4]);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Any module other than TYPE_NEW, TYPE_DASH included, takes the default branch.
        switch (module) {
            default:
                this.messageBBListFragment = new MessageBBListFragment();
                this.messageBBListSentFragment = new MessageBBListSentFragment();
                // Both list fragments receive the same launch extras.
                messageBBListFragment.setArguments(extras);
                messageBBListSentFragment.setArguments(extras);
                fragmentTransaction.replace(R.id.main_container, messageBBListFragment);
                fragmentTransaction.commit();
                // Runs the commit synchronously, so the fragment is attached before onCreate
                // returns.
                fragmentManager.executePendingTransactions();
                break;

            // The list fragments are never created on this path, so selecting a tab has no effect.
            case MessageBBConstants.TYPE_NEW:
                // Fragment for composing a new message
                MessageBBNewFragment messageBBNewFragment = new MessageBBNewFragment();
                messageBBNewFragment.setArguments(extras);
                fragmentTransaction.replace(R.id.main_container, messageBBNewFragment);
                fragmentTransaction.replace(R.id.main_container, messageBBNewFragment);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the static reference only while it still points at this instance. A newer
        // instance created before this one is destroyed therefore keeps its own reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void removeModel() {
        MessageBBModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (messageBBListFragment != null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (tab.getTag().equals("inbox")) {
                // Set background colors of tabs
                view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);

                // Set text colors
                ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
                ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);

                // Each switch back to the inbox reuses the fragment object created in onCreate.
                transaction.replace(R.id.main_container, messageBBListFragment);
                transaction.commit();
            } else {

                // Set background colors of tabs
                view1.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                view2.findViewById(R.id.tab).setBackgroundColor(colors[0]);

                // Set text colors
                ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[3]);
                ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[2]);

                transaction.replace(R.id.main_container, messageBBListSentFragment);
                transaction.commit();
            }

        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public HashMap<String, String> getHelp(String role) {
        HashMap<String, String> contentMessage = null;
        if (Role.PROFILE_STUDENT.getRole().equals(role)) {
            contentMessage = new HashMap<>();
            contentMessage.put("title", Constants.CONTEXT
                    .getString(R.string.messagebb_help_student_title));
            contentMessage.put("detail", Constants.CONTEXT
                    .getString(R.string.messagebb_help_student_detail));
            contentMessage.put("icon", "notif_messages_icon");
        } else if (Role.PROFILE_PROFESSOR.getRole().equals(role)) {
            contentMessage = new HashMap<>();
            contentMessage.put("title", Constants.CONTEXT
                    .getString(R.string.messagebb_help_professor_title));
            contentMessage.put("detail", Constants.CONTEXT
                    .getString(R.string.messagebb_help_professor_detail));
            contentMessage.put("icon", "notif_messages_icon");
        }
        return contentMessage;
    }
}
