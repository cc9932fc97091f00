/*
 * Shows the pending charges of one programme, lets the user tick charges and pay them through a
 * URL opened in the browser, and then reports the payment result. onCreateView reads the programme
 * fields and cache key from the arguments, fills the list from FinanceModel's cached pending list
 * and starts a FinanceTask to load it, and pull-to-refresh repeats that load with forceRefresh
 * set. Ticked rows put their pay codes into payCodes; the pay button shows a confirmation with the
 * summed amount, and confirming requests the payment URL. A PaymentReceiver stores the broadcast
 * status and message in static fields, and onResume turns them into a result dialog, reloading
 * first when the status is "OK".
 */
package com.melralor.es.ue.finance;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.app.MelralorApp;
import com.melralor.es.ue.finance.model.FinanceModel;
import com.melralor.es.ue.finance.model.Pending;
import com.melralor.es.ue.payment.OnPaymentListener;
import com.melralor.es.ue.payment.PaymentReceiver;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FinancePendingListFragment extends FragmentMelralor
        implements
            SwipeRefreshLayout.OnRefreshListener,
            OnPaymentCheckedListener,
            OnPaymentListener {

    private static final String SCREEN_NAME = "FINANCES PENDING";
    /**
     * These fields are static, so each onCreateView overwrites them and they point at the views,
     * adapter and activity of the latest instance.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActivityMelralor activity;
    public static TextView mEmptyList;
    /**
     * True from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    public static PendingAdapter mAdapter;
    /**
     * The cache key: the argument key plus "-PENDING". It is used for every FinanceModel lookup
     * and every FinanceTask here.
     */
    public static String key;

    /**
     * Set together by onPaymentReceived. While both are non-null, each onResume shows the result
     * again; only the OK button of the result dialog clears them.
     */
    public static String paymentStatus;
    public static String paymentMessage;

    private List<Pending> mItems;
    private ListView mListView;
    private String programId;
    private String titlePlan;
    private String titleCode;
    /**
     * Pay codes of the ticked rows, kept in the order they were ticked; it feeds the amount sum
     * and the paymentIds parameter.
     */
    private List<String> payCodes;
    private AlertDialog.Builder alert;
    private AlertDialog.Builder alertPaymentFinish;
    private ProgressDialog dialog;
    private BroadcastReceiver receiver;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.finance_pending_list, container,
                false);
        v.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = (FinanceActivity) getActivity();

        //Register receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_SYNC_PAYMENT");
        receiver = new PaymentReceiver(this);
        // Registered on the activity and unregistered in onDestroyView, so payment broadcasts
        // reach this fragment only while its view exists.
        getActivity().registerReceiver(receiver, filter);

        Bundle b = getArguments();
        if (b != null) {
            // The arguments must hold a HashMap under "com.melralor.content" with entries for the
            // key, programId, titlePlan and titleCode; calling toString on a missing entry throws
            // NullPointerException.
            HashMap<String, Object> instance = (HashMap<String, Object>) b.get("com.melralor.content");
            key = instance.get("com.melralor.key") + "-PENDING";
            programId = instance.get("programId").toString();
            titlePlan = instance.get("titlePlan").toString();
            titleCode = instance.get("titleCode").toString();
        }
        activity.setTitle(getString(R.string.finance_list_title));

        //Swipe to Refresh
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.finance_container, this);

        //Empty
        mEmptyList = (TextView) v.findViewById(R.id.finance_list_empty);

        //Help Link
        TextView mHelpLink = (TextView)v.findViewById(R.id.finance_help);
        mHelpLink.setOnClickListener(openFinanceHelp);

        //Adapter and ListView
        mItems = FinanceModel.getInstance().getPendingList(key);
        mAdapter = new PendingAdapter(getActivity(), mItems, this);
        // Shows or hides the empty label according to the item count.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList ,mItems.size());
        mListView = (ListView) v.findViewById(R.id.finance_list);
        mListView.setAdapter(mAdapter);

        //Button pay
        Button payBtn = (Button) v.findViewById(R.id.finance_pay_btn);
        payBtn.setOnClickListener(doPay);
        // The touch listener only changes alpha and returns false, so the click listener still
        // fires.
        payBtn.setOnTouchListener(onTouch);

        //Others
        payCodes = new ArrayList<String>();

        //Alerts
        setupPaymentAlert();
        // Both are built once here and reused for every payment attempt.
        setupPaymentDialog();

        isVisible = true;
        // Passes forceRefresh false, unlike onRefresh.
        executeTask(false);

        return v;
    }

    private void setupPaymentDialog(){
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.sending));
        dialog.setCancelable(false);
    }

    private void setupPaymentAlert() {
        alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.finance_alert_payment_title);
        alert.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation dialog is shown by doPay only when at least one code is
                        // ticked.
                        getPaymentURL();
                    }
                });
        alert.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.setCancelable(false);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Reads the user identity from the shared preferences file named after the package and adds
     * the programme fields. Missing preferences stay null, except userToken, which defaults to
     * "NOMOODLE".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> p = new HashMap<String, Object>();

        SharedPreferences s = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
        p.put("userId", s.getString("userId", null));
        p.put("userData", JsonParser.createJSONObject(s.getString("userData", null)));
        p.put("userNC", s.getString("userNC", null));
        p.put("roleId", s.getString("profile", null));
        p.put("userToken", s.getString("userToken", "NOMOODLE"));
        p.put("programId", programId);
        p.put("titlePlan", titlePlan);
        p.put("titleCode", titleCode);

        return p;
    }

    /**
     * Builds a new FinanceTask on each call and gives it this fragment and the key, then sends
     * "ACTION_GET_PENDING_LIST" with getParameters().
     */
    private void executeTask(boolean forceRefresh) {
        FinanceTask task = new FinanceTask(getActivity(), key);
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.executeTask("ACTION_GET_PENDING_LIST", "financePending", getParameters());
    }

    /**
     * Takes the currency from the extra map under key, or "€" when there is none. It adds the
     * remaining amount of the first item whose pay code matches each ticked code, and a code with
     * no matching item adds nothing. For example, ticked codes with 120.5 and 79.5 remaining give
     * 200, which NumberFormat formats for the default locale before it goes into the message with
     * the currency.
     */
    private String getPaymentAmountFormatted() {
        String currency = "€";
        float amount = 0;

        HashMap extra = FinanceModel.getInstance().getExtraMap(key);
        if(extra!=null && extra.containsKey("currency"))
            currency = extra.get("currency").toString();

        // The float sum can pick up rounding error with decimal amounts.
        for (String code : payCodes) {
            for (Pending p : mItems) {
                if(p.getPayCode().equals(code)) {
                    amount += p.getAmountRemainingNoFormatted();
                    break;
                }
            }
        }

        String result = NumberFormat.getInstance().format(amount);

        return (String.format(MelralorApp.getAppLocale(), getString(R.string.finance_alert_payment_msg), result, currency));
    }

    /**
     * Sends the same parameters as getParameters plus paymentIds, which are the ticked codes
     * joined by commas: ["A","B"] becomes "A,B". The progress dialog is handed to the task.
     */
    private void getPaymentURL() {
        HashMap<String, Object> p = new HashMap<String, Object>();

        SharedPreferences s = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
        p.put("userId", s.getString("userId", null));
        p.put("userData", JsonParser.createJSONObject(s.getString("userData", null)));
        p.put("userNC", s.getString("userNC", null));
        p.put("roleId", s.getString("profile", null));
        p.put("userToken", s.getString("userToken", "NOMOODLE"));
        p.put("programId", programId);
        p.put("titlePlan", titlePlan);
        p.put("titleCode", titleCode);
        p.put("paymentIds", TextUtils.join(",", payCodes));

        FinanceTask task = new FinanceTask(getActivity(), key, dialog);
        task.setFragment(this);
        task.executeTask("ACTION_GET_PAYMENT_URL", "financePaymentUrl", p);
    }

    /**
     * Opens the URL with ACTION_VIEW; startActivity throws ActivityNotFoundException when no app
     * can handle it.
     */
    public void openPaymentURL(String url){
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse(url));
        startActivity(browser);
    }

    @Override
    public void onPaymentChecked(boolean checked, Pending p) {
        // A tick appends the code. An untick removes one occurrence, and it is skipped when the
        // list is already empty.
        if (checked) {
            payCodes.add(p.getPayCode());
        } else if(payCodes.size()>0){
            payCodes.remove(p.getPayCode());
        }
    }

    /**
     * Empties the codes and unticks the checkbox of each row that is now attached to the ListView.
     * getChildAt returns null past the attached children, hence the null check.
     */
    public void clearPayCodes(){
        payCodes.clear();
        for(int i=0; i < mListView.getCount(); i++){
            View v = mListView.getChildAt(i);
            if(v != null) {
                CheckBox check = (CheckBox) v.findViewById(R.id.finance_checkbox);
                check.setChecked(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The last-update label and the empty label are taken again from the model, so they show
        // data loaded while the fragment was paused.
        FragmentMelralor.updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList ,FinanceModel.getInstance().getPendingList(key).size());
        isVisible = true;
        // A result received while the fragment was hidden is only shown here.
        if(paymentStatus!=null && paymentMessage!=null){
            processPaymentResponse();
        }
    }

    private void processPaymentResponse(){
        // Only "OK" reloads the list with forceRefresh; every result, whatever its status, still
        // gets the dialog.
        if("OK".equals(paymentStatus)) {
            executeTask(true);
        }
        setupPaymentAlertFinish();
        alertPaymentFinish.setMessage(paymentMessage);
        alertPaymentFinish.show();
    }

    /**
     * The builder is created once and then reused. Each call resets its title, its buttons and the
     * dialog's cancelable flag.
     */
    private void setupPaymentAlertFinish(){
        if(alertPaymentFinish==null)
            alertPaymentFinish = new AlertDialog.Builder(getActivity());
        alertPaymentFinish.setTitle(R.string.finance_alert_payment_title_status);
        alertPaymentFinish.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The static result is cleared here so the next onResume does not show it
                        // again; FinancePaymentsListFragment.forceRefresh is also raised.
                        paymentStatus = null;
                        paymentMessage = null;
                        FinancePaymentsListFragment.forceRefresh = true;
                        dialog.dismiss();
                    }
                });
        // Passing null for the negative button leaves the dialog with OK as its only way to close.
        alertPaymentFinish.setNegativeButton(null, null);
        alertPaymentFinish.setCancelable(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // The receiver is set to null after unregistering, so a second onDestroyView does not
            // unregister it twice.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Only stores the result; showing it is left to onResume.
     */
    @Override
    public void onPaymentReceived(String status, String msg) {
        paymentStatus = status;
        paymentMessage = msg;
    }

    View.OnClickListener openFinanceHelp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
            // The "urls" preference holds a JSON object; if it has no "financeHelp" entry, the
            // default address is used, and the app language is appended as the lang query
            // parameter.
            JSONObject urlObject = JsonParser.createJSONObject(preferences.getString("urls", ""));
            String url = JsonParser.getString(urlObject, "financeHelp", "https://university.example/") + "?lang=" + MelralorApp.SETTINGS_LANG;

            Intent i = new Intent(getActivity(), MelralorWebView.class);
            i.putExtra("melralor.KEY_URL", url);
            i.putExtra("melralor.KEY_TITLE", getString(R.string.finance_help_title));
            i.putExtra("melralor.KEY_SCREEN_NAME", "FINANCE HELP");
            i.putExtra("melralor.KEY_MORE", true);
            startActivity(i);
        }
    };

    private View.OnClickListener doPay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When nothing is ticked, a toast is shown instead of the confirmation.
            if(payCodes.size()>0) {
                alert.setMessage(getPaymentAmountFormatted());
                alert.show();
            } else {
                Toast.makeText(getActivity(), R.string.finance_msg_empty_codes, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onTouch(View v, MotionEvent event) {
            // The button dims to half opacity while pressed and goes back to full opacity on
            // release or cancel.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };
}
