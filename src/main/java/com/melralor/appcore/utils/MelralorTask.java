package com.melralor.appcore.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.melralor.appcore.core.Constants;
import com.melralor.es.ue.R;
import com.melralor.zubron.exception.MelralorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the mashup: POST <server>/mashup/<clientName> with the params as one JSON object, from a
 * background thread. Exactly one callback follows each started call, on the UI thread:
 * mashupFinishedWithResponse (a JSON answer, whatever its status), mashupFinishedWithError (an
 * answer that is not usable) or mashupNetworkError (no answer). The server is
 * com.melralor.es.ue.app.Constants.SERVER unless the system property "mashup.server" names another.
 */
public abstract class MelralorTask {

	private static final String TAG = MelralorTask.class.getSimpleName();
	private static final int TIMEOUT = 30000;
	private static final int RESPONSE = 0, ERROR = 1, NETWORK_ERROR = 2;

	protected Context context;
	/**
	 * Shown when a call starts and dismissed by the base callbacks; may stay null.
	 */
	protected ProgressDialog dialog;
	/**
	 * When true, the base callbacks toast errors; otherwise they stay silent.
	 */
	protected boolean showError;
	/**
	 * When true, a JSON answer that comes with an HTTP error status still goes to
	 * mashupFinishedWithResponse.
	 */
	protected boolean forceToResponse;
	/**
	 * The whole answer, filled by mashupFinishedWithResponse; null when it is not a JSON object.
	 */
	protected JSONObject response;

	public MelralorTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	protected void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public abstract boolean executeTask(String action, String mashup, HashMap<String, Object> params);

	/**
	 * Starts the call and shows the dialog. Returns false, and sends nothing, when there is no
	 * connection or no client name.
	 */
	protected boolean callMashup(final String clientName, HashMap<String, Object> params) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (clientName == null || network == null || !network.isConnected()) {
			if (showError) {
				showToast(context.getString(R.string.network_error));
			}
			return false;
		}
		final String body = (params == null ? new JSONObject() : new JSONObject(params)).toString();
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				send(clientName, body);
			}
		}.start();
		return true;
	}

	/**
	 * The login call; same contract as callMashup.
	 */
	protected boolean callLogin(String clientName, HashMap<String, Object> params) {
		return callMashup(clientName, params);
	}

	private void send(String clientName, String body) {
		int code;
		String answer;
		try {
			String server = System.getProperty("mashup.server", com.melralor.es.ue.app.Constants.SERVER);
			HttpURLConnection connection = (HttpURLConnection) new URL(server.replaceAll("/+$", "") + "/mashup/" + clientName).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try {
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
				code = connection.getResponseCode();
				InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				try {
					for (int n = in == null ? -1 : in.read(buffer); n > 0; n = in.read(buffer)) {
						bytes.write(buffer, 0, n);
					}
				} finally {
					if (in != null) {
						in.close();
					}
				}
				answer = bytes.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.w(TAG, clientName + ": " + e);
			deliver(NETWORK_ERROR, e.toString());
			return;
		}
		try {
			JSONObject json = new JSONObject(answer);
			if (code / 100 == 2 || forceToResponse) {
				deliver(RESPONSE, json);
				return;
			}
		} catch (JSONException e) {
			Log.w(TAG, clientName + ": not a JSON answer (HTTP " + code + ")");
		}
		deliver(ERROR, answer);
	}

	private void deliver(final int kind, final Object result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (kind == RESPONSE) {
						mashupFinishedWithResponse(result);
					} else if (kind == ERROR) {
						mashupFinishedWithError(result);
					} else {
						mashupNetworkError(result);
					}
				} catch (MelralorException e) {
					Log.e(TAG, "Callback failed", e);
				}
			}
		});
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Fills response with the answer (a JSONObject or its text) and dismisses the dialog.
	 */
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		try {
			response = result instanceof JSONObject ? (JSONObject) result : new JSONObject(String.valueOf(result));
		} catch (JSONException e) {
			response = null;
		}
		dismissDialog();
	}

	public void mashupFinishedWithError(Object result) throws MelralorException {
		dismissDialog();
		if (showError) {
			showToast(context.getString(R.string.defaultError));
		}
	}

	/**
	 * Dismisses the dialog, toasts when showError is set, then calls registrationNetworkError.
	 */
	public void mashupNetworkError(Object result) throws MelralorException {
		dismissDialog();
		if (showError) {
			showToast(context.getString(R.string.network_error));
		}
		registrationNetworkError(result);
	}

	/**
	 * Called last by mashupNetworkError; nothing to do here.
	 */
	public void registrationNetworkError(Object result) throws MelralorException {
	}

	/**
	 * True when lastUpdate is null or older than Constants.DEFAULT_SECONDS_TO_REFRESH_LIST ms.
	 */
	protected boolean isTimeToRefresh(Date lastUpdate) {
		return lastUpdate == null || new Date().getTime() - lastUpdate.getTime() > Constants.DEFAULT_SECONDS_TO_REFRESH_LIST;
	}

	/**
	 * One map per element of obj[arrayKey], holding the given fields ("" when absent).
	 */
	protected ArrayList<HashMap<String, String>> getListFromArray(JSONObject obj, String arrayKey, String[] fields) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		JSONArray array = obj == null ? null : obj.optJSONArray(arrayKey);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			HashMap<String, String> map = new HashMap<>();
			for (String field : fields) {
				map.put(field, JsonParser.getString(entry, field, ""));
			}
			list.add(map);
		}
		return list;
	}
}
