/*
 * Launch screen that shows the splash layout and waits about half a second on a background thread.
 * It then routes by stored state: a logged-in user with a non-public profile goes to HomeActivity,
 * otherwise a first launch opens the welcome screen and later launches open the public info
 * screen. The finally block finishes the splash in every branch.
 */
package com.melralor.es.ue.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.es.ue.R;
import com.melralor.es.ue.home.HomeActivity;

public class SplashScreen extends Activity {
	
	private boolean firstTime;
    private String profile;
    private boolean login;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		login = settings.getBoolean("login", false);
        // These defaults make a fresh install count as a first launch with the public profile.
        firstTime = settings.getBoolean("firstTime", true);
        profile = settings.getString("profile", "public");
        Thread logoTimer = new Thread(){
            @Override
            public void run() {
                try{
                    int splashTime = 0;
                    // Five 100 ms sleeps give a 500 ms delay.
                    while (splashTime < 500){
                        sleep(100);
                        splashTime += 100;
                    }
                    if (login && !Role.PROFILE_PUBLIC.getRole().equals(profile)){
                        Intent newActivity = new Intent(SplashScreen.this, HomeActivity.class);
                        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(newActivity);
                        SplashScreen.this.finish();
                    } else {
                        if (firstTime){
                            // The public screens are started by class name through
                            // ReflectionMelralor.
                            ReflectionMelralor.startActivity(SplashScreen.this, "com.melralor.es.ue.publicinfo.WelcomeActivity", null);
                        } else {
                            ReflectionMelralor.startActivity(SplashScreen.this, "com.melralor.es.ue.publicinfo.PublicInfoActivity", null);
                        }
                    }
                } catch (InterruptedException e){
                    e.printStackTrace();
                }finally{
                    // Runs even after an interruption, so the splash leaves the back stack
                    // whichever branch ran.
                    SplashScreen.this.finish();
                }
            }
        };
        logoTimer.start();
	}

}
