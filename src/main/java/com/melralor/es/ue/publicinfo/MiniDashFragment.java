/*
 * Builds the public dashboard, with tiles for login, about us, news, social, contact, programs,
 * scholarships, welcome and notifications, plus four badge counters. When its view is created, the
 * fragment registers with NotificationCore's observable. It repaints the badges through
 * highlightingIcon on creation, on each matching update and on every resume, and unregisters on
 * detach. Section tiles first mark their badge read and then launch their screen. The login tile
 * swaps LoginFragment into the host's container, and the notifications tile writes "public" into
 * the shared "profile" preference before opening NotificationActivity.
 */
package com.melralor.es.ue.publicinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.contactUs.ContactUsActivity;
import com.melralor.es.ue.news.EventNewsActivity;
import com.melralor.es.ue.services.ServicesActivity;
import com.melralor.es.ue.social.SocialActivity;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class MiniDashFragment extends FragmentMelralor implements Observer {
	/**
	 * Copied into the inherited screenName in onCreate.
	 */
	private static final String SCREEN_NAME = "PUBLIC DASHBOARD";

	/**
	 * Maps the badge keys given to NotificationCore onto their TextViews; the same map is passed
	 * on creation, resume and each update.
	 */
	private HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();

	@TargetApi(11)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.mini_dash_view, container, false);

		// Quitar separador superior
		View separator = getActivity().getWindow().getDecorView().findViewById(R.id.main_separator);
		separator.setVisibility(View.GONE);

		// Ocultar ActionBar
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setShowHideAnimationEnabled(false);
		actionBar.hide();

		// Badges
		NotificationCore.getObservableObject().addObserver(this);

		// put replaces the entries for these four keys, so after the view is recreated the map
		// holds only the newest TextViews.
		resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dash_badge_notif));
		resourcesToPaint.put("pro", (TextView) view.findViewById(R.id.dash_badge_programs));
		resourcesToPaint.put("shp", (TextView) view.findViewById(R.id.dash_badge_scholarship));
		resourcesToPaint.put("agd", (TextView) view.findViewById(R.id.dash_badge_news));

		// Paints the badges once straight away, before any update arrives.
		NotificationCore.highlightingIcon(resourcesToPaint);

		// Buttons
		RelativeLayout login = (RelativeLayout) view.findViewById(R.id.minidash_login);
		RelativeLayout aboutUs = (RelativeLayout) view.findViewById(R.id.minidash_aboutus);
		RelativeLayout news = (RelativeLayout) view.findViewById(R.id.minidash_news);
		RelativeLayout social = (RelativeLayout) view.findViewById(R.id.minidash_social);
		RelativeLayout contact = (RelativeLayout) view.findViewById(R.id.minidash_contact);
		RelativeLayout programs = (RelativeLayout) view.findViewById(R.id.minidash_programs);
		RelativeLayout scholarships = (RelativeLayout) view.findViewById(R.id.minidash_scholarships);
		ImageView welcome = (ImageView) view.findViewById(R.id.minidash_welcome);
		RelativeLayout notification = (RelativeLayout) view.findViewById(R.id.minidash_notifications);

		// Listeners
		login.setOnClickListener(loadLogin);
		aboutUs.setOnClickListener(loadAboutUs);
		news.setOnClickListener(loadNews);
		social.setOnClickListener(loadSocial);
		contact.setOnClickListener(loadContact);
		programs.setOnClickListener(loadPrograms);
		scholarships.setOnClickListener(loadScholarships);
		welcome.setOnClickListener(loadWelcome);
		notification.setOnClickListener(loadNotifications);

		// Style
		if (Constants.API > 10) {
			login.setOnTouchListener(StyleMelralor.onTouch);
			aboutUs.setOnTouchListener(StyleMelralor.onTouch);
			news.setOnTouchListener(StyleMelralor.onTouch);
			social.setOnTouchListener(StyleMelralor.onTouch);
			contact.setOnTouchListener(StyleMelralor.onTouch);
			programs.setOnTouchListener(StyleMelralor.onTouch);
			scholarships.setOnTouchListener(StyleMelralor.onTouch);
			welcome.setOnTouchListener(StyleMelralor.onTouch);
			notification.setOnTouchListener(StyleMelralor.onTouch);

		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the inherited onCreate already sees it.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only an update whose data string equals "com.melralor.notification" triggers a repaint;
		// all others are ignored.
		if ("com.melralor.notification".equals(data.toString()))
			NotificationCore.highlightingIcon(resourcesToPaint);

	}

	private View.OnClickListener loadLogin = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ft.replace(R.id.main_container, new LoginFragment());
			// Putting the replace on the back stack lets back return to this dashboard.
			ft.addToBackStack(null);
			ft.commit();
			fm.executePendingTransactions();
		}
	};

	private View.OnClickListener loadAboutUs = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// About us and scholarships both open ServicesActivity; only extras such as the key,
			// type and mashup name differ.
			Intent intent = new Intent(getActivity(), ServicesActivity.class);
			intent.putExtra("com.melralor.key", "public-ABOUT_US");
			intent.putExtra("com.melralor.type", "ABOUTUS_TYPE");
			intent.putExtra("MASHUP_NAME", "aboutUsClient");
			intent.putExtra("SCREEN_TITLE", getString(R.string.mini_aboutus));
			intent.putExtra("EMPTY_LIST_TEXT", getString(R.string.empty_list));
			intent.putExtra("SCREEN_NAME", "ABOUT US LIST");
			intent.putExtra("DETAIL_NAME", "ABOUT US DETAIL");
			startActivity(intent);
		}
	};

	private View.OnClickListener loadContact = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("com.melralor.key", "public");
			params.put("com.melralor.type", "PUBLIC");

			Intent intent = new Intent(getActivity(), ContactUsActivity.class);
			intent.putExtra("com.melralor.content", params);
			startActivity(intent);
		}
	};

	private View.OnClickListener loadSocial = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Intent intent = new Intent(getActivity(), SocialActivity.class);
			intent.putExtra("com.melralor.key", "public");
			startActivity(intent);
		}
	};

	private View.OnClickListener loadNews = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Intent intent = new Intent(getActivity(), EventNewsActivity.class);
			intent.putExtra("com.melralor.key", "public");
			
			// Each section tile clears its own badge key before launching: "agd" here, "pro" for
			// programs and "shp" for scholarships.
			NotificationCore.markAllRead("agd", getActivity());

			startActivity(intent);
		}
	};

	private View.OnClickListener loadWelcome = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			Intent intent = new Intent(getActivity(), WelcomeActivity.class);
			startActivity(intent);
			
			// Finishing the host after starting WelcomeActivity removes it from the back stack, so
			// back from the welcome screen does not come here.
			getActivity().finish();
		}
	};

	private View.OnClickListener loadPrograms = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			SharedPreferences preferences = getActivity().getSharedPreferences(
					getActivity().getPackageName(), Context.MODE_PRIVATE);
			// Reads the "urls" JSON kept in the shared preferences; when it has no
			// programsInformation, the fixed fallback address is opened instead.
			String urls = preferences.getString("urls", "");
			JSONObject json = JsonParser.createJSONObject(urls);
			String urlWeb = JsonParser.getString(json, "programsInformation",
					"https://campus.example/");

			Intent intent = new Intent(getActivity(), MelralorWebView.class);
			intent.putExtra("melralor.KEY_URL", urlWeb);
			intent.putExtra("melralor.KEY_TITLE", getString(R.string.mini_programs));
			intent.putExtra("melralor.KEY_SCREEN_NAME",
					"PROGRAMS INFORMATION");
			intent.putExtra("melralor.KEY_MORE", true);

			NotificationCore.markAllRead("pro", getActivity());
			
			
			startActivity(intent);
		}
	};

	private View.OnClickListener loadScholarships = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Intent intent = new Intent(getActivity(), ServicesActivity.class);
			intent.putExtra("com.melralor.key", "public-SCHOLARSHIP");
			intent.putExtra("com.melralor.type", "SCHOLARSHIP");
			intent.putExtra("MASHUP_NAME", "scholarshipClient");
			intent.putExtra("SCREEN_TITLE", getString(R.string.mini_scholarships));
			intent.putExtra("EMPTY_LIST_TEXT", getString(R.string.empty_list));
			intent.putExtra("SCREEN_NAME", "SCHOLARSHIP LIST");
			intent.putExtra("DETAIL_NAME", "SCHOLARSHIP DETAIL");
			
			NotificationCore.markAllRead("shp", getActivity());
			
			startActivity(intent);

		}
	};

	private View.OnClickListener loadNotifications = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			SharedPreferences preferences = getActivity().getSharedPreferences(
					getActivity().getPackageName(), Context.MODE_PRIVATE);
			// Overwrites the same "profile" key that LoginTask saves on login, so after this tap
			// the stored profile reads "public" even if another was saved.
			String prof = "public";
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("profile", prof);
			edit.apply();

			Intent intent = new Intent(getActivity(), NotificationActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();

		// Pairs with the addObserver call in onCreateView, so the observable stops calling update
		// on this fragment once it is detached.
		NotificationCore.getObservableObject().deleteObserver(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Repaints on every resume, so the badges match NotificationCore's state whenever the
		// fragment comes back to the front.
		NotificationCore.highlightingIcon(resourcesToPaint);
	}
}
