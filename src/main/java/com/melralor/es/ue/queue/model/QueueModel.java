/*
 * Keeps, per string key, an entry map holding a list of Queue objects, a last-update Date, two
 * refresh flags and an extra map, and saves the whole singleton to an app-private file with Java
 * serialization. getInstance creates the instance once, and its constructor reloads the map that
 * persistData saved, so Constants.CONTEXT must be set before the first call. Reads on a missing
 * key or field return defaults (an empty list or map, Date(0), false) without creating an entry.
 * The setters put the entry back into the map, so they create it when it is missing.
 */
package com.melralor.es.ue.queue.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
 * Singleton model that keeps the queue lists per key and persists them to disk.
 */
public class QueueModel implements Serializable{

	private static final long	serialVersionUID	= -4499336760612628508L;
	private static String		TAG					= "QueueModel";
	private static String		FILENAME			= "queueModel.fwd";
	/**
	 * Top-level map from key to entry map; it is the only instance field, so it is what gets
	 * serialized, while the static TAG, FILENAME and singleton reference are not.
	 */
	private HashMap<String, HashMap<String, Object>> queueModel = new HashMap<String, HashMap<String, Object>>();
	private static QueueModel   sQueueModel;
	public static final String LIST = "list";
	public static final String EXTRA = "extra";
	private static final String LAST_UPDATE = "lastUpdate";
	private static final String IS_REFRESH = "isRefresh";
	private static final String FORCE_REFRESH = "forceRefresh";

	
	/**
	 * private constructor, the instantation is realized using singleton.
	 */
	private QueueModel() {
		loadData();
	}


	/**
	 * Returns a single instance of QueueModel.
	 * @return
	 */
	public static QueueModel getInstance() {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner one stops two threads that both saw null from each building an instance.
		if(sQueueModel == null) {
			synchronized (QueueModel.class) {
				if(sQueueModel == null) {
					sQueueModel = new QueueModel();
				}
			}
		}
		return sQueueModel;
	}

	/**
	 * Load the data.
	 */
	private void loadData() {
		try {
			FileInputStream fileInput = Constants.CONTEXT.openFileInput(FILENAME);
			try {
				ObjectInputStream objectInput = new ObjectInputStream(fileInput);
				// sQueueModel points to the deserialized copy only for a moment; just its map is
				// kept, and getInstance then replaces the reference with the instance under
				// construction.
				sQueueModel = (QueueModel) objectInput.readObject();
				objectInput.close();
			} finally {
				fileInput.close();
			}
			queueModel = sQueueModel.queueModel;
		} catch(IOException ioe) {
			Log.e(TAG, "Error while reading the file ");
			ioe.printStackTrace();
		} catch(ClassNotFoundException c) {
			Log.e(TAG, "Error while deserializing");
			c.printStackTrace();
		}
	}

	/**
	 * Persist the transient objects.
	 */
	public void persistData() {

		try {
			FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				// Writes the singleton reference rather than this, so nothing is saved until
				// getInstance has returned.
				out.writeObject(sQueueModel);
				out.close();
			} catch(IOException ioe) {
				Log.e(TAG, "Error while writing the file ");
				ioe.printStackTrace();
			} finally {
				fileOut.close();
			}

		} catch(IOException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}
	}

	/**
	 * remueve toda la informacion almacenada en disco
	 */
	public void removeModel() {
		try {
			// Opening in MODE_PRIVATE truncates the file, and the new stream holds no object, so a
			// later load fails to read, logs the error and starts empty.
			FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				// descartamos los datos existentes en el objeto
				out.reset();
				out.close();
			} finally {
				fileOut.close();
			}
			// limpiamos el modelo en memoria
			queueModel.clear();
		} catch(Exception e) {
			Log.e(TAG, "Error trying delete file " );
		}
	}
	
	/**
	 * Replaces any existing entry for the key, stamping the current time and resetting both flags
	 * to false.
	 */
	public void setQueueList(String key,List<Queue> queue, HashMap<String, Object> extra){
		HashMap<String, Object> entry = new HashMap<String,Object>();
		entry.put(LIST, queue);
		entry.put(LAST_UPDATE, new Date());
		entry.put(IS_REFRESH, false );
		entry.put(FORCE_REFRESH, false); 
		entry.put(EXTRA, extra);
		queueModel.put(key,entry);
	}
	
	public List<Queue> getQueueList(String key){
		HashMap<String, Object> entry = getEntryMap(key);
		if(entry.containsKey(LIST))
			return (List<Queue>)entry.get(LIST);
		return new ArrayList<Queue>();
	}
	
	public void removeData(String key){
		// The interval comes from the extra map's "secondsToRefreshCategories" value: 60 gives
		// 60000 ms, so an entry last updated 90 s ago (elapsed 90000) is dropped. A key with no
		// entry gets Date(0), so its elapsed time counts from 1970, and removing it changes
		// nothing.
		long mili = getMillisecondsToRefresh(key, "secondsToRefreshCategories");
		Date lastUpdate = getLastUpdate(key);
		long elapsed = new Date().getTime() - lastUpdate.getTime();
		// si el tiempo ha pasado removemos la cola
		if( elapsed > mili)
			removeEntryMap(key);
	}
	
	public long getMillisecondsToRefresh(String key, String secondsToRefresh){
		HashMap<String,Object> queueExtra = getExtraMap(key);
		long ret = Constants.DEFAULT_SECONDS_TO_REFRESH_LIST;
		if(queueExtra.containsKey(secondsToRefresh))
			ret =  ((int)queueExtra.get(secondsToRefresh)) * 1000;
		return ret ;
	}
	

	
	@SuppressWarnings("unchecked")
	public HashMap<String,Object> getExtraMap(String key){
		HashMap<String, Object> entry = getEntryMap(key);
		if(entry.containsKey(EXTRA))
			return (HashMap<String,Object>)entry.get(EXTRA);
		return new HashMap<String,Object>();
	}
	
	public void removeEntryMap(String key){
		queueModel.remove(key);
	}

	/**
	 * Returns the live stored map when there is one, otherwise a fresh map that is not stored, so
	 * writes to it are lost unless they are put back.
	 */
	private HashMap<String,Object> getEntryMap(String key){
		HashMap<String,Object> h = new HashMap<String,Object>();
		if(queueModel.containsKey(key))
			return queueModel.get(key);
		return h; 
	}
	
	
	public Date getLastUpdate(String key) {
		HashMap<String, Object> entry = getEntryMap(key);
		if(entry.containsKey(LAST_UPDATE))
			return (Date)entry.get(LAST_UPDATE);
		return new Date(0);
	}
	
	/**
	 * Putting the map back is what creates the entry for an unknown key: setIsRefresh on a new key
	 * yields an entry with only that flag, so getQueueList still returns an empty list.
	 */
	public void setLastUpdate(String key,Date date) {
		HashMap<String, Object> entry = getEntryMap(key);
		entry.put(LAST_UPDATE, date);
		queueModel.put(key, entry);
	}
	
	
	/**
	 * The stored Boolean is unboxed, so a null flag stored through setIsRefresh throws here;
	 * forceRefresh behaves the same way.
	 */
	public boolean isRefresh(String key) {
		HashMap<String, Object> entry = getEntryMap(key);
		if(entry.containsKey(IS_REFRESH))
			return (boolean)entry.get(IS_REFRESH);
		return false;
	}
	
	public void setIsRefresh(String key,Boolean flag) {
		HashMap<String, Object> entry = getEntryMap(key);
		entry.put(IS_REFRESH, flag);
		queueModel.put(key, entry);
	}
	
	
	public boolean forceRefresh(String key) {
		HashMap<String, Object> entry = getEntryMap(key);
		if(entry.containsKey(FORCE_REFRESH))
			return (boolean)entry.get(FORCE_REFRESH);
		return false;
	}
	
	public void setForceRefresh(String key,Boolean flag) {
		HashMap<String, Object> entry = getEntryMap(key);
		entry.put(FORCE_REFRESH, flag);
		queueModel.put(key, entry);
	}
}
