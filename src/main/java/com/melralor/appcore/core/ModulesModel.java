package com.melralor.appcore.core;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration of each module: module name -> asset file (assets/<module>_config.json).
 * Only the registrations are persisted; the files are read again when needed. A file holds
 * "classes" and "mashups" (key -> class name / client name), "appearance" (key -> "#RRGGBB")
 * and arrays such as "roles" or "functionality".
 */
public class ModulesModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = ModulesModel.class.getSimpleName();
	private static final int DEFAULT_COLOR = 0xFF757575;
	private static ModulesModel sModules;
	private static String FILENAME = "ModulesModel.fwd";

	private HashMap<String, String> modules = new HashMap<>();
	private transient HashMap<String, JSONObject> configs;

	private ModulesModel() {
		loadData();
	}

	public static ModulesModel getInstance() {
		synchronized (ModulesModel.class) {
			if (sModules == null) {
				sModules = new ModulesModel();
			}
		}
		return sModules;
	}

	private void loadData() {
		try (InputStream file = Constants.CONTEXT.openFileInput(FILENAME);
				ObjectInputStream in = new ObjectInputStream(file)) {
			modules = ((ModulesModel) in.readObject()).modules;
		} catch (IOException | ClassNotFoundException e) {
			Log.i(TAG, "No stored modules: " + e.getMessage());
		}
	}

	public void persistData() {
		try (OutputStream file = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				ObjectOutputStream out = new ObjectOutputStream(file)) {
			out.writeObject(this);
		} catch (IOException e) {
			Log.e(TAG, "Cannot save the modules: " + e.getMessage());
		}
	}

	/**
	 * Registers a module. A module already registered keeps its file: call removeConfigModule
	 * first to change it.
	 */
	public void setConfigModule(String module, String assetFile) {
		if (!modules.containsKey(module)) {
			modules.put(module, assetFile);
		}
	}

	public void removeConfigModule(String module) {
		modules.remove(module);
	}

	/**
	 * The parsed file of a module; empty for an unregistered module or an unreadable file.
	 */
	private JSONObject getConfig(String module) {
		String file = modules.get(module);
		if (configs == null) {
			configs = new HashMap<>();
		}
		if (file == null) {
			return new JSONObject();
		}
		if (!configs.containsKey(file)) {
			JSONObject config = new JSONObject();
			try (InputStream in = Constants.CONTEXT.getAssets().open(file)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					bytes.write(buffer, 0, n);
				}
				config = new JSONObject(bytes.toString("UTF-8"));
			} catch (IOException | JSONException e) {
				Log.e(TAG, "Cannot read " + file + ": " + e.getMessage());
			}
			configs.put(file, config);
		}
		return configs.get(file);
	}

	/**
	 * The name of the class the module names under key in "classes", or null.
	 */
	public String getClass(String module, String key) {
		return getJSONObjectConfig(module, "classes").optString(key, null);
	}

	/**
	 * The client name the module names under key in "mashups", or null.
	 */
	public String getMashupName(String module, String key) {
		return getJSONObjectConfig(module, "mashups").optString(key, null);
	}

	/**
	 * A top-level array of the module's file, empty when absent.
	 */
	public JSONArray getJSONArrayConfig(String module, String key) {
		JSONArray array = getConfig(module).optJSONArray(key);
		return array != null ? array : new JSONArray();
	}

	/**
	 * A top-level object of the module's file, empty when absent.
	 */
	public JSONObject getJSONObjectConfig(String module, String key) {
		JSONObject object = getConfig(module).optJSONObject(key);
		return object != null ? object : new JSONObject();
	}

	/**
	 * The module's "appearance" colour for key; else the "app" module's; else a grey.
	 */
	public int getCustomColor(String module, String key) {
		String color = getAppearance(module).get(key);
		if (color == null) {
			color = getAppearance("app").get(key);
		}
		try {
			return color != null ? Color.parseColor(color) : DEFAULT_COLOR;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Bad colour " + color + " for " + key);
			return DEFAULT_COLOR;
		}
	}

	/**
	 * The module's "appearance" entries as a map (empty when absent).
	 */
	public HashMap<String, String> getAppearance(String module) {
		HashMap<String, String> appearance = new HashMap<>();
		JSONObject object = getJSONObjectConfig(module, "appearance");
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			appearance.put(key, object.optString(key));
		}
		return appearance;
	}
}
