/*
 * Keeps ticket and catalog lists per key in a lazily created singleton that is loaded from and
 * saved to a private file with Java serialization. Each key maps to an entry map holding the
 * parsed list, the time it was stored and a refresh flag; the setters parse server JSON into
 * Catalog, Ticket and Question objects and replace the entry. Getters fall back to an empty list,
 * the epoch or false for unknown keys. The catalog and ticket list setters do not write the file,
 * so callers persist through persistData, as TicketTask does when it clears the refresh flag.
 */
package com.melralor.es.ue.tickets.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.UtilsMelralor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket model to storage all data needed in tickets module.
 */

public class TicketModel implements Serializable {

    //region CONSTANTS
    private static String FILENAME                      = "TicketModel.fwd";
    private static String TAG                           = "TicketModel";

    // Used Keys
    private static final String  LIST                   = "list";
    /**
     * Inside each entry map, lastUpdate holds the Date the list was stored and isRefresh a
     * Boolean.
     */
    private static final String  LAST_UPDATE            = "lastUpdate";
    private static final String  IS_REFRESH             = "isRefresh";
    private static final String  EXTRA                  = "extra";
    //endregion

    private static final long serialVersionUID = -4499336760612628508L;
    /**
     * loadData briefly points this at the deserialized copy before getInstance replaces it with
     * the new instance holding the same map.
     */
    private static TicketModel sTicketModel;

    /**
     * Maps a model key to its entry map; replaced by the deserialized map on load and written as
     * part of this object.
     */
    private HashMap<String, HashMap<String, Object>> ticketModel = new HashMap<>();

    /**
     * Constructor of the Class
     */
    private TicketModel() {
        // Loading runs inside the constructor, so the first getInstance call reads the file.
        loadData();
    }

    /**
     * Singleton of the Class
     * @return TicketModel object singleton.
     */
    public static TicketModel getInstance() {

        // Created once per process; later calls return the same object and never reread the file.
        if (sTicketModel == null) {

            synchronized (TicketModel.class) {
                // Assigned after loadData has run, replacing the deserialized object that loadData
                // stored here.
                sTicketModel = new TicketModel();
            }
        }
        return sTicketModel;
    }

    /**
     * Load TicketModel data from storage
     */
    private void loadData() {
        FileInputStream  fileInput = null;
        try {
            // Constants.CONTEXT must be set before first use. A missing file throws
            // FileNotFoundException, an IOException, so the model then starts with an empty map.
            fileInput = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fileInput);

            sTicketModel = ((TicketModel) is.readObject());

            is.close();
            fileInput.close();

            // Only the map is taken from the stored object; this instance becomes the singleton
            // once the constructor returns.
            ticketModel  = sTicketModel.ticketModel;

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            // Covers the paths where an exception skipped the explicit close above.
            UtilsMelralor.closeQuietly(fileInput);
        }

    }

    /**
     * Save TicketModel data to storage
     */
    public void persistData() {
        ObjectOutputStream os;
        try {
            // MODE_PRIVATE truncates the file, so each call rewrites the whole model.
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                os = new ObjectOutputStream(fileOutputStream);
                // Writes the static instance, which is this object once getInstance has returned.
                os.writeObject(sTicketModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                UtilsMelralor.closeQuietly(fileOutputStream);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            // Truncating the file and writing only a stream header and reset marker leaves no
            // object to read, so the next loadData starts empty; the in-memory map is cleared too,
            // and any failure is only logged.
            FileOutputStream fileStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fileStream);
            os.reset();
            os.close();
            ticketModel.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    //region PARSER METHODS
    private Catalog getCatalogList(String pKey, JSONObject catalogObject) {
        // Builds one Catalog named by its JSON key; type defaults to item, and a folder recurses
        // into its children.
        Catalog item = new Catalog();

        String type = JsonParser.getString(catalogObject, "type", "item");
        item.setName(pKey);
        item.setType(type);
        // Starts at the epoch, the same default getLastUpdate returns for keys never loaded.
        item.setQuestionUpdated(new Date(0));

        if (type.equals("item")) {
            item.setId(JsonParser.getString(catalogObject, "id", ""));
            item.setqId(JsonParser.getString(catalogObject, "qid", ""));
        } else if (type.equals("folder")) {
            JSONObject childrenList = JsonParser.getJSONObject(catalogObject.toString(), "children");

            // An empty children object is kept as a folder with no children.
            if (childrenList.length() != 1) {
                // Two or more children become a nested list built recursively and sorted by name.
                item.setCatalogList(getCatalogChildrenList(childrenList));
            } else {
                // A folder with a single child is shown as that child item
                Iterator<String> iterator = childrenList.keys();
                // Example: folder Hardware whose only child is Printer with id 7 and qid 3 becomes
                // item Hardware with id 7 and qid 3; the child's key and own type are dropped.
                String childKey = iterator.next();
                JSONObject childrenObject = JsonParser.getJSONObject(childrenList.toString(), childKey);


                item.setType("item");
                item.setId(JsonParser.getString(childrenObject, "id", ""));
                item.setqId(JsonParser.getString(childrenObject, "qid", ""));
            }
        }
        return item;
    }

    private List<Catalog> getCatalogChildrenList(JSONObject childrenList) {
        List<Catalog> children = new ArrayList<>();
        Iterator<String> iteratorChildren = childrenList.keys();

        // Create list of children
        while (iteratorChildren.hasNext()) {
            String currentKey = iteratorChildren.next();
            // Each child is read back from the serialized parent by key; getCatalogList calls back
            // here for nested folders, so any depth is parsed.
            JSONObject childObject = JsonParser.getJSONObject(childrenList.toString(), currentKey);

            children.add(getCatalogList(currentKey, childObject));
        }

        // Sort list by name
        Collections.sort(children, new Comparator<Catalog>() {
            @Override
            public int compare(Catalog t1, Catalog t2) {
                // Names come from JSON keys and are set on every parsed Catalog; ordering ignores
                // case, so apple sorts before Banana.
                return t1.getName().compareToIgnoreCase(t2.getName());
            }
        });

        return children;
    }

    /**
     * Each element is reparsed from its string form; one that fails is skipped and the rest are
     * still returned. Missing text fields become empty strings and hidden defaults to false.
     */
    public List<Question> getQuestionList(JSONArray questionList) {
        List<Question> resultQuestionList = new ArrayList<>();

        for (int i = 0; i < questionList.length(); i++) {
            try {
                Question question = new Question();
                JSONObject currentObject = JsonParser.createJSONObject(questionList.get(i).toString());

                question.setId(JsonParser.getString(currentObject, "id", ""));
                question.setQtype(JsonParser.getString(currentObject, "qtype", ""));
                question.setOrder(JsonParser.getString(currentObject, "order", ""));
                question.setStatement(JsonParser.getString(currentObject, "questionStatement", ""));
                question.setMandatory(JsonParser.getString(currentObject, "mandatory", ""));
                question.setDependsOn(JsonParser.getString(currentObject, "dependsOn", ""));
                question.setHidden(JsonParser.getBoolean(currentObject, "hidden", false));

                JSONArray optionJson = JsonParser.getJSONArray(currentObject.toString(), "options");
                JSONArray conditionJson = JsonParser.getJSONArray(currentObject.toString(), "conditions");

                question.setOptionList(getQuestionOptionList(optionJson));
                question.setConditionsList(getQuestionConditionList(conditionJson));

                resultQuestionList.add(question);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultQuestionList;
    }

    private List<QuestionOption> getQuestionOptionList(JSONArray optionList) {
        List<QuestionOption> resultOptionList = new ArrayList<>();

        for (int i = 0; i < optionList.length(); i++) {
            try {
                QuestionOption option = new QuestionOption();
                JSONObject optObject = JsonParser.createJSONObject(optionList.get(i).toString());

                option.setName(JsonParser.getString(optObject, "optionName", ""));
                option.setImg(JsonParser.getString(optObject, "optionImg", ""));
                // index falls back to the option's position, so a third option without an index
                // gets "2".
                option.setIndex(JsonParser.getString(optObject, "index", String.valueOf(i)));
                option.setSelected(JsonParser.getBoolean(optObject, "optionSelected", false));

                resultOptionList.add(option);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultOptionList;
    }

    private List<QuestionCondition> getQuestionConditionList(JSONArray conditionList) {
        List<QuestionCondition> resultConditionList = new ArrayList<>();

        for (int i = 0; i < conditionList.length(); i++) {
            try {
                QuestionCondition question = new QuestionCondition();
                JSONObject optObject = JsonParser.createJSONObject(conditionList.get(i).toString());

                question.setComparator(JsonParser.getString(optObject, "dependsComparator", ""));
                question.setDependsOn(JsonParser.getString(optObject, "dependsOn", ""));
                question.setValue(JsonParser.getString(optObject, "dependsValue", ""));

                resultConditionList.add(question);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultConditionList;
    }

    //endregion

    //region SETTERS AND GETTERS

    public void setQuestionList(String pKey, Catalog catalog, JSONArray questionList) {
        // Stores the parsed questions on the given Catalog and writes the file at once, unlike the
        // list setters.
        catalog.setQuestionList(getQuestionList(questionList));

        persistData();
    }

    public void setCatalogList(String pKey, JSONObject catalogList) {
        // Top-level entries are parsed like folder children, one Catalog per JSON key, and sorted
        // the same way.
        List<Catalog> listCatalog = new ArrayList<>();
        Iterator<String> iterator = catalogList.keys();

        // Create list
        while (iterator.hasNext()) {
            String currentKey = iterator.next();
            JSONObject catalogObject = JsonParser.getJSONObject(catalogList.toString(), currentKey);

            listCatalog.add(getCatalogList(currentKey, catalogObject));
        }

        // Sort list by name
        Collections.sort(listCatalog, new Comparator<Catalog>() {
            @Override
            public int compare(Catalog t1, Catalog t2) {
                return t1.getName().compareToIgnoreCase(t2.getName());
            }
        });

        // The new entry replaces any previous one, so a refresh flag set earlier becomes false and
        // lastUpdate moves to now.
        HashMap<String, Object> modelEntry = new HashMap<>();
        modelEntry.put(LIST, listCatalog);
        modelEntry.put(LAST_UPDATE, new Date());
        modelEntry.put(IS_REFRESH, false);

        ticketModel.put(pKey, modelEntry);
    }

    public void setTicketList(String pKey, JSONArray ticketList) {
        List<Ticket> listTicket = new ArrayList<>();

        // Each ticket element is reparsed; one that fails is skipped, and missing fields become
        // empty strings.
        for (int i = 0; i < ticketList.length(); i++) {
            try {
                Ticket ticket = new Ticket();
                JSONObject ticketObject = JsonParser.createJSONObject(ticketList.get(i).toString());

                ticket.setId(JsonParser.getString(ticketObject, "id", ""));
                ticket.setDate(JsonParser.getString(ticketObject, "date", ""));
                ticket.setDelay(JsonParser.getString(ticketObject, "delay", ""));
                ticket.setSolution(JsonParser.getString(ticketObject, "solution", ""));
                ticket.setLevel(JsonParser.getString(ticketObject, "level", ""));
                ticket.setSubject(JsonParser.getString(ticketObject, "subject", ""));
                ticket.setExp(JsonParser.getString(ticketObject, "exp", ""));
                ticket.setStatus(JsonParser.getString(ticketObject, "status", ""));
                ticket.setDesc(JsonParser.getString(ticketObject, "desc", ""));

                listTicket.add(ticket);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Like setCatalogList, this replaces the entry and leaves persisting to the caller.
        HashMap<String, Object> modelEntry = new HashMap<>();
        modelEntry.put(LIST, listTicket);
        modelEntry.put(LAST_UPDATE, new Date());
        modelEntry.put(IS_REFRESH, false);

        ticketModel.put(pKey, modelEntry);
    }

    public List<Ticket> getTicketList(String pKey) {
        // Returns the stored list itself, so changes to it alter the model; the unchecked cast
        // assumes the key was filled by setTicketList.
        HashMap<String, Object> modelEntry = getEntryMap(pKey);

        if (modelEntry.containsKey(LIST)) {
            return (List<Ticket>) modelEntry.get(LIST);
        } else {
            return new ArrayList<>();
        }
    }

    public List<Catalog> getCatalogList(String pKey) {
        // Same lookup for catalog lists; unknown keys get a new empty list that is not stored.
        HashMap<String, Object> modelEntry = getEntryMap(pKey);

        if (modelEntry.containsKey(LIST)) {
            return (List<Catalog>) modelEntry.get(LIST);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the stored entry map itself, or a new detached empty map for an unknown key; writes
     * to the latter are lost unless put back, as setIsRefresh does.
     */
    private HashMap<String, Object> getEntryMap(String pKey) {
        HashMap<String, Object> modelEntry = new HashMap<>();

        if (ticketModel.containsKey(pKey)) {
            modelEntry = ticketModel.get(pKey);
        }

        return modelEntry;
    }

    public Date getLastUpdate(String pKey) {
        HashMap<String, Object> modelEntry = getEntryMap(pKey);

        if (modelEntry.containsKey(LAST_UPDATE)) {
            return (Date) modelEntry.get(LAST_UPDATE);
        } else {
            // The epoch for keys never loaded, the date TicketTask passes to isTimeToRefresh in
            // that case.
            return new Date(0);
        }
    }

    public boolean isRefresh(String pKey) {
        HashMap<String, Object> modelEntry = getEntryMap(pKey);

        // Tests for lastUpdate rather than isRefresh, so a key flagged before any list was stored
        // reads false; once a list exists the entry also holds isRefresh.
        if (modelEntry.containsKey(LAST_UPDATE)) {
            return (Boolean) modelEntry.get(IS_REFRESH);
        } else {
            return false;
        }
    }

    public void setIsRefresh(String pKey, Boolean refresh) {
        HashMap<String, Object> modelEntry = getEntryMap(pKey);

        modelEntry.put(IS_REFRESH, refresh);
        // Putting the map back stores entries created for unknown keys; for known keys it is the
        // same map. The file is not written here.
        ticketModel.put(pKey, modelEntry);
    }

    //endregion
}
