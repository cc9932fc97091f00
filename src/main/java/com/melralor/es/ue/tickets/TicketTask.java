/*
 * Runs one of four remote ticket calls chosen by an action string and routes each result into the
 * TicketModel singleton and the ticket screens. executeTask decides whether to call at all: list
 * actions skip the call while data is fresh, or only show the spinner while a request for the same
 * key is already in flight, and question lists reuse questions cached on the Catalog. The response
 * callback checks the status inside ticketResponse, stores parsed data and refills the static
 * adapters of the catalog or list fragment when it shows the same key. setFragment, setCatalog and
 * setForceRefresh must be called before executeTask, and every callback ends by hiding the spinner
 * and clearing the refresh flag.
 */
package com.melralor.es.ue.tickets;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.tickets.model.Catalog;
import com.melralor.es.ue.tickets.model.Ticket;
import com.melralor.es.ue.tickets.model.TicketModel;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tickets mashups controller
 */

public class TicketTask extends MelralorTask {

    /**
     * Set by executeTask and read again by every callback, showSwipeRefresh and setIsRefresh, so
     * they act on the action of the last executeTask call; an unmatched action string makes all of
     * them do nothing.
     */
    private String action;
    /**
     * Read by executeTask: when true, list data is fetched even if still fresh and errors are
     * shown to the user; it defaults to false.
     */
    private boolean forceRefresh;
    /**
     * Model key of the catalog or ticket list; it must equal the fragment's static key for a
     * result or spinner change to reach the screen.
     */
    private String key;
    /**
     * Must be a TicketCatalogFragment for ACTION_GET_QUESTION_LIST and a TicketNewFragment for
     * ACTION_SEND_TICKET, since those paths cast it without checking.
     */
    private FragmentMelralor fragment;
    /**
     * Required for ACTION_GET_QUESTION_LIST, which reads its question update date and stores the
     * parsed questions on it.
     */
    private Catalog catalog;

    // Keys with a request sent by this process; a persisted flag without an entry here is stale.
    private static final HashSet<String> IN_FLIGHT_KEYS = new HashSet<>();

    /**
     * Class Constructor
     * @param pContext Activity context
     * @param pKey Catalog identifier
     */
    public TicketTask(Context pContext, String pKey) {
        super(pContext);
        this.key = pKey;
    }

    /**
     * Class Constructor
     * @param pContext Activity context
     * @param pKey Catalog identifier
     * @param pDialog Progress dialog shown until mashup execution ends
     */
    public TicketTask(Context pContext, String pKey, ProgressDialog pDialog) {
        super(pContext);
        this.key = pKey;
        this.dialog = pDialog;
    }

    /**
     * Execute mashup specified by action
     * @param action Mashup
     * @param url Where mashup is deployed
     * @param params Request
     * @return always false
     */
    @Override
    public boolean executeTask(String action, String url, HashMap<String, Object> params){
        this.action = action;
        // For list loads, errors reach the user only on a forced refresh; the question and send
        // cases set this to true below.
        showError = forceRefresh;
        forceToResponse = true;

        switch (action) {
            case "ACTION_GET_CATALOG_LIST": {
                Date lastUpdate = TicketModel.getInstance().getLastUpdate(key);
                // The persisted flag counts only if this process also sent the request; the
                // spinner is then shown again and no second call is made.
                if (TicketModel.getInstance().isRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // Verify time
                    if (callMashup(url, params)) {
                        // callMashup returned true, so the request is under way: show the spinner
                        // and record the key as in flight, which also persists the flag.
                        showSwipeRefresh(true);
                        setIsRefresh(true);
                    } else {
                        // The call was not started, so any spinner is cleared and no refresh flag
                        // is set.
                        showSwipeRefresh(false);
                    }
                }
                // When the data is fresh and no refresh is forced, nothing is called and the list
                // already stored in TicketModel is kept.
                break;
            }
            // Same decision as the catalog case, applied to the ticket list stored under key.
            case "ACTION_GET_TICKET_LIST": {
                Date lastUpdate = TicketModel.getInstance().getLastUpdate(key);
                if (TicketModel.getInstance().isRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // Verify time
                    if (callMashup(url, params)) {
                        showSwipeRefresh(true);
                        setIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            }
            case "ACTION_GET_QUESTION_LIST":
                // Question loads and ticket sends always show errors, whatever forceRefresh holds.
                showError = true;
                // The question cache lives on the Catalog and is timed by its own date, which the
                // parser sets to the epoch and a successful load sets to now.
                if (isTimeToRefresh(catalog.getQuestionUpdated())) {
                    callMashup(url, params);
                } else {
                    // Fresh questions are shown from the cache at once; the boolean overload is
                    // used when the fragment is not marked visible.
                    if (TicketCatalogFragment.isVisible) {
                        ((TicketCatalogFragment) fragment).loadQuestionView();
                    } else {
                        ((TicketCatalogFragment) fragment).loadQuestionView(true);
                    }
                }
                break;
            case "ACTION_SEND_TICKET":
                showError = true;
                // Sending is never skipped for freshness, and no spinner or refresh flag is set
                // for it.
                callMashup(url, params);
                break;
        }
        // Always false, whether or not a call was made.
        return false;
    }

    /**
     * This method is executed when the mashup call is successful.
     * @param response Mashup service response
     * @throws MelralorException Melralor exception
     */
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // The base handler runs first; this method then reads this.response rather than the raw
        // parameter.
        super.mashupFinishedWithResponse(response);

        JSONObject onlineResponse = new JSONObject();
        // Stays ERR when ticketResponse or its status is missing, which leads to the generic error
        // toast.
        String status = "ERR";
        switch (action) {
            case "ACTION_GET_CATALOG_LIST":
                try {
                    onlineResponse = this.response.getJSONObject("ticketResponse");
                    status = onlineResponse.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("OK".equals(status)) {
                    final JSONObject finalTicketResponse = onlineResponse;
                    // Parsing runs on a worker thread while this thread spins until that thread
                    // has terminated, so the catalog list is stored before the UI update below
                    // reads it.
                    Thread parserJson = new Thread(new Runnable() {
                        public void run() {
                            TicketModel.getInstance().setCatalogList(key, JsonParser.getJSONObject(finalTicketResponse.toString(), "catalog"));
                        }
                    });
                    parserJson.start();

                    while (!parserJson.getState().equals(Thread.State.TERMINATED)) {
                        // WAITING
                    }
                    if (parserJson.getState().equals(Thread.State.TERMINATED)) {
                        ((ActivityMelralor) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Catalog> ticketList = TicketModel.getInstance().getCatalogList(key);
                                // Only a visible catalog screen for the same key is touched; its
                                // last-update label always refreshes, while the list is refilled
                                // only when catalogNumber is 0.
                                if (TicketCatalogFragment.isVisible && TicketCatalogFragment.key.equals(key)) {
                                    FragmentMelralor.updateLastUpdate(TicketModel.getInstance().getLastUpdate(key), TicketCatalogFragment.activity);
                                    if (TicketCatalogFragment.catalogNumber == 0) {
                                        TicketCatalogFragment.mAdapter.clear();
                                        for (Catalog item : ticketList) {
                                            TicketCatalogFragment.mAdapter.add(item);
                                        }

                                        FragmentMelralor.setVisibilityEmptyList(TicketCatalogFragment.mEmptyList, ticketList.size());
                                    }
                                }
                            }
                        });
                    }
                } else if ("NOK".equals(status)) {
                    // Server-reported failure: its message is shown, or the default error text
                    // when message is absent.
                    showToast(JsonParser.getString(onlineResponse, "message", getContext().getString(R.string.defaultError)));
                } else {
                    // Any other status, including the default ERR, gets the default error text.
                    showToast(getContext().getString(R.string.defaultError));
                }

                break;
            case "ACTION_GET_TICKET_LIST":
                try {
                    onlineResponse = this.response.getJSONObject("ticketResponse");
                    status = onlineResponse.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("OK".equals(status)) {
                    // Unlike the catalog case, the ticket list is parsed and shown directly on the
                    // calling thread.
                    JSONArray ticketList = JsonParser.getJSONArray(onlineResponse.toString(), "list");

                    // setTicketList replaces the whole entry for key, stamping lastUpdate with now
                    // and isRefresh with false.
                    TicketModel.getInstance().setTicketList(key, ticketList);
                    List<Ticket> mTicketList = TicketModel.getInstance().getTicketList(key);
                    if (TicketListFragment.isVisible && TicketListFragment.key.equals(key)) {
                        TicketListFragment.mAdapter.clear();
                        for (Ticket t : mTicketList) {
                            TicketListFragment.mAdapter.add(t);
                        }

                        FragmentMelralor.setVisibilityEmptyList(TicketListFragment.mEmptyList, mTicketList.size());

                        FragmentMelralor.updateLastUpdate(TicketModel.getInstance().getLastUpdate(key), TicketListFragment.activity);
                    }
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(onlineResponse, "message", getContext().getString(R.string.defaultError)));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }

                break;
            case "ACTION_GET_QUESTION_LIST":
                try {
                    onlineResponse = this.response.getJSONObject("ticketResponse");
                    status = onlineResponse.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("OK".equals(status)) {
                    final JSONObject finalTicketResponse = onlineResponse;
                    Thread parserJson = new Thread(new Runnable() {
                        public void run() {
                            TicketModel.getInstance().setQuestionList(key, catalog, JsonParser.getJSONArray(finalTicketResponse.toString(), "questionList"));
                        }
                    });
                    parserJson.start();

                    while (!parserJson.getState().equals(Thread.State.TERMINATED)) { }

                    if(parserJson.getState().equals(Thread.State.TERMINATED)) {
                        // Stamping the catalog after the parse makes the next question request
                        // measure freshness from this moment.
                        catalog.setQuestionUpdated(new Date());
                        if (TicketCatalogFragment.isVisible) {
                            ((TicketCatalogFragment) fragment).loadQuestionView();
                        } else {
                            ((TicketCatalogFragment) fragment).loadQuestionView(true);
                        }
                    }
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(onlineResponse, "message", getContext().getString(R.string.defaultError)));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }

                break;
            case "ACTION_SEND_TICKET":
                try {
                    onlineResponse = this.response.getJSONObject("ticketResponse");
                    status = onlineResponse.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("OK".equals(status)) {
                    // The success message defaults to an empty string; a visible form shows it as
                    // an alert, otherwise it is stored on the fragment.
                    String message = JsonParser.getString(onlineResponse, "message","");

                    if (TicketNewFragment.isVisible) {
                        ((TicketNewFragment) fragment).showAlert(message);
                    } else {
                        ((TicketNewFragment) fragment).setMessage(message);
                    }
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(onlineResponse, "message", getContext().getString(R.string.defaultError)));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }

                break;
        }

        // Reached for every status and action, so the spinner and in-flight state are cleared even
        // after a NOK or malformed reply; setIsRefresh also writes the model file.
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * This method is executed when Melralor response has an error.
     * @param response Melralor response
     * @throws MelralorException Melralor exception
     */
    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        // Same cleanup as a successful response, so a failed list load does not leave the key
        // marked in flight.
        super.mashupFinishedWithError(response);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * This method is executed when something has failed and the exception has not been thrown.
     * @param err Error response
     * @throws MelralorException Melralor exception
     */
    @Override
    public void mashupNetworkError(Object err) throws MelralorException {
        // Network failures get the same cleanup, letting the next executeTask issue a new call.
        super.mashupNetworkError(err);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * Show pull-to-refresh
     * @param show Show or dismiss
     */
    private void showSwipeRefresh(boolean show) {
        // Only the two list actions have a spinner, and it changes only when the matching fragment
        // is visible with this key.
        switch (action) {
            case "ACTION_GET_CATALOG_LIST":
                if (TicketCatalogFragment.isVisible && TicketCatalogFragment.key.equals(key)) {
                    TicketCatalogFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            case "ACTION_GET_TICKET_LIST":
                if (TicketListFragment.isVisible && TicketListFragment.key.equals(key)) {
                    TicketListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
        }
    }

    /**
     * Sets refresh operation
     * @param refresh Refresh status
     */
    private void setIsRefresh(boolean refresh) {
        // The in-memory set and the persisted flag change together for list actions, so a later
        // executeTask can tell a live request from a flag left in the saved file.
        switch (action) {
            case "ACTION_GET_CATALOG_LIST":
            case "ACTION_GET_TICKET_LIST":
                if (refresh) {
                    IN_FLIGHT_KEYS.add(key);
                } else {
                    IN_FLIGHT_KEYS.remove(key);
                }
                TicketModel.getInstance().setIsRefresh(key, refresh);
                break;
        }
        // Runs for every action, which is what writes the catalog or ticket list that the response
        // handler stored without persisting.
        TicketModel.getInstance().persistData();
    }

    /**
     * Sets to force refresh all mashup calls
     * @param pForceRefresh Refresh status
     */
    public void setForceRefresh(boolean pForceRefresh) {
        // Must be set before executeTask, which reads it once when choosing whether to call.
        this.forceRefresh = pForceRefresh;
    }

    public void setFragment(FragmentMelralor fragment) {
        this.fragment = fragment;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }
}
