/*
 * Keeps a process-wide cache of forum, discussion and post lists, each stored under its id in one
 * map together with its last-update date and two refresh flags, and saves the whole model to a
 * private app file through Java serialization. getInstance creates the single instance lazily, and
 * its constructor calls loadData, which reads the saved model from the file and adopts its map, so
 * data written by persistData comes back on the next start. Getters hand back empty lists, the
 * epoch or false for ids never stored, and removeModel empties both the file and the map.
 */
package com.melralor.es.ue.forum.model;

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

public class ForumModel implements Serializable {

    /**
     * The log tag also builds the file name, so changing it makes loadData look for a different
     * file than the one saved earlier.
     */
    private static String TAG = "ForumModel";
    private static String FILENAME = TAG + ".fwd";
    /**
     * Keys inside each per-id entry map; every set*List call writes LIST, LAST_UPDATE, IS_REFRESH
     * and FORCE_REFRESH, and only setPostList adds EXTRA.
     */
    private static final String LIST = "list";
    private static final String LAST_UPDATE = "lastUpdate";
    private static final String IS_REFRESH = "isRefresh";
    private static final String FORCE_REFRESH = "forceRefresh";
    private static final String EXTRA = "extra";
    /**
     * A fixed serialVersionUID lets saved files be read again while the fields stay compatible; a
     * mismatch makes readObject throw InvalidClassException, an IOException, so loadData starts
     * empty.
     */
    private static final long serialVersionUID = 2626741347129764403L;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ForumModel sForumModel;
    /**
     * The outer key is a course, forum or discussion id; all three kinds share this one map, so an
     * id used for two kinds overwrites the other's entry.
     */
    private HashMap<String, HashMap<String, Object>> ForumModel = new HashMap<String, HashMap<String, Object>>();

    private ForumModel() {
        loadData();
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from building two instances.
     */
    public static ForumModel getInstance() {
        if (sForumModel == null) {
            synchronized (ForumModel.class) {
                if (sForumModel == null) {
                    // This assignment replaces the deserialized object that loadData put in
                    // sForumModel; the new instance keeps only that object's map, so persistData
                    // later writes this instance.
                    sForumModel = new ForumModel();
                }
            }
        }
        return sForumModel;
    }

    /**
     * Deserializing a Serializable class does not run this private constructor, so reading the
     * saved object does not recurse into loadData. Any read failure, including a missing file on
     * first start, is logged and leaves the empty map from the field initializer.
     */
    private void loadData() {
        FileInputStream fileIn = null;
        try {
            fileIn = Constants.CONTEXT.openFileInput(FILENAME);

            ObjectInputStream in = new ObjectInputStream(fileIn);
            sForumModel = (ForumModel) in.readObject();
            in.close();
            fileIn.close();
            // Adopts the saved map rather than the saved object, because getInstance overwrites
            // sForumModel with this instance right afterwards.
            ForumModel = sForumModel.ForumModel;
        } catch (IOException i) {
            Log.e(TAG, "Error while reading the file ");
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            Log.e(TAG, "Error while deserializing");
            c.printStackTrace();
        } finally {
            // Closes the stream on the error paths; after a successful read this is a second close
            // of the same stream.
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes sForumModel whole to the private file, replacing its previous contents. Map changes
     * reach the file only when this is called, and failures are only logged, so callers cannot
     * tell whether the save worked.
     */
    public void persistData(){
        FileOutputStream fileOut = null;
        try {
            fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                out.writeObject(sForumModel);
                out.close();
            } catch (IOException i) {
                Log.e(TAG, "Error while writing the file ");
                i.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "Error while writing the file ");
            e1.printStackTrace();
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE without append, so opening truncates the file and no model object is
     * written; the next loadData then fails to read one and starts empty. The map is cleared only
     * if opening succeeded.
     */
    public void removeModel(){
        FileOutputStream out = null;
        try {
            out = Constants.CONTEXT.openFileOutput(FILENAME, 0);
            new ObjectOutputStream(out).reset();
            ForumModel.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Replaces any existing entry for the course, so both refresh flags go back to false and the
     * date becomes now.
     */
    public void setForumList(String courseId, List<Forum> forumList) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(LIST, forumList);
        map.put(LAST_UPDATE, new Date());
        map.put(IS_REFRESH, false);
        map.put(FORCE_REFRESH, false);
        ForumModel.put(courseId, map);
    }

    /**
     * The stored list object itself is returned, so changes a caller makes to it change the cache.
     */
    public List<Forum> getForumList(String courseId){
        HashMap<String, Object> map = getEntryMap(courseId);
        if(map.containsKey(LIST)){
            return (List<Forum>)map.get(LIST);
        }else{
            return new ArrayList<Forum>();
        }
    }

    public void setDiscussionList(String forumId, List<Discussion> discussionList) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(LIST, discussionList);
        map.put(LAST_UPDATE, new Date());
        map.put(IS_REFRESH, false);
        map.put(FORCE_REFRESH, false);
        ForumModel.put(forumId, map);
    }

    public List<Discussion> getDiscussionList(String forumId){
        HashMap<String, Object> map = getEntryMap(forumId);
        if(map.containsKey(LIST)){
            return (List<Discussion>)map.get(LIST);
        }else{
            return new ArrayList<Discussion>();
        }
    }

    /**
     * extras is stored as given; if it is null, getExtraMap returns null rather than an empty map,
     * because the EXTRA key is still present.
     */
    public void setPostList(String discussionId, List<Post> postList, HashMap<String, String> extras) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(LIST, postList);
        map.put(LAST_UPDATE, new Date());
        map.put(IS_REFRESH, false);
        map.put(EXTRA, extras);
        map.put(FORCE_REFRESH, false);
        ForumModel.put(discussionId, map);
    }

    public List<Post> getPostList(String discussionId){
        HashMap<String, Object> map = getEntryMap(discussionId);
        if(map.containsKey(LIST)){
            return (List<Post>)map.get(LIST);
        }else{
            return new ArrayList<Post>();
        }
    }

    public HashMap<String, Object> getExtraMap(String key) {
        HashMap<String,Object> entryMap = getEntryMap(key);
        if (entryMap.containsKey(EXTRA)) {
            return (HashMap<String, Object>) entryMap.get(EXTRA);
        } else {
            return new HashMap<String, Object>();
        }

    }

    /**
     * For a known id this returns the live stored map, so callers that put into it change the
     * cache; for an unknown id it returns a new empty map that stays unstored unless the caller
     * puts it back.
     */
    private HashMap<String, Object> getEntryMap(String key) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (ForumModel.containsKey(key)) {
            map = ForumModel.get(key);
        }
        return map;
    }


    /**
     * An id never stored yields new Date(0), the epoch, so it compares as older than any real
     * update.
     */
    public Date getLastUpdate(String key) {
        HashMap<String, Object> map = getEntryMap(key);
        if (map.containsKey(LAST_UPDATE)) {
            return (Date) map.get(LAST_UPDATE);
        } else {
            return new Date(0);
        }
    }

    /**
     * The test is on LAST_UPDATE, so an entry created only by setIsRefresh, which has no date,
     * reads false; entries from the set*List methods carry both keys.
     */
    public boolean isRefresh(String key) {
        HashMap<String, Object> map = getEntryMap(key);
        if (map.containsKey(LAST_UPDATE)) {
            return (Boolean) map.get(IS_REFRESH);
        } else {
            return false;
        }
    }

    /**
     * For an unknown id this stores a new entry holding only this flag, with no list or date.
     */
    public void setIsRefresh(String key, Boolean isRefresh) {
        HashMap<String, Object> map = getEntryMap(key);
        map.put(IS_REFRESH, isRefresh);
        ForumModel.put(key, map);
    }

    public boolean forceRefresh(String key) {
        HashMap<String, Object> map = getEntryMap(key);
        if (map.containsKey(FORCE_REFRESH)) {
            return (Boolean) map.get(FORCE_REFRESH);
        } else {
            return false;
        }
    }

    /**
     * A null value is stored as is, and forceRefresh then throws when unboxing it.
     */
    public void setForceRefresh(String key, Boolean value) {
        HashMap<String, Object> map = getEntryMap(key);
        map.put(FORCE_REFRESH, value);
        ForumModel.put(key, map);
    }
}
