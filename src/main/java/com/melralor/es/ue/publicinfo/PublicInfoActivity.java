/*
 * Hosts the public screens. It shows LoginFragment when started with KEY_WELCOME_BUTTON equal to
 * "LOGIN" in any case, and MiniDashFragment otherwise. On creation it clears firstTime and shows
 * the daily login message once if showAlertDaily is set. The live instance is kept in a static
 * field so finishActivity can close it from other classes.
 */
package com.melralor.es.ue.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;

/**
 * Clase que despliega la informacion publica de Bienvenida o la pantalla de
 * Login del usuario.
 */

public class PublicInfoActivity extends ActivityMelralor {

	/**
	 * onDestroy clears this only while it still points at the instance being destroyed, so a newer
	 * instance stored meanwhile is kept.
	 */
	private static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_activity);
		
		getSupportActionBar().hide();
		
		context = this;

		SharedPreferences preferences = getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("firstTime", false);
		
		String welcomeOptions = "";
		Bundle extras = getIntent().getExtras();
		if( extras != null )
		if( extras.containsKey("KEY_WELCOME_BUTTON") ){
			welcomeOptions = extras.getString("KEY_WELCOME_BUTTON");
		}	
		
		boolean alertDaily = preferences.getBoolean("showAlertDaily", false);
		if(alertDaily){
			AlertDialog.Builder alert = new AlertDialog.Builder(PublicInfoActivity.this);
			alert.setPositiveButton(getString(R.string.ok), null);
			alert.setCancelable(false);
			alert.setMessage(getString(R.string.daily_login_message));
			alert.show();
		
			edit.putBoolean("showAlertDaily", false);
		}
		// commit writes firstTime and the reset showAlertDaily together, synchronously, before the
		// fragment is placed.
		edit.commit();
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if( welcomeOptions.equalsIgnoreCase("LOGIN") ){
			ft.replace(R.id.main_container, new LoginFragment() );
		}else{
			ft.replace(R.id.main_container, new MiniDashFragment() );	
		}
		
		ft.commit();
		fm.executePendingTransactions();
	}
	
	@Override
	protected void onDestroy() {
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void setKeyModule(){
		
	}
	
	@Override
	public void removeModel(){
		
	}
	
	/**
	 * Does nothing when no instance is stored.
	 */
	public static void finishActivity(){
		if (context != null) {
			((PublicInfoActivity) context).finish();
		}
	}
}
