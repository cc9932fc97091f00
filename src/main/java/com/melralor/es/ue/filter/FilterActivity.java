/*
 * Shows the filter list screen: the activity inflates its container layout and places a
 * FilterListFragment in it, handing over the launching intent's extras.
 */
package com.melralor.es.ue.filter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;

public class FilterActivity extends ActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Bundle b = getIntent().getExtras();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        FilterListFragment mainFragment = new FilterListFragment();
        // The launching intent's extras, including the "com.melralor.content" map, become the
        // fragment's arguments.
        mainFragment.setArguments(b);

        fragmentTransaction.replace(R.id.main_container, mainFragment);
        fragmentTransaction.commit();
        // Runs the committed replace at once, so the fragment is attached before onCreate returns.
        supportFragmentManager.executePendingTransactions();
    }

    /**
     * Nothing is done here for this screen; the same holds for removeModel below.
     */
    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {

    }
}
