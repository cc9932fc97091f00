/*
 * Hosts SupportFragment in the main container, passing the launching intent's extras to it as its
 * arguments.
 */
package com.melralor.es.ue.support;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;

public class SupportActivity extends ActivityMelralor {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        Bundle b = getIntent().getExtras();

        //getting data from the bundle and passing to the Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SupportFragment sf = new SupportFragment();
        sf.setArguments(b);

        ft.replace(R.id.main_container, sf);
        ft.commit();

        // Runs the commit at once, so the fragment's views exist when onCreate returns.
        fm.executePendingTransactions();
    }

    /**
     * Left empty: this screen clears no model and sets no module key.
     */
    @Override public void removeModel() {

    }

    @Override public void setKeyModule() {

    }
}
