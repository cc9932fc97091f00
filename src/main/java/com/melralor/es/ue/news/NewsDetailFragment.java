/*
 * Shows one news or event item passed in the arguments: its image, title, formatted start and end
 * dates, and an HTML body in a WebView, with an optional subscribe button. onCreateView reads the
 * arguments and the app's private SharedPreferences, then decides through checkEventStatus whether
 * the button shows and how. Tapping the button either starts a NewsTask with this fragment
 * attached, or opens the registration URL in MelralorWebView. A non-empty item URL enables a menu
 * entry that opens it the same way. The public static isVisible and activity fields describe the
 * most recently created instance, and the lifecycle methods keep them in step.
 */
package com.melralor.es.ue.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.Role;
import com.melralor.es.ue.R;
import com.melralor.es.ue.app.MelralorApp;
import com.melralor.es.ue.news.model.NewsVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NewsDetailFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "NEWS DETAIL";
	/**
	 * Static and shared by every instance: set true on view creation and resume, false on pause
	 * and view destruction.
	 */
	public static boolean isVisible;
	/**
	 * Host activity of the latest created view; onDestroyView clears it only if it still matches
	 * this fragment's activity.
	 */
	public static ActivityMelralor activity;
	private NewsVO newsVO;
	private String screenDetailName;
	WebView mNewsDetail;

	private TextView mNewsDate;
	private Button subscribeBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_detail_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		// Default analytics screen name, replaced below when the caller supplies
		// screenNameDetailGA.
		screenName = SCREEN_NAME;
		activity = (ActivityMelralor) getActivity();
		activity.setSubtitle(null);

		// Arguments must be set. The "com.melralor.type" key holds the boolean fromMinidash flag put
		// by NewsListFragment.onItemClick, not a type string.
		newsVO = (NewsVO) getArguments().get("NEWS");
		boolean fromMinidash = getArguments().getBoolean("com.melralor.type");
		screenDetailName = getArguments().getString("screenDetailName");
		String screenNameGA = getArguments().getString("screenNameDetailGA");
		if(screenNameGA != null)
			screenName = screenNameGA;
		activity.setTitle(screenDetailName);

		// When opened from the minidash the host's tab strip is hidden; NewsListFragment makes it
		// visible again when it runs in minidash mode.
		if(fromMinidash) activity.findViewById(R.id.tabs).setVisibility(View.GONE);
		ImageView imgList = (ImageView) view.findViewById(R.id.news_detail_img_list_view);
		TextView tittleList = (TextView) view.findViewById(R.id.news_detail_title_list_text_view);
		mNewsDate = (TextView) view.findViewById(R.id.news_detail_date_list_text_view);
		mNewsDetail = (WebView) view.findViewById(R.id.news_detail_detail_text_view);
		subscribeBtn = (Button) view.findViewById(R.id.news_subscribe);
		subscribeBtn.setOnClickListener(subscribeEvent);

		// Profile and login state come from the private preferences file named after the package;
		// a missing profile reads as "0" and a missing login as false.
		final SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		String profile	= user.getString("profile", "0");
		boolean login	= user.getBoolean("login", false);

		// The button is shown only to a logged-in user whose profile is not the public role and
		// whose item is registerable. The string compare needs getRegisterable to return a
		// non-null value.
		if (!Role.PROFILE_PUBLIC.getRole().equals(profile) && newsVO.getRegisterable().equals("true") && login){
			subscribeBtn.setVisibility(View.VISIBLE);
			// Sets the button's enabled state and label from the item's subscribed flag.
			checkEventStatus();
		} else
			subscribeBtn.setVisibility(View.GONE);

		Glide.with(getActivity()).load(newsVO.getImg()).error(R.drawable.no_img_holder).placeholder(R.drawable.no_img_holder).dontAnimate().into(imgList);
		tittleList.setText(newsVO.getTitle());
		String detailStr = newsVO.getDetail();

		WebSettings settings = mNewsDetail.getSettings();

		// Fills only the date TextView, so its place before the HTML load does not matter for the
		// WebView.
		setDateToDisplay();

		settings.setDefaultTextEncodingName("utf-8");
		// The detail string is rendered directly as UTF-8 HTML, with empty strings for both the
		// base URL and the history URL.
		mNewsDetail.loadDataWithBaseURL("", detailStr, "text/html", "utf-8", "");

		// The options menu, with its "more" entry, is enabled only when the item has a URL; getUrl
		// must not be null here.
		if (this.newsVO.getUrl().isEmpty()==false) {
			this.setHasOptionsMenu(true);
		}
		isVisible = true;
		return view;
	}

	// Subscribes through the service, or opens the external registration page when a valid one is given
	private View.OnClickListener subscribeEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the subscribe service when the registration URL is empty or fails
			// URLUtil.isValidUrl. Otherwise it opens that URL in MelralorWebView.
			if (newsVO.getRegUrl().isEmpty() || !URLUtil.isValidUrl(newsVO.getRegUrl())) {
				// Reads the user identity for the request; missing values go into the map as null.
				final SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", user.getString("userId",null));
				params.put("userNC", user.getString("userNC",null));
				params.put("roleId", user.getString("profile",null));
				// userData is stored as a JSON string and converted to a JSON object before it is
				// sent.
				params.put("userData", JsonParser.createJSONObject(user.getString("userData",null)));
				params.put("slug", newsVO.getSlug());

				// A non-cancelable, indeterminate dialog is handed to NewsTask together with the
				// item and this fragment, and the task runs the subscribe action under the
				// newsSuscribeEvent name.
				ProgressDialog newsDialog = new ProgressDialog(getActivity());
				newsDialog.setMessage(getString(R.string.news_subscribing));
				newsDialog.setCancelable(false);
				newsDialog.setIndeterminate(true);
				NewsTask newsTask = new NewsTask(getActivity(),newsDialog);
				newsTask.setNewsVO(newsVO);
				newsTask.setDetailFragment(NewsDetailFragment.this);
				newsTask.executeTask("ACTION_SUBSCRIBE_TO_EVENT", "newsSuscribeEvent", params);
			}
			else {
				// The external registration page opens in MelralorWebView under a fixed analytics
				// screen name.
				Intent intent = new Intent(getActivity(), MelralorWebView.class);
				intent.putExtra("melralor.KEY_URL", newsVO.getRegUrl());
				intent.putExtra("melralor.KEY_TITLE", getString(R.string.news_subscribe));
				intent.putExtra("melralor.KEY_SCREEN_NAME", "NEWS SUBSCRIBE EXTERNAL");
				intent.putExtra("melralor.KEY_MORE", true);
				startActivity(intent);
			}
		}};
	
	
		/**
		 * Reads the item's subscribed flag on every call: "true" disables the button and shows the
		 * success label, and any other value re-enables it with the subscribe label.
		 */
		public void checkEventStatus() {
			if (newsVO.getSubscribed().equals("true")) {
				subscribeBtn.setEnabled(false);
				subscribeBtn.setText(getString(R.string.news_subscribe_success));
			} else {
				subscribeBtn.setEnabled(true);
				subscribeBtn.setText(getString(R.string.news_subscribe));
			}
		}

		/**
		 * Formats start and end dates separately. A date flagged "true" for date-only is parsed as
		 * "yyyy/MM/dd" and shown in the device's short date format. If parsing fails, the raw
		 * string is kept. Other dates go through MelralorDate.getDateTime.
		 */
		private void setDateToDisplay(){
			String date = this.newsVO.getDate();
			String endDate = this.newsVO.getEndDate();
			// One parser serves both dates: a four-digit year, then two-digit month and day,
			// separated by slashes.
			String startDateString = "yyyy/MM/dd";
			SimpleDateFormat df = new SimpleDateFormat(startDateString, Locale.getDefault());
			if(newsVO.getDateWithoutTime().equals("true")){
				try {
					Date myDate = df.parse(newsVO.getDate());
					java.text.DateFormat mediumDateFormat = DateFormat.getDateFormat(getContext());
					date = mediumDateFormat.format(myDate);
				} catch (ParseException e) {
					// keep the raw date
				}
			}
			else{
				date = MelralorDate.getDateTime(getActivity(), this.newsVO.getDate());
			}
			if(newsVO.getEndDateWithoutTime().equals("true")){
				try {
					Date myDate = df.parse(newsVO.getEndDate());
					java.text.DateFormat mediumDateFormat = DateFormat.getDateFormat(getContext());
					endDate = mediumDateFormat.format(myDate);
				} catch (ParseException e) {
					// keep the raw end date
				}
			}
			else{
				endDate = MelralorDate.getDateTime(getActivity(), this.newsVO.getEndDate());
			}
			// The resource string takes the start date and then the end date as its two format
			// arguments.
			String mFullNewsDate = String.format(getString(R.string.news_detail_date), date, endDate);
			mNewsDate.setText(mFullNewsDate);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			// Reuses the list screen's news menu and drops its filter entry.
			inflater.inflate(R.menu.menu_news, menu);
			menu.removeItem(R.id.menu_news_filter);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			// Sends a "NEWS WEB" tracker event, then opens the item's URL in MelralorWebView,
			// titled with the detail screen name.
			if (id == R.id.menu_news_more) {
				SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
				user.getString("profile", "public");
				MelralorApp.getInstance().sendTracker(getActivity(), "NEWS WEB");
				String urlCat = this.newsVO.getUrl();

				Intent intent = new Intent(getActivity(), MelralorWebView.class);
				intent.putExtra("melralor.KEY_URL", urlCat);
				intent.putExtra("melralor.KEY_TITLE", screenDetailName);
				intent.putExtra("melralor.KEY_SCREEN_NAME", "NEWS WEB");
				intent.putExtra("melralor.KEY_MORE", true);
				this.startActivity(intent);
				return true;
			}
			return super.onOptionsItemSelected(item);
		}


	/**
	 * The slug identifies the item; it is the same value sent as "slug" in the subscribe request.
	 */
	public String getNewsId(){
		return this.newsVO.getSlug();
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		// Resumes and pauses the WebView along with the fragment, so the page's activity follows
		// the fragment lifecycle.
		mNewsDetail.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
		mNewsDetail.onPause();
	}

	@Override
	public void onDestroyView() {
		// Clears the static fields only while activity still points at this fragment's host, so an
		// instance in another host activity keeps its values.
		if (activity == getActivity()) {
			isVisible = false;
			activity = null;
		}
		super.onDestroyView();
	}
}
