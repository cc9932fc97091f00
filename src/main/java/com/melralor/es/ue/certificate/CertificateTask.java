/*
 * Runs the certificate screens' server calls and turns their JSON replies into cached models and
 * screen updates. executeTask records the action and starts a mashup call, except that the two
 * list actions skip the call when a refresh for the same action and key is already running in this
 * process or the cached data is still fresh. The reply arrives in mashupFinishedWithResponse,
 * which branches on the stored action. For the list actions it parses the payload into value
 * objects with the get*List helpers, persists them in the RequestModel or CertificateModel
 * singleton under key, and refills the matching fragment's static adapter when that fragment is
 * visible. The error and network-error callbacks undo the same spinner, refresh-flag and
 * progress-dialog state. setKey, and for the email and payment actions setmProgressDialog, are
 * needed before executeTask.
 */
package com.melralor.es.ue.certificate;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.URLUtil;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CampusVO;
import com.melralor.es.ue.certificate.model.CertificateModel;
import com.melralor.es.ue.certificate.model.CertificateRequestVO;
import com.melralor.es.ue.certificate.model.CertificateVO;
import com.melralor.es.ue.certificate.model.CountryVO;
import com.melralor.es.ue.certificate.model.DeliveryDataVO;
import com.melralor.es.ue.certificate.model.DeliveryVO;
import com.melralor.es.ue.certificate.model.ProvinceVO;
import com.melralor.es.ue.certificate.model.RequestModel;
import com.melralor.es.ue.certificate.model.RequestVO;
import com.melralor.es.ue.certificate.model.VialVO;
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

/**
 * Network task for the certificate feature, driven by the inherited MelralorTask flow: executeTask
 * starts a call and one of the three overridden callbacks finishes it. Each callback branches on
 * the action stored by the last executeTask, so one instance should carry one request at a time.
 */
public class CertificateTask extends MelralorTask {

    /**
     * Action of the last executeTask call; the callbacks read it to decide how to parse the reply
     * and which state to undo.
     */
    private String action;
    /**
     * When true the list actions call the server even if isTimeToRefresh reports fresh data; it
     * does not bypass the in-flight check that comes first.
     */
    private boolean forceRefresh;
    /**
     * Cache slot in RequestModel or CertificateModel, also compared with each fragment's static
     * key so only the screen showing this slot is updated; the list branches of executeTask read
     * it immediately.
     */
    private String key;
    /**
     * Shown when the email or payment call starts and dismissed in every callback for those
     * actions.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Receives the success alert for the email action; when it is null a successful reply shows
     * nothing.
     */
    private CertificateRequestSendEmailFragment certificateRequestSendEmailFragment;
    /**
     * Receives the payment URL or the order status; when it is null an OK payment reply shows
     * nothing.
     */
    private CertificateShoppingCartPaymentFragment certificateShoppingCartPaymentFragment;
    /**
     * Action and key of the list calls started in this process, so a flag left set by an earlier
     * process does not block the list.
     */
    private static final Set<String> IN_FLIGHT_KEYS = Collections.synchronizedSet(new HashSet<String>());

    public CertificateTask(Context context) {
        super(context);
    }

    /**
     * Returns false for every action, and an unknown action makes no call. For the list actions
     * the order of checks matters. A set refresh flag plus an IN_FLIGHT_KEYS entry means a call is
     * still running, so only the spinner is shown. Otherwise a call is made when the cached
     * timestamp is stale or forceRefresh is set. When neither holds, nothing happens and the
     * cached rows stay as they are.
     */
    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> arg) {
        this.action = action;
        // Reset on each call so every request starts with the inherited error flag on.
        showError = true;
        switch (action) {
            case "ACTION_GET_CERTIFICATES_LIST_USER":
                Date certificateRequestUpdate = RequestModel.getInstance().getLastUpdate(key);
                // Both conditions are needed: the persisted flag alone may have been left true by
                // an earlier process, while IN_FLIGHT_KEYS only holds entries added in this one.
                if (RequestModel.getInstance().getLastRefresh(this.key) && IN_FLIGHT_KEYS.contains(action + key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(certificateRequestUpdate) || forceRefresh) {
                    // The spinner and the flag are set only once callMashup reports the call
                    // started; on false the spinner is turned off so the screen does not wait for
                    // a reply that will never come.
                    if (callMashup(mashup, arg)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case "ACTION_GET_CERTIFICATE_LIST_CERFICATES":
                Date certificateUpdate = CertificateModel.getInstance().getLastUpdate(key);
                if (CertificateModel.getInstance().getLastRefresh(this.key) && IN_FLIGHT_KEYS.contains(action + key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(certificateUpdate) || forceRefresh) {
                    if (callMashup(mashup, arg)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case "ACTION_SEND_EMAIL_CERTIFICATE":
                // The one-shot actions have no cache or staleness check; they call the server each
                // time and show the blocking dialog only when the call has started.
                if (callMashup(mashup,arg)){
                    mProgressDialog.show();
                }
                break;
            case "ACTION_GET_URL_PAYMENT":
                if (callMashup(mashup, arg)){
                    mProgressDialog.show();
                }
                break;
        }
        return false;
    }

    /**
     * Handles a reply that reached the server and back. The base handler runs first, and the
     * inherited response field is read after it; when that field is null this method does nothing,
     * leaving spinner, refresh flag and dialog as they were. In each branch "OK" applies the data,
     * "NOK" shows the server's message when one is given, and any other status, including the
     * "ERR" start value, shows the default error.
     */
    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);

        if(response != null) {
            switch (action) {
                case "ACTION_GET_CERTIFICATES_LIST_USER":
                    JSONObject requestObject = null;
                    String responseStatus = "ERR";
                    JSONArray requestsList = null;
                    try {
                        // org.json throws when "response" or "status" is absent. That skips the
                        // status switch, so no toast appears, but the
                        // cleanup after the catch still runs.
                        requestObject = response.getJSONObject("response");
                        if (requestObject != null) {
                            responseStatus = requestObject.getString("status");
                            JSONObject detail = requestObject.optJSONObject("detail");
                            if (detail != null) {
                                requestsList = detail.optJSONArray("list");
                            }
                        }

                        switch (responseStatus) {
                            case "OK":
                                List<RequestVO> requestList = getListRequested(requestsList);
                                // The adapter is static on the fragment, so rows are replaced only
                                // when that fragment shows the same key and is visible; otherwise
                                // only the cache changes.
                                if (CertificateRequestListFragment.key.equalsIgnoreCase(key) && CertificateRequestListFragment.isVisible) {
                                    CertificateRequestListFragment.mAdapter.clear();
                                    for (RequestVO requestVO : requestList) {
                                        CertificateRequestListFragment.mAdapter.add(requestVO);
                                    }
                                    CertificateRequestListFragment.mAdapter.notifyDataSetChanged();
                                }
                                // Persisted whether or not the screen was updated.
                                persistData(requestList);
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(requestObject, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Kept outside the try so it runs for every outcome. Clearing the flag matters
                    // most: while it stays true, executeTask takes the in-flight branch and only
                    // shows the spinner.
                    showSwipeRefresh(false);
                    RequestModel.getInstance().setLastRefresh(key, false);
                    RequestModel.getInstance().persistData();
                    // Pushes the model's stored timestamp for key to the screen, only when the
                    // request list fragment shows this key.
                    updateLastUpdate();
                    break;
                case "ACTION_GET_CERTIFICATE_LIST_CERFICATES":
                    JSONObject certificateRequestObject = null;
                    JSONArray certificatesList = null;
                    JSONArray deliveryList = null;
                    JSONObject userData = null;
                    String currency = "";
                    String programsNumber = "";
                    JSONArray provinces = null;
                    JSONArray campuss = null;
                    JSONArray countries = null;
                    JSONArray viales = null;
                    String status = "ERR";
                    try {
                        // If "response" or "status" is missing, the throw skips the switch
                        // entirely. In that case nothing is persisted and the adapter keeps its
                        // old rows.
                        certificateRequestObject = response.getJSONObject("response");
                        if (certificateRequestObject != null) {
                            status = certificateRequestObject.getString("status");
                            // Every detail field is optional: a missing array stays null and each
                            // helper turns null into an empty list, or into a placeholder-only
                            // list for deliveries.
                            JSONObject detail = certificateRequestObject.optJSONObject("detail");
                            if (detail != null) {
                                certificatesList = detail.optJSONArray("certificates");
                                userData = detail.optJSONObject("userData");
                                provinces = detail.optJSONArray("provinces");
                                campuss = detail.optJSONArray("campuses");
                                countries = detail.optJSONArray("countries");
                                // optString falls back to the empty start value when the key is
                                // absent, so currency and programsNumber are never null here.
                                currency = detail.optString("currency", currency);
                                programsNumber = detail.optString("programsNumber", programsNumber);
                                viales = detail.optJSONArray("viales");
                                deliveryList = detail.optJSONArray("deliveries");
                            }
                        }

                        switch (status) {
                            case "OK":
                                // Built first because the cache and the adapter receive the same
                                // map.
                                HashMap<String, String> extra = getListExtra(userData, currency, programsNumber);
                                List<ProvinceVO> provincesList = getProvinceList(provinces);
                                List<CertificateVO> certificateList = getCertificateList(certificatesList);
                                List<CountryVO> countryList = getCountryList(countries);
                                List<VialVO> vialList = getVialList(viales);
                                List<DeliveryVO> deliveryVOList = getDeliveryList(deliveryList);
                                List<CampusVO> campusVOList = getCampusList(campuss);
                                // Unlike the request list, the cache is written before the adapter
                                // is touched; getCertificateList has already passed the row count
                                // to the empty-list view by this point.
                                persistCertificateData(provincesList, certificateList, countryList, vialList, deliveryVOList,campusVOList, extra);
                                if (CertificateListFragment.key.equalsIgnoreCase(key) && CertificateListFragment.isVisible) {
                                    CertificateListFragment.mAdapter.clear();
                                    CertificateListFragment.mAdapter.setExtra(extra);
                                    for (CertificateVO certificateVO : certificateList) {
                                        CertificateListFragment.mAdapter.add(certificateVO);
                                    }
                                    CertificateListFragment.mAdapter.notifyDataSetChanged();
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(certificateRequestObject, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same cleanup as the request list, outside the try for the same reason.
                    showSwipeRefresh(false);
                    CertificateModel.getInstance().setLastRefresh(key, false);
                    CertificateModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

                case "ACTION_SEND_EMAIL_CERTIFICATE":
                    JSONObject emailRequestObject = null;
                    String statusResponse = "ERR";
                    // Dismissed before parsing so the dialog closes even when the reply has no
                    // readable status.
                    mProgressDialog.dismiss();
                    try {
                        emailRequestObject = response.getJSONObject("response");
                        if (emailRequestObject != null) {
                            statusResponse = emailRequestObject.getString("status");
                        }
                        switch (statusResponse){
                            case "OK":
                                // The static key and visibility pick the screen, and the instance
                                // must have been set through
                                // setCertificateRequestSendEmailFragment; all three are required
                                // before the alert is shown.
                                if (CertificateRequestSendEmailFragment.key.equalsIgnoreCase(key) && CertificateRequestSendEmailFragment.isVisible && certificateRequestSendEmailFragment != null) {
                                    certificateRequestSendEmailFragment.showStatusSendEmailAlert();
                                }
                                break;
                            // A "NOK" reply shows nothing for this action, unlike the other three
                            // branches, which show the server message.
                            case "NOK":
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case "ACTION_GET_URL_PAYMENT":
                    JSONObject cartRequestObject = null;
                    String cartStatusResponse = "ERR";
                    mProgressDialog.dismiss();
                    try {
                        // The payment reply is read from "certificatesResponse", not "response" as
                        // in the other actions.
                        cartRequestObject = response.getJSONObject("certificatesResponse");
                        if (cartRequestObject != null) {
                            cartStatusResponse = cartRequestObject.getString("status");
                        }
                        switch (cartStatusResponse){
                            case "OK":
                                // All three values are read with empty defaults; DsOrder and
                                // DsAuthorisationCode are used only when the url is not opened.
                                String url = JsonParser.getString(cartRequestObject, "url", "");
                                String dsOrder = JsonParser.getString(cartRequestObject, "DsOrder", "");
                                String dsAutorisationCode = JsonParser.getString(cartRequestObject, "DsAuthorisationCode", "");
                                if (CertificateShoppingCartPaymentFragment.key.equalsIgnoreCase(key) && CertificateShoppingCartPaymentFragment.isVisible && certificateShoppingCartPaymentFragment != null) {
                                    // An empty url, or one URLUtil.isValidUrl rejects, falls back
                                    // to showing the order and authorisation code, so an OK reply
                                    // reaches the fragment whenever the screen checks pass.
                                    if (!url.equalsIgnoreCase("") && URLUtil.isValidUrl(url)){
                                        certificateShoppingCartPaymentFragment.openPaymentURL(url);
                                    }
                                    else {
                                        certificateShoppingCartPaymentFragment.showStatusGetUrl(dsOrder, dsAutorisationCode);
                                    }
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(cartRequestObject, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Stores every parsed list plus extra under key in one call, then writes the model out; the
     * caller's later persistData writes it again together with the cleared refresh flag.
     */
    private void persistCertificateData(List<ProvinceVO> provinces, List<CertificateVO> certificates, List<CountryVO> countries, List<VialVO> vials, List<DeliveryVO> deliveryVOS,List<CampusVO> campusVOS, HashMap<String, String> extra) {
        CertificateModel.getInstance().setCertificateList(key, provinces, certificates, countries, vials, deliveryVOS, campusVOS, extra);
        CertificateModel.getInstance().persistData();
    }

    /**
     * Builds the user-data map for the certificate adapter. When userData is null the map is
     * empty, so currency and programsNumber are dropped too: userData null with currency "EUR"
     * yields no entries. When userData is present, each key is looked up with an empty default, so
     * a reply without "phone" still gets a "phone" entry.
     */
    private HashMap<String, String> getListExtra(JSONObject userData, String currency, String programsNumber) {
        HashMap<String, String> extra = new HashMap<>();
        String aprPostal = "";
        String address = "";
        String codVial = "";
        String phone = "";
        String town = "";
        String addressNumber = "";
        String codProv = "";
        String codPostal = "";
        String email = "";
        if (userData != null) {
            extra.put("currency", currency);
            extra.put("programsNumber", programsNumber);
            extra.put("aprPostal", JsonParser.getString(userData, "aprPostal", aprPostal));
            extra.put("address", JsonParser.getString(userData, "address", address));
            extra.put("codVial", JsonParser.getString(userData, "codVial", codVial));
            extra.put("phone", JsonParser.getString(userData, "phone", phone));
            extra.put("town", JsonParser.getString(userData, "town", town));
            extra.put("addressNumber", JsonParser.getString(userData, "addressNumber", addressNumber));
            extra.put("codProv", JsonParser.getString(userData, "codProv", codProv));
            extra.put("codPostal", JsonParser.getString(userData, "codPostal", codPostal));
            extra.put("email", JsonParser.getString(userData, "email", email));
        }
        return extra;
    }
    /**
     * Turns each campus element into a CampusVO with name and id. A null array gives an empty
     * list. An element that is not an object is logged, and a row is still appended, so the result
     * has one entry per array element.
     */
    private List<CampusVO> getCampusList(JSONArray campuss) {
        List<CampusVO> campusList = new ArrayList<>();
        if (campuss != null) {
            CampusVO vo;
            for (int i = 0; i < campuss.length(); i++) {
                vo = new CampusVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = campuss.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String name = "";
                String id = "";
                vo.setName(JsonParser.getString(jsonObject, "name", name));
                vo.setId(JsonParser.getString(jsonObject, "id", id));
                campusList.add(vo);
            }
        }
        return campusList;
    }
    /**
     * Returns the placeholder first, then one entry per array element. Two deliveries give three
     * entries with the placeholder at index 0, and a null array gives the placeholder alone.
     * Positions in the result are therefore one ahead of the array indexes.
     */
    private List<DeliveryVO> getDeliveryList(JSONArray deliveries) {
        List<DeliveryVO> deliveryList = new ArrayList<>();
        DeliveryVO vo;
        // Placeholder entry shown first in the delivery selector
        vo = new DeliveryVO();
        // Uses the static Constants.CONTEXT rather than getContext(), so that global must already
        // be set when a certificate reply is parsed.
        vo.setName(Constants.CONTEXT.getString(R.string.select_delivery));
        vo.setId("0");
        deliveryList.add(vo);
        if (deliveries != null) {
            for (int i = 0; i < deliveries.length(); i++) {
                vo = new DeliveryVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = deliveries.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String name = "";
                String id = "";
                vo.setName(JsonParser.getString(jsonObject, "name", name));
                vo.setId(JsonParser.getString(jsonObject, "id", id));
                deliveryList.add(vo);
            }
        }
        return deliveryList;
    }

    /**
     * Same element-by-element conversion as getCampusList, for the viales array; null gives an
     * empty list.
     */
    private List<VialVO> getVialList(JSONArray viales) {
        List<VialVO> vialList = new ArrayList<>();
        VialVO vo;
        if (viales != null) {
            for (int i = 0; i < viales.length(); i++) {
                vo = new VialVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = viales.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String name = "";
                String id = "";
                vo.setName(JsonParser.getString(jsonObject, "name", name));
                vo.setId(JsonParser.getString(jsonObject, "id", id));
                vialList.add(vo);
            }
        }
        return vialList;
    }

    /**
     * Same conversion for countries; null gives an empty list, and an unreadable element still
     * produces a row.
     */
    private List<CountryVO> getCountryList(JSONArray countries) {
        List<CountryVO> countryList = new ArrayList<>();
        CountryVO vo;
        if (countries != null) {
            for (int i = 0; i < countries.length(); i++) {
                vo = new CountryVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = countries.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String name = "";
                String id = "";
                vo.setName(JsonParser.getString(jsonObject, "name", name));
                vo.setId(JsonParser.getString(jsonObject, "id", id));
                countryList.add(vo);
            }
        }
        return countryList;
    }

    /**
     * Copies twelve string fields of each certificate, each with an empty default. It also passes
     * the row count to the certificate fragment's empty-list view, so a null or empty array is
     * reported before the caller fills the adapter.
     */
    private List<CertificateVO> getCertificateList(JSONArray certificatesList) {
        List<CertificateVO> certificatesListRows = new ArrayList<>();
        CertificateVO vo;
        if (certificatesList != null) {
            for (int i = 0; i < certificatesList.length(); i++) {
                vo = new CertificateVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = certificatesList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String nullString = "";
                vo.setCurAcad(JsonParser.getString(jsonObject, "curAcad", nullString));
                vo.setLicense(JsonParser.getString(jsonObject, "license", nullString));
                vo.setAmount(JsonParser.getString(jsonObject, "amount", nullString));
                vo.setSignable(JsonParser.getString(jsonObject, "signable", nullString));
                vo.setNameEnglish(JsonParser.getString(jsonObject, "nameEnglish", nullString));
                vo.setName(JsonParser.getString(jsonObject, "name", nullString));
                vo.setLegal(JsonParser.getString(jsonObject, "legal", nullString));
                vo.setEnglish(JsonParser.getString(jsonObject, "english", nullString));
                vo.setTax(JsonParser.getString(jsonObject, "tax", nullString));
                vo.setId(JsonParser.getString(jsonObject, "id", nullString));
                vo.setMustObserv(JsonParser.getString(jsonObject, "mustObserv", nullString));
                vo.setInternet(JsonParser.getString(jsonObject, "internet", nullString));
                certificatesListRows.add(vo);
            }
        }
        updateVisibilityListRequest(certificatesListRows.size());
        return certificatesListRows;
    }

    /**
     * Same conversion for provinces, with the same null and unreadable-element handling.
     */
    private List<ProvinceVO> getProvinceList(JSONArray provinces) {
        List<ProvinceVO> provinceList = new ArrayList<>();
        ProvinceVO vo;
        if (provinces != null) {
            for (int i = 0; i < provinces.length(); i++) {
                vo = new ProvinceVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = provinces.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String name = "";
                String id = "";
                vo.setName(JsonParser.getString(jsonObject, "name", name));
                vo.setId(JsonParser.getString(jsonObject, "id", id));
                provinceList.add(vo);
            }
        }
        return provinceList;
    }

    /**
     * Replaces the cached request list for key and writes RequestModel out.
     */
    private void persistData(List<RequestVO> certificateRequestList) {
        RequestModel.getInstance().setRequestList(key, certificateRequestList);
        RequestModel.getInstance().persistData();
    }

    /**
     * Pushes the model's stored timestamp for key to both the fragment base and the activity. It
     * does so only for the list action just handled, and only when the matching fragment shows
     * this key and is visible. The one-shot actions never call it.
     */
    private void updateLastUpdate() {
        if ("ACTION_GET_CERTIFICATES_LIST_USER".equals(action) && CertificateRequestListFragment.key.equals(key) && CertificateRequestListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate( RequestModel.getInstance().getLastUpdate(key), CertificateRequestListFragment.activity);
            CertificateActivity.updateLastUpdate( RequestModel.getInstance().getLastUpdate(key), CertificateRequestListFragment.activity);
        }
        if ("ACTION_GET_CERTIFICATE_LIST_CERFICATES".equals(action) && CertificateListFragment.key.equals(key) && CertificateListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate( CertificateModel.getInstance().getLastUpdate(key), CertificateListFragment.activity);
            CertificateActivity.updateLastUpdate( CertificateModel.getInstance().getLastUpdate(key), CertificateListFragment.activity);
        }
    }

    /**
     * Each element must hold a "request" object, a "certificates" array and, inside the request, a
     * "deliveryData" object. They are read in that order inside one try, so a missing field stops
     * the later reads. Without "certificates", the request fields are still copied, but the
     * delivery data is left unread even if present, and the VO gets an empty DeliveryDataVO. Like
     * getCertificateList, it reports the row count to the request list's empty view.
     */
    private List<RequestVO> getListRequested(JSONArray requestsList) {
        List<RequestVO> certificateRequestList = new ArrayList<>();
        RequestVO certificateRequestVO;
        if (requestsList != null) {
            for (int i = 0; i < requestsList.length(); i++) {
                certificateRequestVO = new RequestVO();
                JSONObject jsonObject = null;
                JSONArray jsonArray = null;
                JSONObject deliveryData = null;
                try {
                    JSONObject item = requestsList.getJSONObject(i);
                    jsonObject = item.getJSONObject("request");
                    jsonArray = item.getJSONArray("certificates");
                    deliveryData = jsonObject.getJSONObject("deliveryData");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String nullString = "";
                certificateRequestVO.setDate(JsonParser.getString(jsonObject, "date", nullString));
                certificateRequestVO.setObs(JsonParser.getString(jsonObject, "obs", nullString));
                certificateRequestVO.setAmount(JsonParser.getString(jsonObject, "amount", nullString));
                certificateRequestVO.setTitleId(JsonParser.getString(jsonObject, "titleId", nullString));
                certificateRequestVO.setDeliveryType(JsonParser.getString(jsonObject, "deliveryType", nullString));
                certificateRequestVO.setBank(JsonParser.getString(jsonObject, "bank", nullString));
                certificateRequestVO.setProgramName(JsonParser.getString(jsonObject, "programName", nullString));
                certificateRequestVO.setName(JsonParser.getString(jsonObject, "name", nullString));
                certificateRequestVO.setPlanId(JsonParser.getString(jsonObject, "planId", nullString));
                certificateRequestVO.setTime(JsonParser.getString(jsonObject, "time", nullString));
                certificateRequestVO.setDescLega(JsonParser.getString(jsonObject, "descLega", nullString));
                certificateRequestVO.setPlan(JsonParser.getString(jsonObject, "plan", nullString));
                certificateRequestVO.setProgramId(JsonParser.getString(jsonObject, "programId", nullString));
                certificateRequestVO.setStatus(JsonParser.getString(jsonObject, "status", nullString));
                // Skipped when the array could not be read, leaving the VO's certificate list at
                // its own default.
                if (jsonArray != null) {
                    certificateRequestVO.setCertificates(getListCertificates(jsonArray));
                }
                certificateRequestVO.setDeliveryDataVO(getDeliveryData(deliveryData));
                certificateRequestList.add(certificateRequestVO);
            }
        }
        updateVisibilityListRequest(certificateRequestList.size());
        return certificateRequestList;
    }

    /**
     * A null object returns an unfilled DeliveryDataVO. addressNumber and town default to "-",
     * while the other fields default to the empty string.
     */
    private DeliveryDataVO getDeliveryData(JSONObject jsonObject) {
        DeliveryDataVO deliveryDataVO = new DeliveryDataVO();
        if (jsonObject != null) {
            String emptyString = "";
            String initEmptyString = "-";
            deliveryDataVO.setDelivery(JsonParser.getString(jsonObject, "delivery", emptyString));
            deliveryDataVO.setAprPostal(JsonParser.getString(jsonObject, "aprPostal", emptyString));
            deliveryDataVO.setAddress(JsonParser.getString(jsonObject, "address", emptyString));
            deliveryDataVO.setProvince(JsonParser.getString(jsonObject, "province", emptyString));
            deliveryDataVO.setAddressNumber(JsonParser.getString(jsonObject, "addressNumber", initEmptyString));
            deliveryDataVO.setTown(JsonParser.getString(jsonObject, "town", initEmptyString));
            deliveryDataVO.setPhone(JsonParser.getString(jsonObject, "phone", emptyString));
            deliveryDataVO.setVial(JsonParser.getString(jsonObject, "vial", emptyString));
            deliveryDataVO.setDeliveryDate(JsonParser.getString(jsonObject, "deliveryDate", emptyString));
            deliveryDataVO.setCodPostal(JsonParser.getString(jsonObject, "codPostal", emptyString));
            deliveryDataVO.setCampus(JsonParser.getString(jsonObject, "campus", emptyString));

        }
        return deliveryDataVO;
    }

    /**
     * Acts only for the list action being handled and only on the visible fragment with the same
     * key; size is the number of parsed rows.
     */
    private void updateVisibilityListRequest(int size) {
        if ("ACTION_GET_CERTIFICATES_LIST_USER".equals(action) && CertificateRequestListFragment.key.equals(key) && CertificateRequestListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(CertificateRequestListFragment.mEmptyList, size);
        }
        if ("ACTION_GET_CERTIFICATE_LIST_CERFICATES".equals(action) && CertificateListFragment.key.equals(key) && CertificateListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(CertificateListFragment.mEmptyList, size);
        }
    }

    /**
     * Converts one request's certificates, seventeen string fields each with an empty default;
     * null returns an empty list.
     */
    private List<CertificateRequestVO> getListCertificates(JSONArray jsonArray) {
        List<CertificateRequestVO> certificateList = new ArrayList<>();
        CertificateRequestVO certificateRequestVO;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                certificateRequestVO = new CertificateRequestVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                certificateRequestVO.setAmount(JsonParser.getString(jsonObject, "amount", ""));
                certificateRequestVO.setDocId(JsonParser.getString(jsonObject, "docId", ""));
                certificateRequestVO.setTax(JsonParser.getString(jsonObject, "tax", ""));
                certificateRequestVO.setCurAcad(JsonParser.getString(jsonObject, "curAcad", ""));
                certificateRequestVO.setRequested(JsonParser.getString(jsonObject, "requested", ""));
                certificateRequestVO.setStatusId(JsonParser.getString(jsonObject, "statusId", ""));
                certificateRequestVO.setName(JsonParser.getString(jsonObject, "name", ""));
                certificateRequestVO.setNameEnglish(JsonParser.getString(jsonObject, "nameEnglish", ""));
                certificateRequestVO.setRequestDate(JsonParser.getString(jsonObject, "requestDate", ""));
                certificateRequestVO.setLegal(JsonParser.getString(jsonObject, "legal", ""));
                certificateRequestVO.setEnglish(JsonParser.getString(jsonObject, "english", ""));
                certificateRequestVO.setId(JsonParser.getString(jsonObject, "id", ""));
                certificateRequestVO.setInternet(JsonParser.getString(jsonObject, "internet", ""));
                certificateRequestVO.setOrder(JsonParser.getString(jsonObject, "order", ""));
                certificateRequestVO.setStatus(JsonParser.getString(jsonObject, "status", ""));
                certificateRequestVO.setUriDoc(JsonParser.getString(jsonObject, "uriDoc", ""));
                certificateRequestVO.setUriSign(JsonParser.getString(jsonObject, "uriSign", ""));
                certificateList.add(certificateRequestVO);
            }
        }
        return certificateList;
    }

    /**
     * Called when the server answers with an error. For the list actions it stops the spinner and
     * clears and persists the refresh flag, so the next executeTask is not held by the in-flight
     * check. The one-shot actions only dismiss the dialog. The last-update label is left
     * unchanged. Actions here are compared ignoring case, unlike the equals checks elsewhere.
     */
    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        if ("ACTION_GET_CERTIFICATES_LIST_USER".equalsIgnoreCase(action)) {
            this.showSwipeRefresh(false);
            RequestModel.getInstance().setLastRefresh(this.key, false);
            RequestModel.getInstance().persistData();
        }
        if ("ACTION_GET_CERTIFICATE_LIST_CERFICATES".equalsIgnoreCase(action)) {
            this.showSwipeRefresh(false);
            CertificateModel.getInstance().setLastRefresh(this.key, false);
            CertificateModel.getInstance().persistData();
        }
        if ("ACTION_SEND_EMAIL_CERTIFICATE".equalsIgnoreCase(action)) {
            mProgressDialog.dismiss();
        }
        if ("ACTION_GET_URL_PAYMENT".equalsIgnoreCase(action)) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Same cleanup as mashupFinishedWithError, for a call that failed at the network level.
     */
    @Override
    public void registrationNetworkError(Object result) throws MelralorException {
        super.registrationNetworkError(result);
        if ("ACTION_GET_CERTIFICATES_LIST_USER".equalsIgnoreCase(action) ) {
            this.showSwipeRefresh(false);
            RequestModel.getInstance().setLastRefresh(this.key, false);
            RequestModel.getInstance().persistData();
        }
        if ("ACTION_GET_CERTIFICATE_LIST_CERFICATES".equalsIgnoreCase(action) ) {
            this.showSwipeRefresh(false);
            CertificateModel.getInstance().setLastRefresh(this.key, false);
            CertificateModel.getInstance().persistData();
        }
        if ("ACTION_SEND_EMAIL_CERTIFICATE".equalsIgnoreCase(action)) {
            mProgressDialog.dismiss();
        }
        if ("ACTION_GET_URL_PAYMENT".equalsIgnoreCase(action)) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Marks a list call as running in two places. One is IN_FLIGHT_KEYS, under the action and key
     * joined into one string, e.g. "ACTION_GET_CERTIFICATES_LIST_USER" followed by the key. The
     * other is the persisted flag in the matching model. The set entry is added whatever b is;
     * both callers in this class pass true.
     */
    private void updateIsRefresh(boolean b) {
        IN_FLIGHT_KEYS.add(action + key);
        if ("ACTION_GET_CERTIFICATES_LIST_USER".equals(action)) {
            RequestModel.getInstance().setLastRefresh(this.key, b);
        }
        if ("ACTION_GET_CERTIFICATE_LIST_CERFICATES".equals(action)) {
            CertificateModel.getInstance().setLastRefresh(this.key, b);
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * Read only by the two list actions in executeTask.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    private void hideSwipeRefresh() {
        CertificateRequestListFragment.mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sets the spinner of whichever list fragment matches the current action, shows this key and
     * is visible; the null check covers a fragment whose layout is not set. Other actions change
     * nothing.
     */
    private void showSwipeRefresh(boolean value) {
        if ("ACTION_GET_CERTIFICATES_LIST_USER".equals(action) && CertificateRequestListFragment.key.equals(this.key) && CertificateRequestListFragment.isVisible) {
            if (CertificateRequestListFragment.mSwipeRefreshLayout != null) {
                CertificateRequestListFragment.mSwipeRefreshLayout.setRefreshing(value);
            }
        }

        if ("ACTION_GET_CERTIFICATE_LIST_CERFICATES".equals(action) && CertificateListFragment.key.equals(this.key) && CertificateListFragment.isVisible) {
            if (CertificateListFragment.mSwipeRefreshLayout != null) {
                CertificateListFragment.mSwipeRefreshLayout.setRefreshing(value);
            }
        }
    }

    public void setCertificateRequestSendEmailFragment(CertificateRequestSendEmailFragment certificateRequestSendEmailFragment) {
        this.certificateRequestSendEmailFragment = certificateRequestSendEmailFragment;
    }

    /**
     * Needed before the email or payment action, which show and dismiss this dialog without a null
     * check.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    /**
     * Without it an OK payment reply shows nothing, since the screen update also requires this
     * instance.
     */
    public void setCertificateShoppingCartPaymentFragment(CertificateShoppingCartPaymentFragment certificateShoppingCartPaymentFragment) { this.certificateShoppingCartPaymentFragment = certificateShoppingCartPaymentFragment; }
}
