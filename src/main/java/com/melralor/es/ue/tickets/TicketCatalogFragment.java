package com.melralor.es.ue.tickets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.tickets.model.Catalog;
import com.melralor.es.ue.tickets.model.TicketModel;

import java.util.HashMap;
import java.util.List;

/**
 * Service catalog of a new ticket. Level 0 (catalogNumber) is the catalog's top level, shown in a
 * tab of TicketActivity; a folder opens its entries one level deeper; an item loads its
 * questionnaire and goes on to QuestionActivity, or to the new ticket form when it has no
 * questions. The static fields refer to the screen created last; TicketTask fills them.
 */
public class TicketCatalogFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private static final String SCREEN_NAME = "GENERAL INSTANCE CATALOG";
	public static ActivityMelralor activity;
	public static boolean isVisible;
	public static int catalogNumber;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static CatalogAdapter mAdapter;
	public static TextView mEmptyList;
	public static String key;
	/**
	 * TicketActivity's content (key, program fields, appearance), passed on to the next screens.
	 */
	private HashMap<String, Object> content;
	private List<Catalog> mItems;
	private Catalog selectedItem;
	private boolean questionViewPending;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ticket_catalog, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;
		activity = (TicketActivity) getActivity();

		Bundle args = getArguments();
		content = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
		// The catalog has its own entry in TicketModel, apart from the ticket lists.
		key = content.get("com.melralor.key") + "-CATALOG";
		catalogNumber = args.getInt("CATALOG_NUMBER");
		Catalog folder = (Catalog) args.getSerializable("FOLDER");

		// The tabs stay only on the top level, as on the ticket lists.
		activity.findViewById(R.id.tabs).setVisibility(catalogNumber == 0 ? View.VISIBLE : View.GONE);
		activity.setTitle(catalogNumber == 0 ? getString(R.string.tickets_catalog_list_title) : folder.getName());

		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.catalog_container, this);
		mEmptyList = (TextView) view.findViewById(R.id.catalog_list_empty);

		mItems = catalogNumber == 0 ? TicketModel.getInstance().getCatalogList(key) : folder.getCatalogList();
		mAdapter = new CatalogAdapter(getActivity(), mItems);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

		ListView list = (ListView) view.findViewById(R.id.catalog_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		isVisible = true;
		if (catalogNumber == 0) {
			executeTask(false);
		}
		return view;
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}

	/**
	 * The user values sent with every ticket request.
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		params.put("userId", user.getString("userId", null));
		params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
		params.put("userNC", user.getString("userNC", null));
		params.put("roleId", user.getString("profile", null));
		params.put("userToken", user.getString("userToken", "NOMOODLE"));
		params.put("password", user.getString("password", ""));
		return params;
	}

	private void executeTask(boolean forceRefresh) {
		TicketTask task = new TicketTask(getActivity(), key);
		task.setForceRefresh(forceRefresh);
		task.executeTask("ACTION_GET_CATALOG_LIST", "ticketGetCatalog", getParameters());
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		Catalog item = mItems.get(pos);
		if ("folder".equals(item.getType())) {
			Bundle args = new Bundle();
			args.putSerializable("com.melralor.content", content);
			args.putSerializable("FOLDER", item);
			args.putInt("CATALOG_NUMBER", catalogNumber + 1);
			TicketCatalogFragment fragment = new TicketCatalogFragment();
			fragment.setArguments(args);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.main_container, fragment);
			fragmentTransaction.addToBackStack("CATALOG");
			fragmentTransaction.commit();
			fragmentManager.executePendingTransactions();
		} else {
			// The questions are cached on the item; TicketTask calls loadQuestionView when they
			// are there.
			selectedItem = item;
			ProgressDialog progress = new ProgressDialog(getActivity());
			progress.setMessage(getString(R.string.loading));
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			HashMap<String, Object> params = getParameters();
			params.put("cid", item.getId());
			params.put("qid", item.getqId());
			TicketTask task = new TicketTask(getActivity(), key, progress);
			task.setCatalog(item);
			task.setFragment(this);
			task.executeTask("ACTION_GET_QUESTION_LIST", "ticketGetQuestionList", params);
		}
	}

	/**
	 * Opens the questionnaire of the item tapped, or the new ticket form when it has no questions.
	 * Both come back with result 200 once a ticket was created.
	 */
	public void loadQuestionView() {
		if (getActivity() == null) {
			return;
		}
		HashMap<String, Object> data = new HashMap<String, Object>(content);
		data.put("CATALOG", selectedItem);
		Intent intent;
		if (selectedItem.getQuestionList() != null && !selectedItem.getQuestionList().isEmpty()) {
			intent = new Intent(getActivity(), QuestionActivity.class);
		} else {
			data.put("com.melralor.type", "new");
			intent = new Intent(getActivity(), TicketActivity.class);
		}
		intent.putExtra("com.melralor.content", data);
		startActivityForResult(intent, 200);
	}

	/**
	 * Called while this screen is not visible: the questionnaire opens when it is shown again.
	 */
	public void loadQuestionView(boolean deferred) {
		questionViewPending = deferred;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A ticket was created: show the tickets in process.
		if (requestCode == resultCode) {
			((TicketActivity) getActivity()).showTicketsInProcess();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentMelralor.updateLastUpdate(TicketModel.getInstance().getLastUpdate(key), activity);
		isVisible = true;
		if (questionViewPending) {
			questionViewPending = false;
			loadQuestionView();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		if (getView() != null && mEmptyList == getView().findViewById(R.id.catalog_list_empty)) {
			isVisible = false;
			activity = null;
			mSwipeRefreshLayout = null;
			mAdapter = null;
			mEmptyList = null;
		}
		super.onDestroyView();
	}
}
