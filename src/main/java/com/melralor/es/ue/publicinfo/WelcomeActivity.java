/*
 * Runs the welcome screen: a ViewPager of intro slides with four indicator images, a muted looping
 * background video, a thumbnail that opens an in-app web view on a video page, and two buttons
 * that open PublicInfoActivity with a "LOGIN" or "MINI_DASH" extra. onCreate wires the views and
 * may show a one-time message driven by a shared-preferences flag. onResume loads the video and
 * onPause stops it. A static reference to the live instance lets finishActivity close the screen
 * from other code.
 */
package com.melralor.es.ue.publicinfo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;

public class WelcomeActivity extends ActivityMelralor implements ViewPager.OnPageChangeListener {
	private static final String SCREEN_NAME = "WELCOME";

	private VideoView mVideo;
	private ImageView mYoutubeVideo;
	
	private ImageView indicatorImgs[];
	/**
	 * Set to the current instance in onCreate and cleared in onDestroy; read by finishActivity.
	 */
	private static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it is already set when the base class's onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		context = this;
		getSupportActionBar().hide();

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		SlidePagerAdapter pagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		
		Button goToLogin = (Button) findViewById(R.id.welcome_to_login);
		Button goToMiniDash = (Button) findViewById(R.id.welcome_mini_dash);
		goToLogin.setOnClickListener(loadLogin);
		goToMiniDash.setOnClickListener(loadMiniDash);
		
		// One indicator per slide; onPageSelected indexes this array by page position, so
		// positions must stay within 0 to 3.
		indicatorImgs = new ImageView[4];
		indicatorImgs[0] = (ImageView) findViewById(R.id.btn1);
		indicatorImgs[1] = (ImageView) findViewById(R.id.btn2);
		indicatorImgs[2] = (ImageView) findViewById(R.id.btn3);
		indicatorImgs[3] = (ImageView) findViewById(R.id.btn4);

		mVideo = (VideoView) findViewById(R.id.welcome_video);
		mYoutubeVideo = (ImageView) findViewById(R.id.welcome_youtube);
		mYoutubeVideo.setOnClickListener(loadYoutubeVideo);

		// The starting page is lit by hand here, since no page has been selected by swiping yet.
		indicatorImgs[0].setImageResource(R.drawable.circle_white);

		// The pressed-state dimming calls View.setAlpha, so these touch listeners are attached
		// only when Constants.API is above 10.
		if(Constants.API>10){
			goToLogin.setOnTouchListener(onTouch);
			goToMiniDash.setOnTouchListener(onTouch);
			mYoutubeVideo.setOnTouchListener(onTouch);
		}
		
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// The flag defaults to false when absent; after the message is shown it is written back as
		// false, so it appears once until the flag is set to true again.
		boolean isFirstDaily = prefs.getBoolean("showAlertDaily", false);
		if(isFirstDaily){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(getString(R.string.ok), null);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.daily_login_message));
			builder.show();
			edit.putBoolean("showAlertDaily", false);
			edit.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(Constants.API>10){
			Uri videoURI = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.nudge_loop);
			mVideo.setVideoURI(videoURI);
			
			// When the clip is ready it is muted, set to loop, started and rewound to the
			// beginning.
			mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						if (mp.isPlaying()) {
							mp.stop();
							mp.release();
							mp = new MediaPlayer();
						}

						mp.setVolume(0f, 0f);
						mp.setLooping(true);
						mp.start();

						mVideo.seekTo(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Hides the video on any playback error; returning true marks the error
					// handled, so VideoView shows no error dialog of its own.
					mVideo.setVisibility(View.GONE);
					return true;
				}
			});
		} else {
			mVideo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume sets the URI again, so the clip restarts from the beginning when the screen
		// returns.
		mVideo.stopPlayback();
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points to this instance, so a newer WelcomeActivity that
		// already replaced it keeps its reference.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	private void resetIndicatorImgs(){
		for(ImageView imgI : indicatorImgs){
			imgI.setImageResource(R.drawable.circle_transparent);
		}
	}

	private View.OnClickListener loadYoutubeVideo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(WelcomeActivity.this, MelralorWebView.class);
			i.putExtra("melralor.KEY_URL", "https://www.youtube.com/watch?v=3MkhGs2HHr0");
			i.putExtra("melralor.KEY_TITLE", getString(R.string.welcome_video));
			i.putExtra("melralor.KEY_SCREEN_NAME", "YOUTUBE VIDEO");
			i.putExtra("melralor.KEY_MORE", true);
			startActivity(i);
		}
	};

	private View.OnClickListener loadLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(), PublicInfoActivity.class);
			i.putExtra("KEY_WELCOME_BUTTON", "LOGIN");
			startActivity(i);
		}
	};

	private View.OnClickListener loadMiniDash = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(), PublicInfoActivity.class);
			i.putExtra("KEY_WELCOME_BUTTON", "MINI_DASH");
			startActivity(i);
			// Unlike loadLogin, this finishes the welcome screen, so Back from PublicInfoActivity
			// does not return here.
			finish();
		}
	};

	/**
	 * Does nothing if no WelcomeActivity is currently alive, because context is then null.
	 */
	public static void finishActivity(){
		if (context != null) {
			((WelcomeActivity) context).finish();
		}
	}

	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setAlpha(0.5f);
			} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setAlpha(1.0f);
			}

			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the dimming.
			return false;
		}
	};

	@Override
	public void setKeyModule() {}

	@Override
	public void removeModel() {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		resetIndicatorImgs();
		// Example: swiping to page 2 blanks all four dots, then sets indicatorImgs[2] to the white
		// circle.
		indicatorImgs[position].setImageResource(R.drawable.circle_white);
	}
}
