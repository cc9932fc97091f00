/*
 * Keeps two in-memory caches of message lists keyed by string, one holding MessageBBVO lists and
 * one holding MessageBBDetailVO lists, and saves and restores them as serialized files in
 * app-private storage. Each key maps to an inner map with three entries: the list, "isRefresh" and
 * "lastUpdate". The single instance loads both files when it is first created, so
 * Constants.CONTEXT must be set before the first getInstance call. Changes stay in memory until
 * persistData writes them out. Getters first add a default entry for an unknown key, so they never
 * read a missing entry.
 */
package com.melralor.es.ue.messagebb.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.UtilsMelralor;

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

public class MessageBBModel implements Serializable {
    private static final long serialVersionUID = -72552675739979952L;
    /**
     * Each inner map has the keys "messageBBList" for the list, "isRefresh" for a Boolean and
     * "lastUpdate" for a Date.
     */
    private HashMap<String,HashMap<String,Object>> messageBBList;
    /**
     * Uses the same layout as messageBBList, except that the list is stored under
     * "messageBBListByUser".
     */
    private HashMap<String,HashMap<String,Object>> messageBBListByUser;
    /**
     * It is volatile so that the double-checked lock in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile MessageBBModel sMessageBBModel = null;
    private static String FILENAME = "MessageBBModel.fwd";
    private static String FILENAME_USER = "MessageBBModelByUser.fwd";
    private static String TAG = "MessageBBModel";

    private MessageBBModel() {
        messageBBList = new HashMap<String,HashMap<String,Object>>();
        messageBBListByUser = new HashMap<String,HashMap<String,Object>>();
        loadData();
    }

    public static MessageBBModel getInstance() {
        if (sMessageBBModel == null) {
            synchronized (MessageBBModel.class) {
                if (sMessageBBModel == null) {
                    sMessageBBModel = new MessageBBModel();
                }
            }
        }
        return sMessageBBModel;
    }

    private void loadData() {
        // The maps are reset to empty first, so a read failure below leaves empty caches rather
        // than stale ones.
        messageBBList = new HashMap<String,HashMap<String,Object>>();
        messageBBListByUser = new HashMap<String,HashMap<String,Object>>();

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // The files are read in order. If opening or reading the first one fails, control
            // jumps to the catch and the second file is not read, which leaves the by-user map
            // empty.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream(fis);
            messageBBList = (HashMap<String,HashMap<String,Object>>) ois.readObject();
            ois.close();
            fis.close();

            fis = Constants.CONTEXT.openFileInput(FILENAME_USER);
            ois = new ObjectInputStream(fis);
            messageBBListByUser = (HashMap<String,HashMap<String,Object>>) ois.readObject();
            ois.close();
            fis.close();

        } catch (IOException i) {
            Log.e(TAG,"Error while reading the file ");
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            Log.e(TAG,"Error while deserializing");
            c.printStackTrace();
        } finally {
            // Closes whatever the try left open when an exception skipped the explicit close
            // calls.
            UtilsMelralor.closeQuietly(ois);
            UtilsMelralor.closeQuietly(fis);
        }
    }

    /**
     * Writes each map of the shared instance to its own file, replacing the previous contents. A
     * FileNotFoundException while opening either file skips both writes, and an IOException during
     * the first write skips the second.
     */
    public void persistData() {
        FileOutputStream fos = null, fos_user = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fos_user = Constants.CONTEXT.openFileOutput(FILENAME_USER, Context.MODE_PRIVATE);
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(fos);
                // The maps are read through the static instance; in this singleton that is the
                // same object as this.
                oos.writeObject(sMessageBBModel.messageBBList);
                oos.close();

                oos = new ObjectOutputStream(fos_user);
                oos.writeObject(sMessageBBModel.messageBBListByUser);
                oos.close();

            } catch (IOException i) {
                Log.e(TAG,"Error while writing the file ");
                i.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG,"Error while writing the file ");
            e.printStackTrace();
        } finally {
            UtilsMelralor.closeQuietly(fos);
            UtilsMelralor.closeQuietly(fos_user);
        }
    }

    /**
     * Reopening each file truncates it, and the new ObjectOutputStream writes only its stream
     * header, so a later loadData finds no map and keeps empty caches. Each in-memory map is
     * cleared only after its file step succeeds. The first exception stops the remaining steps and
     * is logged.
     */
    public void removeModel() {
        FileOutputStream outputStream;
        try {
            outputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            new ObjectOutputStream(outputStream).reset();
            outputStream.close();
            messageBBList.clear();

            outputStream = Constants.CONTEXT.openFileOutput(FILENAME_USER, Context.MODE_PRIVATE);
            new ObjectOutputStream(outputStream).reset();
            outputStream.close();
            messageBBListByUser.clear();

        } catch (Exception e) {
            Log.e(TAG,"Error trying delete file ");
        }
    }

    /**
     * Replaces any existing entry for the key with a fresh one marked not refreshing and stamped
     * with the current time. A null list is stored as null, and getMessageList turns it into an
     * empty list.
     */
    public void setMessageList(String key,List<MessageBBVO> messageList) {
        HashMap<String,Object> aux = new HashMap<String, Object>();
        aux.put("messageBBList",null);

        if (messageList!=null){
            aux.put("messageBBList",messageList);
        }

        aux.put("isRefresh", false);
        aux.put("lastUpdate", new Date());
        messageBBList.put(key, aux);

    }

    public void setMessageListByUser(String key,List<MessageBBDetailVO> messageListByUser) {
        // The default entry made here is overwritten by the put at the end of this method.
        checkIfKeyExistsByUser(key);
        HashMap<String,Object> aux = new HashMap<String, Object>();
        aux.put("messageBBListByUser",null);
        if (messageListByUser!=null){
            aux.put("messageBBListByUser",messageListByUser);
        }
        aux.put("isRefresh", false);
        aux.put("lastUpdate", new Date());
        messageBBListByUser.put(key, aux);

    }

    /**
     * Returns the stored list itself, so changes the caller makes alter the cache. A stored null
     * gives a new empty list, which is not saved back.
     */
    public List<MessageBBVO> getMessageList(String key) {
        checkIfKeyExists(key);
        List<MessageBBVO> aux = (List<MessageBBVO>) messageBBList.get(key).get("messageBBList");
        if (aux!=null) {
            return aux;
        } else {
            return new ArrayList<MessageBBVO>();
        }
    }

    /**
     * Counts records whose read flag is the text "false" in any letter case; any other value, such
     * as "0", does not count. For example, flags "false", "true" and "False" give 2.
     */
    public int getTotalUnreadMessages(String key) {
        checkIfKeyExists(key);
        List<MessageBBVO> aux = (List<MessageBBVO>) messageBBList.get(key).get("messageBBList");
        int i = 0;
        for(MessageBBVO record : aux )
            if (record.getHasBeenRead().equalsIgnoreCase("false")) i++;
        return i;
    }

    public List<MessageBBDetailVO> getMessageListByUser(String key) {
        checkIfKeyExistsByUser(key);
        List<MessageBBDetailVO> aux = (List<MessageBBDetailVO>) messageBBListByUser.get(key).get("messageBBListByUser");
        if (aux!=null) {
            return aux;
        } else {
            return new ArrayList<MessageBBDetailVO>();
        }

    }

    /**
     * For a key that was never set, this returns new Date(0), the epoch, taken from the default
     * entry.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date)messageBBList.get(key).get("lastUpdate");
    }
    public Date getLastUpdateByUser(String key) {
        checkIfKeyExistsByUser(key);
        return( Date ) messageBBListByUser.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key)  {
         checkIfKeyExists(key);
         messageBBList.get(key).put("lastUpdate",new Date());
    }

    public void setLastUpdateByUser(String key)  {
        checkIfKeyExistsByUser(key);
        messageBBListByUser.get(key).put("lastUpdate",new Date());
    }

    /**
     * Adds the default entry for an unknown key: lastUpdate at the epoch, an empty list and
     * isRefresh false. An existing entry is left unchanged.
     */
    private  void checkIfKeyExists(String key) {
        if(!messageBBList.containsKey(key)) {
            HashMap<String,Object> aux = new HashMap<String, Object>();
            aux.put("lastUpdate", new Date(0));
            aux.put("messageBBList",new ArrayList<>());
            aux.put("isRefresh", false);
            messageBBList.put(key,aux);
        }
    }

    /**
     * Unlike checkIfKeyExists, this default entry holds a null list; getMessageListByUser turns it
     * into an empty list when read.
     */
    private  void checkIfKeyExistsByUser(String key) {
        if(!messageBBListByUser.containsKey(key)) {
            HashMap<String,Object> aux = new HashMap<String, Object>();
            aux.put("lastUpdate", new Date(0));
            aux.put("messageBBListByUser",null);
            aux.put("isRefresh", false);
            messageBBListByUser.put(key,aux);
        }
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        messageBBList.get(key).put("isRefresh",isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxes the stored Boolean. Default entries hold false, so a new key returns false.
        return (boolean) messageBBList.get(key).get("isRefresh");
    }

    public void setLastRefreshByUser(String key, Boolean isRefresh) {
        checkIfKeyExistsByUser(key);
        messageBBListByUser.get(key).put("isRefresh",isRefresh);
    }

    public boolean getLastRefreshByUser(String key) {
        checkIfKeyExistsByUser(key);
        return (boolean) messageBBListByUser.get(key).get("isRefresh");
    }


}
