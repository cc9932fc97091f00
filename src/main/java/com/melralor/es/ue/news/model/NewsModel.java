package com.melralor.es.ue.news.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide cache of news and event lists, one entry per key, saved to a private file with
 * Java serialization. Each entry is a map holding "newsList", "isRefresh" and "lastUpdate".
 */
public class NewsModel implements Serializable {

	/**
	 * Keep this value fixed, or existing files no longer deserialize.
	 */
	private static final long serialVersionUID = 4417022539718563310L;
	private static String FILENAME = "NewsModel.fwd";
	private static NewsModel sNewsModel;
	private static String TAG = NewsModel.class.getSimpleName();

	private HashMap<String, HashMap<String, Object>> newsList;

	private NewsModel() {
		newsList = new HashMap<String, HashMap<String, Object>>();
		loadData();
	}

	public static NewsModel getInstance() {
		if (sNewsModel == null) {
			synchronized (NewsModel.class) {
				if (sNewsModel == null) {
					sNewsModel = new NewsModel();
				}
			}
		}
		return sNewsModel;
	}

	/**
	 * A missing or unreadable file leaves the map empty; on success the stored map is taken over.
	 */
	private void loadData() {
		FileInputStream fis = null;
		try {
			fis = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream is = new ObjectInputStream(fis);
			sNewsModel = (NewsModel) is.readObject();
			is.close();
			fis.close();
			newsList = sNewsModel.newsList;
		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while closing the file ");
				}
			}
		}
	}

	/**
	 * Writes the static instance over the file. Failures are only logged.
	 */
	public void persistData() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(sNewsModel);
			os.close();
		} catch (IOException e) {
			Log.e(TAG, "Error while writing the file ");
		}
	}

	public void removeModel() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			new ObjectOutputStream(fos).reset();
			fos.close();
			newsList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}

	/**
	 * Replaces the list of the key, stamps lastUpdate with now and clears isRefresh.
	 */
	public void setNewsList(String key, List<NewsVO> list) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("newsList", list);
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		newsList.put(key, map);
	}

	/**
	 * Never null: a key without a list gives a new empty list, not kept in the model.
	 */
	public List<NewsVO> getNewsList(String key) {
		checkIfKeyExists(key);
		List<NewsVO> list = (List<NewsVO>) newsList.get(key).get("newsList");
		return list != null ? list : new ArrayList<NewsVO>();
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) newsList.get(key).get("lastUpdate");
	}

	/**
	 * True while a request for the key is pending. The key may be null (event subscriptions).
	 */
	public boolean getLastRefresh(String key) {
		checkIfKeyExists(key);
		return (boolean) newsList.get(key).get("isRefresh");
	}

	public void setLastRefresh(String key, boolean isRefresh) {
		checkIfKeyExists(key);
		newsList.get(key).put("isRefresh", isRefresh);
	}

	// Creates an empty entry for the key, dated at the epoch so it is refreshed first
	private void checkIfKeyExists(String key) {
		if (!newsList.containsKey(key)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("lastUpdate", new Date(0));
			map.put("isRefresh", false);
			map.put("newsList", null);
			newsList.put(key, map);
		}
	}
}
