/*
 * Shows one welcome slide. The page number passed to create decides its logo, title and
 * description, and whether a second description and a separator are visible. create stores the
 * number in the arguments under "PAGE", onCreate reads it back, and onCreateView inflates the
 * layout and fills it through setResources. onPause releases any media player held in
 * mMediaPlayer.
 */
package com.melralor.es.ue.publicinfo;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;

public class WelcomeVideoFragment extends FragmentMelralor {
	private int mPagerNumber;
	private ImageView mLogo;
	private TextView mTitle;
	private TextView mDescription;
	private TextView mDescription2;
	private View mSeparator;
	
	private MediaPlayer mMediaPlayer;

	public static WelcomeVideoFragment create(int pagerNumber) {
		WelcomeVideoFragment fragment = new WelcomeVideoFragment();
		Bundle args = new Bundle();
		args.putInt("PAGE", pagerNumber);
		// Arguments are kept when the fragment is re-created, so the page number survives without
		// a custom constructor.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPagerNumber = getArguments().getInt("PAGE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.welcome_video, container, false);
		
		mLogo = (ImageView) rootView.findViewById(R.id.welcome_logo);
		mTitle = (TextView) rootView.findViewById(R.id.welcome_title);
		mDescription = (TextView) rootView.findViewById(R.id.welcome_description);
		mDescription2 = (TextView) rootView.findViewById(R.id.welcome_description2);
		mSeparator = (View) rootView.findViewById(R.id.welcome_separator);
		
		// Must run after the lookups above, since setResources writes into those view fields.
		setResources();
		
		return rootView;
	}
	
	private void setResources(){
		// Pages 0 to 2 hide the second description and separator; page 3 shows them with the
		// alumni logo; any other number leaves the layout as inflated.
		if(mPagerNumber == 0){
			mLogo.setImageResource(R.drawable.logo_ue_redbox);
			mTitle.setText(getString(R.string.welcome1_title));
			mDescription.setText(R.string.welcome1_desc);
			mDescription2.setVisibility(View.INVISIBLE);
			mSeparator.setVisibility(View.INVISIBLE);
		} else if(mPagerNumber == 1){
			mLogo.setImageResource(R.drawable.logo_ue_redbox);
			mTitle.setText(getString(R.string.welcome_student_title));
			mDescription.setText(R.string.welcome_student_desc);
			mDescription2.setVisibility(View.INVISIBLE);
			mSeparator.setVisibility(View.INVISIBLE);
		} else if(mPagerNumber == 2){
			mLogo.setImageResource(R.drawable.logo_ue_redbox);
			mTitle.setText(getString(R.string.welcome_professor_title));
			mDescription.setText(R.string.welcome_professor_desc);
			mDescription2.setVisibility(View.INVISIBLE);
			mSeparator.setVisibility(View.INVISIBLE);
		} else if(mPagerNumber == 3){
			mLogo.setImageResource(R.drawable.dash_logo_alumni);
			mTitle.setText(getString(R.string.welcome2_title));
			mDescription.setText(R.string.welcome2_desc);
			mDescription2.setVisibility(View.VISIBLE);
			mSeparator.setVisibility(View.VISIBLE);
		}
	}

	private void releaseMediaPlayer() {
		// Stops, releases and clears the player, so a second call does nothing.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseMediaPlayer();
	}
}
