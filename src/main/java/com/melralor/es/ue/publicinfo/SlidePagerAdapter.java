package com.melralor.es.ue.publicinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * Clase que crea un conjunto de pantallas para que se puedan
 * observar como una sola.
 */
public class SlidePagerAdapter extends FragmentStatePagerAdapter {
	
	public SlidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		
		return WelcomeVideoFragment.create(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public int getCount() {
		return 4;
	}

}
