/*
 * Keeps a process-wide map from list keys to cached file lists, each with its last update time and
 * a refresh flag, and stores it in a private app file by Java serialization. The constructor, run
 * once by getInstance, loads the saved copy and takes over its map. Changes stay in memory until
 * persistData is called; removeModel drops both the file content and the entries.
 */
package com.melralor.es.ue.file.model;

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

public class FileModel implements Serializable{

	private static final long serialVersionUID = 5637846967453230043L;
	private static String TAG = FileModel.class.getSimpleName();
	/**
	 * loadData sets this to the deserialized copy; getInstance then replaces it with the new
	 * instance, which keeps that copy's map.
	 */
	private static FileModel sFileModel = null;
	private static String FILENAME = "FileModel.fwd";
	
	/**
	 * Each inner map holds "fileList" (a List of FileVO or null), "lastUpdate" (a Date) and
	 * "isRefresh" (a Boolean).
	 */
	private HashMap<String, HashMap<String, Object>> fileList = new HashMap<String, HashMap<String, Object>>();

	private FileModel() {
		loadData();
	}
	
	public static FileModel getInstance() {
		if (sFileModel == null) {
			synchronized (FileModel.class) {
				if (sFileModel == null) {
					sFileModel = new FileModel();
				}
			}
		}
		return sFileModel;
	}
	
	/**
	 * A missing or unreadable file is only logged; fileList then stays the empty map, so the app
	 * starts with no cached lists.
	 */
	private void loadData() {
		FileInputStream fileInputStream = null;
		
		try {
						
			fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);
			sFileModel = (FileModel) inputStream.readObject();
		    inputStream.close();
		    fileInputStream.close();
		    fileList = sFileModel.fileList;
		    
		} catch (IOException e) {
			
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
						
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while closing the file ");
				}
			}
		}
	}
	
	/**
	 * Writes the shared instance with every entry, replacing the old file content; failures are
	 * only logged and never reach the caller.
	 */
	public void persistData() {

		try {

			FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

			try {

				ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
				outputStream.writeObject(sFileModel);
				outputStream.close();

			} catch (IOException e) {
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {

			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Opening without append truncates the stored file; if opening fails, the exception is
	 * swallowed and fileList is not cleared either.
	 */
	public void removeModel() {
		
		try {

			FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.reset();
			fileList.clear();
			fileOutputStream.close();
			
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");			
		}
	}
	
	public void setFileList(String listKey, List<FileVO> fileList){
		
		HashMap<String, Object> list = new HashMap<String, Object>();
		list.put("fileList", fileList);
		list.put("lastUpdate", new Date());
		list.put("isRefresh", false);
		this.fileList.put(listKey, list);
		
	}
	
	@SuppressWarnings("unchecked")
	public List<FileVO> getFileList(String listKey){
		
		// A placeholder entry is created for unknown keys, so the lookup below never gets a null
		// inner map, and its null list is returned as a new empty ArrayList.
		checkIfKeyExists(listKey);
		
		List<FileVO> list = (List<FileVO>) this.fileList.get(listKey).get("fileList");
		
		return list != null ? list : new ArrayList<FileVO>();
		
	}
	
	public Date getLastUpdate(String listKey) {
		
		checkIfKeyExists(listKey);
			
		return (Date) this.fileList.get(listKey).get("lastUpdate");
	}
	
	public void setLastUpdate(String listKey){
		
		checkIfKeyExists(listKey);
		
		this.fileList.get(listKey).put("lastUpdate", new Date());
	}

	/**
	 * Neither refresh method creates a missing entry, so an unknown key throws
	 * NullPointerException here.
	 */
	public void setLastRefresh(String listKey, Boolean forceRefresh){
	
		this.fileList.get(listKey).put("isRefresh", forceRefresh);
	}
	
	public boolean getLastRefresh(String listKey){
		
		return (Boolean) this.fileList.get(listKey).get("isRefresh");
	}
	
	/**
	 * The placeholder's lastUpdate is the epoch, Date(0), so it reads as older than any real
	 * update.
	 */
	@SuppressWarnings("unchecked")
	private void checkIfKeyExists(String listKey) {
		
		if (!this.fileList.containsKey(listKey)) {
			
			HashMap<String, Object> list = new HashMap<String, Object>();
			list.put("lastUpdate", new Date(0));
			list.put("fileList", null);
			list.put("isRefresh", false);
			this.fileList.put(listKey, list);
		}
	}
	
}
