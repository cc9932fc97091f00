/*
 * Starts the participant module. It reads the launch extras and keeps the appearance map and the
 * requested type. It then puts either the plain list fragment or the selectable list fragment into
 * main_container and runs that transaction before onCreate returns. While alive, the instance is
 * published in a static field, and the participant model singleton is cleared through removeModel,
 * including on app update.
 */
package com.melralor.participant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.MelralorAppStates;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.participant.model.ParticipantModel;

import java.util.HashMap;

/**
 * Hosts either the plain participant list or the selectable list. The choice comes from the
 * "com.melralor.type" value inside the "com.melralor.content" extra.
 */
public class ParticipantActivity extends ActivityMelralor implements SettingsHelp, MelralorAppStates {


    public static Context context;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // When extras exist, the content map is read without a null check, so launchers must
            // include it. Its appearance entry becomes colorsMap, which the fragments read by
            // casting their activity to this class.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            colorsMap = (HashMap) content.get("appearance");
            if (content.containsKey("com.melralor.type")) {
                type = content.get("com.melralor.type").toString();
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // Any other type, including null when there are no extras, matches neither branch, so an
        // empty transaction is committed and the container stays empty.
        if (ParticipantConstants.TYPE_LIST.equals(type)) {
            ParticipantListFragment listFragment = new ParticipantListFragment();
            listFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, listFragment);
        } else if (ParticipantConstants.TYPE_SELECT_LIST.equals(type)) {
            ParticipantSelectListFragment selectFragment = new ParticipantSelectListFragment();
            selectFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, selectFragment);
        }

        fragmentTransaction.commit();
        // Runs the commit at once so the fragment's view exists before onCreate finishes.
        fm.executePendingTransactions();

    }

    @Override
    protected void onDestroy() {
        // Cleared only if the static still points here, so a newer instance that already replaced
        // it keeps its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }


    @Override
    public void removeModel() {
        ParticipantModel.getInstance().removeModel();

    }

    @Override
    public void setKeyModule() {
        keyModule = ParticipantConstants.KEY_MODULE;

    }


    @Override
    public HashMap<String, String> getHelp(String key) {
        return StyleMelralor.getHelpFromResource(Constants.CONTEXT, ParticipantConstants.KEY_MODULE, ParticipantConstants.KEY_MODULE, key);
    }

    @Override
    public void onAppUpdated() {
        removeModel();
    }
}
