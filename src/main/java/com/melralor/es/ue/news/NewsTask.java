/*
 * Runs the news screen's two server calls: fetching the news list for one key and subscribing to
 * an event. Their JSON results go into the shared NewsModel singleton and, only while the matching
 * screen is visible, into static fields of NewsListFragment or into the detail fragment. Callers
 * set the key and the force flag, plus the item and detail fragment for subscribing, before
 * calling executeTask. executeTask records the action, which the response callbacks switch on. A
 * per-key refresh flag in NewsModel marks a list fetch in flight. It is set when a fetch starts
 * and cleared, then persisted, when a response, error or network error arrives.
 */
package com.melralor.es.ue.news;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.news.model.NewsModel;
import com.melralor.es.ue.news.model.NewsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTask extends MelralorTask {

	/**
	 * Read only by the subscribe branch, and only while NewsDetailFragment reports itself visible.
	 */
	private NewsDetailFragment detailFragment;

	private String key;
	private String action;
	private NewsVO newsVO;

	/**
	 * Lets a list fetch skip the isTimeToRefresh check, and also sets the inherited showError.
	 */
	private boolean forceRefresh;

	public NewsTask(Context context) {
		super(context);
	}

	public NewsTask(Context context, ProgressDialog pdg) {
		super(context);
		this.dialog = pdg;
	}

	@Override
	public boolean executeTask(String urlAction, String campoOrder,
			HashMap<String, Object> params) {

		// True when an earlier fetch for this key is still marked in flight; that case only shows
		// the spinner and sends no new request.
		boolean isRefresh = NewsModel.getInstance().getLastRefresh(key);
		showError = this.forceRefresh;

		forceToResponse = true;
		// Kept so the callbacks, which get no action argument, know which reply they are handling.
		this.action = urlAction;

		switch (urlAction) {
		case "ACTION_GET_NEWS":

			if (isRefresh) {
				showSwipeRefresh(true);
			} else {
				if (isTimeToRefresh(NewsModel.getInstance()
						.getLastUpdate(key)) || this.forceRefresh) {
					// The in-flight flag is set only when callMashup returns true; otherwise the
					// spinner is hidden.
					if (callMashup(campoOrder, params)) {

						showSwipeRefresh(true);
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				} else {
					showSwipeRefresh(false);
				}
			}
			break;
			
		case "ACTION_SUBSCRIBE_TO_EVENT":
			callMashup(campoOrder, params);
			break;
		}

		// Every path returns false.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		super.mashupFinishedWithResponse(result);

		showSwipeRefresh(false);

		if (response != null) {
			switch (action) {
			case "ACTION_GET_NEWS":
				try {
					JSONObject ans = response.getJSONObject("responseNews");
					if (ans != null) {

						switch (ans.getString("status")) {
						case "OK":
							// A reply without "list" gives an empty result, so a visible list is
							// cleared and its empty view is updated with a count of 0.
							JSONArray list = null;
							if (ans.has("list")) 
								list = ans.getJSONArray("list");

							List<NewsVO> ret = getListNews(list);

							// The adapter is changed only when the visible list fragment shows
							// this same key, so a reply for another key updates only the model.
							if (NewsListFragment.key.equals(key) && NewsListFragment.isVisible) {
								NewsListFragment.mAdapter.clear();
								for (NewsVO vo : ret) {
									NewsListFragment.mAdapter.add(vo);
								}
								NewsListFragment.mAdapter.notifyDataSetChanged();
							}

							NewsModel.getInstance().setNewsList(key, ret);
							NewsModel.getInstance().persistData();
							break;
						case "NOK":
							showToast(JsonParser.getString(ans, "message", getContext().getString(R.string.defaultError)));
							break;
						default:
							showToast(getContext().getString(R.string.defaultError));
							break;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after any status, and also after a JSONException, so the key is never left
				// marked in flight once a reply arrives.
				NewsModel.getInstance().setLastRefresh(key, false);
				NewsModel.getInstance().persistData();
				updateLastUpdate();
				break;
				
			case "ACTION_SUBSCRIBE_TO_EVENT":
				// A missing status falls back to "NOK", which shows the reply's message or the
				// default error.
				JSONObject obj = JsonParser.getJSONObject(response.toString(), "responseNews");
				switch (JsonParser.getString(obj, "status", "NOK")) {
				case "OK":
					// newsVO must have been set through setNewsVO before this action runs.
					newsVO.setSubscribed("true");
					NewsModel.getInstance().persistData();
					
					// The detail screen is redrawn only when it shows the same slug, which acts as
					// the item's id.
					if (NewsDetailFragment.isVisible && newsVO.getSlug().equals(detailFragment.getNewsId())) {
						detailFragment.checkEventStatus();
					}
					
					break;
					
				case "NOK":
					showToast(JsonParser.getString(obj, "message", getContext().getString(R.string.defaultError)));
					break;
					
				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				}
				break;			
			}
		} else if ("ACTION_GET_NEWS".equals(action)) {
			NewsModel.getInstance().setLastRefresh(key, false);
			NewsModel.getInstance().persistData();
		}
	}

	@Override
	public void mashupFinishedWithError(Object error) throws MelralorException {
		super.mashupFinishedWithError(error);

		showSwipeRefresh(false);

		NewsModel.getInstance().setLastRefresh(key, false);
		NewsModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object error) throws MelralorException {
		super.mashupNetworkError(error);

		showSwipeRefresh(false);

		NewsModel.getInstance().setLastRefresh(key, false);
		NewsModel.getInstance().persistData();
	}

	private ArrayList<NewsVO> getListNews(JSONArray jsonList) {
		ArrayList<NewsVO> ar = new ArrayList<NewsVO>();

		if (jsonList != null) {
			for (int i = 0; i < jsonList.length(); i++) {
				JSONObject n = null;
				try {
					n = jsonList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				NewsVO vo = new NewsVO();
				vo.setTitle(JsonParser.getString(n, "title", ""));
				vo.setDetail(JsonParser.getString(n, "description", ""));
				vo.setDetailNoHtml(JsonParser.getString(n, "descriptionNoHtml", ""));
				// Defaults for missing keys: date "-", subscribed "false", starred "0", all others
				// "".
				vo.setDate(JsonParser.getString(n, "pubDate", "-"));
				vo.setImg(JsonParser.getString(n, "img", ""));
				vo.setUrl(JsonParser.getString(n, "link", ""));
				
				vo.setDateWithoutTime(JsonParser.getString(n, "date_without_time", ""));
				vo.setEndDate(JsonParser.getString(n, "endDate", ""));
				vo.setEndDateWithoutTime(JsonParser.getString(n, "end_date_without_time", ""));
				vo.setRegisterable(JsonParser.getString(n, "registerable", ""));
				vo.setRegUrl(JsonParser.getString(n, "regUrl", ""));
				vo.setSlug(JsonParser.getString(n, "slug", ""));
				vo.setSubscribed(JsonParser.getString(n, "subscribed", "false"));
				vo.setStarred(JsonParser.getString(n, "starred", "0"));
				
				ar.add(vo);
			}
		}
		// Runs for every call, even with a null array, so a visible list shows its empty view when
		// the count is 0.
		updateVisibilityList(ar.size());
		return ar;
	}

	private void updateLastUpdate() {
		if (NewsListFragment.key.equals(key) && NewsListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(NewsModel.getInstance().getLastUpdate(key), NewsListFragment.activity);
		}
	}

	private void updateVisibilityList(int size) {
		if (NewsListFragment.key.equals(key) && NewsListFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(NewsListFragment.mEmptyList, size);
		}
	}

	private void showSwipeRefresh(boolean show) {
		// Both visibility and key must match, and the layout may still be null, so each is checked
		// before setRefreshing.
		if (NewsListFragment.isVisible && NewsListFragment.key.equals(key)) {
			if (NewsListFragment.mSwipeRefreshLayout != null) {
				NewsListFragment.mSwipeRefreshLayout.setRefreshing(show);
			}
		}
	}

	/**
	 * Stores the flag without persisting it.
	 */
	private void updateIsRefresh(boolean refresh) {
		NewsModel.getInstance().setLastRefresh(key, refresh);
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public void setNewsVO(NewsVO vo){
		this.newsVO = vo;
	}
	
	public void setDetailFragment(NewsDetailFragment d){
		this.detailFragment = d;
	}
}
