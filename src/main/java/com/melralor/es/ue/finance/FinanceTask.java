/*
 * Fetches finance data for one cache key through the inherited mashup call, saves the parsed reply
 * in the FinanceModel singleton and, when the matching screen is visible, pushes it straight into
 * that screen's static views. executeTask picks the action, uses the last update time or a forced
 * refresh to decide whether to call, and marks the key as in flight. One of the three completion
 * callbacks then hides the spinner and clears that mark. The action field set by executeTask
 * steers every later step, so executeTask must run before any callback.
 */
package com.melralor.es.ue.finance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.URLUtil;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.finance.model.FinanceModel;
import com.melralor.es.ue.finance.model.Month;
import com.melralor.es.ue.finance.model.Payments;
import com.melralor.es.ue.finance.model.Pending;
import com.melralor.es.ue.finance.model.Tuition;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceTask extends MelralorTask {

    /**
     * Builds a task without a progress dialog; forceRefresh starts false and fragment null until
     * their setters are called.
     */
    public FinanceTask(Context context, String key) {
        super(context);
        this.key = key;
    }

    /**
     * Same as the two-argument form, but also hands pd to the inherited dialog field.
     */
    public FinanceTask(Context context, String key, ProgressDialog pd) {
        super(context);
        this.key = key;
        this.dialog = pd;
    }

    /**
     * Starts the request for action and always returns false, whether or not a call was made. The
     * list and detail actions honour the cache: with no force and a recent last update, nothing
     * happens at all, not even a spinner change. The payment URL action always calls and does not
     * touch the spinner or the refresh flag at start.
     */
    @Override
    public boolean executeTask(String action, String mashupType, HashMap<String, Object> hashMapParameters) {

        this.action = action;
        // showError copies forceRefresh, so only a forced refresh sets this inherited flag; a call
        // made when a screen opens leaves it false.
        showError = forceRefresh;
        forceToResponse = true;
        switch (action) {
            case ACTION_GET_PENDING_LIST:
            case ACTION_GET_PAYMENTS_LIST:
            case ACTION_GET_DETAIL:
                Date dateOfLastUpdate = FinanceModel.getInstance().getLastUpdate(key);
                // The refresh flag is persisted per key and is cleared in all three completion
                // callbacks. While it is set by a call still running in this process, this only
                // shows the spinner and starts no second call for the same key.
                if (FinanceModel.getInstance().isRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
                    showSwipeRefresh(true);
                } else {
                    // Either a stale last update or a forced refresh starts a call; if callMashup
                    // reports that it could not start, the spinner is turned off and the key is
                    // not marked.
                    if (isTimeToRefresh(dateOfLastUpdate) || forceRefresh) {
                        if (callMashup(mashupType, hashMapParameters)) {
                            showSwipeRefresh(true);
                            // The key is marked only after the call has started, both in the
                            // process-wide set and in the persisted model, so the check above can
                            // block a duplicate call.
                            setIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            case ACTION_GET_PAYMENT_URL:
                // The return value is ignored here; on completion the URL opens only when the
                // fragment is a pending list fragment.
                callMashup(mashupType, hashMapParameters);
                break;
            default:
                // Unknown actions make no call, and showSwipeRefresh has no branch for them
                // either, so this changes nothing on screen.
                showSwipeRefresh(false);
                break;
        }

        return false;
    }
    private final static String ACTION_GET_PENDING_LIST = "ACTION_GET_PENDING_LIST";
    private final static String ACTION_GET_PAYMENTS_LIST = "ACTION_GET_PAYMENTS_LIST";
    private final static String ACTION_GET_DETAIL = "ACTION_GET_DETAIL";
    private final static String ACTION_GET_PAYMENT_URL = "ACTION_GET_PAYMENT_URL";
    /**
     * Static and synchronized so that every task instance in the process shares one view of which
     * keys have a call running; unlike the persisted flag, it starts empty in each new process.
     */
    private final static Set<String> IN_FLIGHT_KEYS = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Defaults to false; setForceRefresh sets it before executeTask to bypass the last update
     * check.
     */
    private boolean forceRefresh;
    private String key;
    /**
     * Optional caller screen, used only to clear pay codes and to open the payment URL; null skips
     * both.
     */
    private FragmentMelralor fragment;
    private String action;

    /**
     * Parses the financeResponse object for the current action, saves it to FinanceModel under key
     * and refreshes a visible matching screen. It then hides the spinner and clears the in-flight
     * mark for every action, including the payment URL one.
     */
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {

        // The base handler runs first; the code below reads the inherited response field after it.
        super.mashupFinishedWithResponse(response);

        JSONObject responseJson = new JSONObject();
        JSONObject finance;
        // ERR is the fallback: a missing financeResponse or status is caught below, status stays
        // ERR, and the branch ends in the default error toast.
        String status = "ERR";
        switch (action) {
            case ACTION_GET_PENDING_LIST:
                try {
                    responseJson = this.response.getJSONObject("financeResponse");
                    status = responseJson.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("OK".equals(status)) {
                    // The model is written on every OK reply, even when no screen is showing it.
                    finance = JsonParser.getJSONObject(responseJson.toString(), "detail");
                    List<Pending> listPending;
                    JSONArray listJObject = JsonParser.getJSONArray(finance.toString(), "paymentList");
                    listPending = getPendingList(listJObject);
                    HashMap<String, Object> extraParams = new HashMap<>();
                    // Currency falls back to the euro sign when the reply omits it.
                    extraParams.put("currency", JsonParser.getString(finance, "currency", "\u20ac"));
                    FinanceModel.getInstance().setPendingList(key, listPending, extraParams);
                    // The views are static fields of the fragment, so they are touched only when
                    // that screen is visible and shows this same key; otherwise the next time the
                    // screen opens it reads the model.
                    if (FinancePendingListFragment.key.equals(key) && FinancePendingListFragment.isVisible) {
                        FinancePendingListFragment.mAdapter.clear();
                        for (Pending pending : listPending) {
                            FinancePendingListFragment.mAdapter.add(pending);
                        }
                        if (fragment != null && fragment instanceof FinancePendingListFragment) {
                            FinancePendingListFragment pendingList = (FinancePendingListFragment) fragment;
                            // Selected pay codes are reset because the list they referred to has
                            // just been replaced.
                            pendingList.clearPayCodes();
                        }
                        FragmentMelralor.setVisibilityEmptyList(FinancePendingListFragment.mEmptyList, listPending.size());
                        FragmentMelralor.updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), FinancePendingListFragment.activity);
                        // A message equal to the text "null" counts as absent, so no alert is
                        // shown for it.
                        if (responseJson.has("message") && !JsonParser.getString(responseJson, "message", "null").equals("null")) {
                            showAlert(JsonParser.getString(responseJson, "message", ""));
                        }
                    }
                } else if ("NOK".equals(status)) {
                    // NOK shows the server message as a toast, or the default error text when none
                    // is given; NOT_ACCESS uses an alert instead.
                    showToast(JsonParser.getString(responseJson, "message", getContext().getString(R.string.defaultError)));
                } else if (status.equals("NOT_ACCESS")) {
                    showAlert(JsonParser.getString(responseJson, "message", ""));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case ACTION_GET_PAYMENTS_LIST:
                try {
                    responseJson = this.response.getJSONObject("financeResponse");
                    status = responseJson.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("OK".equals(status)) {
                    finance = JsonParser.getJSONObject(responseJson.toString(), "detail");
                    List<Payments> listPayments;
                    JSONArray listJObject = JsonParser.getJSONArray(finance.toString(), "paymentList");
                    listPayments = getPaymentsList(listJObject);
                    HashMap<String, Object> extraParams = new HashMap<>();
                    // Each payment extra falls back to a dash when the reply omits it.
                    extraParams.put("bank", JsonParser.getString(finance, "bank", "-"));
                    extraParams.put("ccc", JsonParser.getString(finance, "ccc", "-"));
                    extraParams.put("billingPeriod", JsonParser.getString(finance, "billingPeriod", "-"));
                    extraParams.put("paymentDurationDisplay", JsonParser.getString(finance, "paymentDurationDisplay", "-"));
                    extraParams.put("paymentWay", JsonParser.getString(finance, "paymentWay", "-"));
                    FinanceModel.getInstance().setPaymentsList(key, listPayments, extraParams);
                    if (FinancePaymentsListFragment.key.equals(key) && FinancePaymentsListFragment.isVisible) {
                        FinancePaymentsListFragment.mAdapter.clear();
                        FinancePaymentsListFragment.mAdapter.setExtra(extraParams);
                        for (Payments payments : listPayments) {
                            FinancePaymentsListFragment.mAdapter.add(payments);
                        }
                        FinancePaymentsListFragment.mAdapter.notifyDataSetChanged();
                        // extraParams always holds five entries here, so the count passed is never
                        // below five; zero payments still passes 5.
                        FragmentMelralor.setVisibilityEmptyList(FinancePaymentsListFragment.mEmptyList, listPayments.size() + extraParams.size());
                        FragmentMelralor.updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), FinancePaymentsListFragment.activity);
                        if (responseJson.has("message") && !JsonParser.getString(responseJson, "message", "null").equals("null")) {
                            showAlert(JsonParser.getString(responseJson, "message", ""));
                        }
                    }
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(responseJson, "message", getContext().getString(R.string.defaultError)));
                } else if (status.equals("NOT_ACCESS")) {
                    showAlert(JsonParser.getString(responseJson, "message", ""));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case ACTION_GET_DETAIL:
                try {
                    responseJson = this.response.getJSONObject("financeResponse");
                    status = responseJson.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("OK".equals(status)) {
                    finance = JsonParser.getJSONObject(responseJson.toString(), "detail");
                    JSONArray listJObject = JsonParser.getJSONArray(finance.toString(), "items");
                    List<Tuition> listTuition;
                    listTuition = getTuitionList(listJObject);
                    JSONArray listJObjectMonth = JsonParser.getJSONArray(finance.toString(), "months");
                    List<Month> listMonth;
                    listMonth = getMonthList(listJObjectMonth);
                    HashMap<String, Object> extraParams = new HashMap<>();
                    // Missing amounts fall back to a dash, while recognitionAmount and the two
                    // info texts fall back to an empty string.
                    extraParams.put("reservationFee", JsonParser.getString(finance, "reservationFee", "-"));
                    extraParams.put("registrationFee", JsonParser.getString(finance, "registrationFee", "-"));
                    extraParams.put("recognitionAmount", JsonParser.getString(finance, "recognitionAmount", ""));
                    extraParams.put("annualTuition", JsonParser.getString(finance, "annualTuition", "-"));
                    extraParams.put("grantedAmount", JsonParser.getString(finance, "grantedAmount", "-"));
                    extraParams.put("scholarshipAmount", JsonParser.getString(finance, "scholarshipAmount", "-"));
                    extraParams.put("discountedAmount", JsonParser.getString(finance, "discountedAmount", "-"));
                    extraParams.put("totalAmount", JsonParser.getString(finance, "totalAmount", "-"));
                    extraParams.put("period", JsonParser.getString(finance, "period", "-"));
                    extraParams.put("paymentMethod", JsonParser.getString(finance, "paymentMethod", "-"));
                    extraParams.put("monthlyTuition", JsonParser.getString(finance, "monthlyTuition", "-"));
                    extraParams.put("registrationFeeInfo", JsonParser.getString(finance, "registrationFeeInfo", ""));
                    extraParams.put("tuitionInfo", JsonParser.getString(finance, "tuitionInfo", ""));

                    // Both parsed lists travel in the same map, so the model and the screens
                    // receive one object holding every detail value.
                    extraParams.put("tuitionList", listTuition);
                    extraParams.put("monthList", listMonth);

                    FinanceModel.getInstance().setDetailInformation(key, extraParams);
                    // One reply can serve three screens. The else-if chain updates only the first
                    // visible one with this key, in the order detail, tuition, month, which is the
                    // same order showSwipeRefresh uses. Both casts need the context to be a
                    // FinanceActivity.
                    if (FinanceDetailListFragment.isVisible
                            && FinanceDetailListFragment.key.equals(key)) {
                        ((FinanceActivity)getContext()).getDetailListFragment().loadData(extraParams);

                        if (responseJson.has("message") && !JsonParser.getString(responseJson, "message", "null").equals("null")) {
                            showAlert(JsonParser.getString(responseJson, "message", ""));
                        }
                    } else if (
                            FinanceTuitionListFragment.isVisible
                                    && FinanceTuitionListFragment.key.equals(key)) {
                        FinanceTuitionListFragment.mAdapter.clear();
                        for (Tuition tuition : listTuition) {
                            FinanceTuitionListFragment.mAdapter.add(tuition);
                        }

                        // The tuition screen also gets the whole map, so its info text follows the
                        // new reply.
                        FragmentMelralor.setVisibilityEmptyList(FinanceTuitionListFragment.mEmptyList, listTuition.size());

                        ((FinanceActivity)getContext()).getTuitionListFragment().loadInfo(extraParams);

                        if (responseJson.has("message") && !JsonParser.getString(responseJson, "message", "null").equals("null")) {
                            showAlert(JsonParser.getString(responseJson, "message", ""));
                        }
                    } else if (
                            FinanceMonthListFragment.isVisible
                                    && FinanceMonthListFragment.key.equals(key)) {
                        // The month screen gets only its list and shows no extra values.
                        FinanceMonthListFragment.mAdapter.clear();
                        for (Month month : listMonth) {
                            FinanceMonthListFragment.mAdapter.add(month);
                        }

                        FragmentMelralor.setVisibilityEmptyList(FinanceMonthListFragment.mEmptyList, listMonth.size());

                        if (responseJson.has("message") && !JsonParser.getString(responseJson, "message", "null").equals("null")) {
                            showAlert(JsonParser.getString(responseJson, "message", ""));
                        }
                    }
                    // This runs for every OK detail response, even when none of the three screens
                    // matched. It requires the context to be an ActivityMelralor.
                    FragmentMelralor.updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), (ActivityMelralor)getContext());
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(responseJson, "message", getContext().getString(R.string.defaultError)));
                } else if (status.equals("NOT_ACCESS")) {
                    showAlert(JsonParser.getString(responseJson, "message", ""));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case ACTION_GET_PAYMENT_URL:
                try {
                    responseJson = this.response.getJSONObject("financeResponse");
                    status = responseJson.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("OK".equals(status)) {
                    // An empty or malformed URL fails isValidUrl, and then nothing opens and no
                    // message is shown.
                    String url = JsonParser.getString(responseJson, "url", "");
                    if (URLUtil.isValidUrl(url)) {
                        if (fragment != null && fragment instanceof FinancePendingListFragment) {
                            FinancePendingListFragment pendingList = (FinancePendingListFragment) fragment;
                            pendingList.openPaymentURL(url);
                        }
                    }
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(responseJson, "message", getContext().getString(R.string.defaultError)));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            default:
                break;
        }

        // Runs after every action, so the spinner stops and the key leaves the in-flight set even
        // when the reply carried an error status.
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * A server error ends the same way as a response: the base handler runs, then the spinner goes
     * off and the in-flight mark is cleared.
     */
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * Network failures get the same cleanup as server errors.
     */
    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * Turns each element of paymentList into a Pending, keeping the array order; an empty array
     * gives an empty list.
     */
    private List<Pending> getPendingList(JSONArray list) {
        List<Pending> pendings = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            Pending pending = new Pending();
            JSONObject objPending = null;
            try {
                // A non-object element is logged and leaves objPending null; an entry is still
                // added for it.
                objPending = list.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pending.setMonth(JsonParser.getString(objPending, "month", ""));
            pending.setAmountPaid(JsonParser.getString(objPending, "amountRemaining", ""));
            pending.setPayCode(JsonParser.getString(objPending, "payCode", ""));
            pending.setConcept(JsonParser.getString(objPending, "concept", ""));
            // The numeric fields default to "0", which gives 0.0; a value that is not a number
            // makes parseFloat throw NumberFormatException, and nothing here catches it.
            pending.setAmountBilledNoFormatted(Float.parseFloat(JsonParser.getString(objPending, "amountBilledNoFormatted", "0")));
            pending.setAmountRemainingNoFormatted(Float.parseFloat(JsonParser.getString(objPending, "amountRemainingNoFormatted", "0")));
            pendings.add(pending);
        }
        return pendings;
    }

    /**
     * Uses the same element-by-element mapping as getPendingList, but every field is kept as text
     * with an empty-string default, so no parse can fail.
     */
    private List<Payments> getPaymentsList(JSONArray list) {
        List<Payments> payments = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            Payments payment = new Payments();
            JSONObject objPayment = null;
            try {
                objPayment = list.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            payment.setAmountCanceled(JsonParser.getString(objPayment, "amountCanceled", ""));
            payment.setAmountBilled(JsonParser.getString(objPayment, "amountBilled", ""));
            payment.setAmountPaid(JsonParser.getString(objPayment, "amountPaid", ""));
            payment.setAmountRemaining(JsonParser.getString(objPayment, "amountRemaining", ""));
            payment.setAmountReimbursed(JsonParser.getString(objPayment, "amountReimbursed", ""));
            payment.setPaidDate(JsonParser.getString(objPayment, "paidDate", ""));
            payment.setMonth(JsonParser.getString(objPayment, "month", ""));
            payment.setMonthRaw(JsonParser.getString(objPayment, "monthRaw", ""));
            payment.setConcept(JsonParser.getString(objPayment, "concept", ""));
            payment.setStatus(JsonParser.getString(objPayment, "status", ""));
            payments.add(payment);
        }
        return payments;
    }


    /**
     * Maps each element of items to a Tuition using the reply's own field names, with empty text
     * when a field is absent.
     */
    private List<Tuition> getTuitionList(JSONArray items) {
        List<Tuition> tuitionList = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            Tuition tuition = new Tuition();
            JSONObject objPayment = null;
            try {
                objPayment = items.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tuition.setName(JsonParser.getString(objPayment, "name", ""));
            tuition.setAmmount(JsonParser.getString(objPayment, "ammount", ""));
            tuition.setStatus(JsonParser.getString(objPayment, "status", ""));
            tuition.setCredits(JsonParser.getString(objPayment, "credits", ""));
            tuition.setCreditPrice(JsonParser.getString(objPayment, "creditPrice", ""));
            tuition.setBillingPeriod(JsonParser.getString(objPayment, "billingPeriod", ""));
            tuitionList.add(tuition);
        }
        return tuitionList;
    }

    private List<Month> getMonthList(JSONArray months) {
        List<Month> monthList = new ArrayList<>();
        for (int i = 0; i < months.length(); i++) {
            Month month = new Month();
            JSONObject objPayment = null;
            try {
                objPayment = months.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each month element carries its name under the key months.
            month.setName(JsonParser.getString(objPayment, "months", ""));
            monthList.add(month);
        }
        return monthList;
    }

    /**
     * Turns on or off the spinner of the screen tied to the current action, but only when that
     * screen is visible and shows this key. A null action makes the switch throw
     * NullPointerException.
     */
    private void showSwipeRefresh(boolean show) {
        switch (action) {
            case ACTION_GET_PENDING_LIST:
                if (FinancePendingListFragment.isVisible
                        && FinancePendingListFragment.key.equals(key)) {
                    FinancePendingListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            case ACTION_GET_PAYMENTS_LIST:
                if (FinancePaymentsListFragment.isVisible
                        && FinancePaymentsListFragment.key.equals(key)) {
                    FinancePaymentsListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            case ACTION_GET_DETAIL:
                if (FinanceDetailListFragment.isVisible
                        && FinanceDetailListFragment.key.equals(key)) {
                    FinanceDetailListFragment.mSwipeRefreshLayout.setRefreshing(show);
                } else if (FinanceTuitionListFragment.isVisible
                        && FinanceTuitionListFragment.key.equals(key)) {
                    FinanceTuitionListFragment.mSwipeRefreshLayout.setRefreshing(show);
                } else if (FinanceMonthListFragment.isVisible
                        && FinanceMonthListFragment.key.equals(key)) {
                    FinanceMonthListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows message in a dialog with one OK button; the null listener means the button only closes
     * the dialog.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getContext().getString(R.string.ok), null);
        alertDialog.show();
    }

    /**
     * Keeps the in-memory set and the persisted model flag in step, then writes the model out at
     * every start and every completion.
     */
    private void setIsRefresh(boolean isRefresh) {
        if (isRefresh) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        FinanceModel.getInstance().setIsRefresh(key, isRefresh);
        FinanceModel.getInstance().persistData();
    }

    /**
     * Must be called before executeTask, which reads the value both for showError and for the
     * refresh decision.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Must be set before the reply arrives for pay codes to be cleared or the payment URL to open.
     */
    public void setFragment(FragmentMelralor fragment) {
        this.fragment = fragment;
    }
}
