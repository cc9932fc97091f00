/*
 * Shows one program's finance figures on a screen with swipe-to-refresh. On creation it reads the
 * program identifiers from the fragment arguments. It then fills the text fields from the extra
 * map that FinanceModel holds under a cache key, and launches a FinanceTask for the detail action.
 * That one key links the arguments, the model lookup, the task and the last-update label set in
 * onResume. Pulling down reruns the task with a forced refresh, and every static field is shared
 * by all instances of the class.
 */
package com.melralor.es.ue.finance;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.finance.model.FinanceModel;

import java.util.HashMap;

public class FinanceDetailListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "FINANCES DETAIL";

    /**
     * Static, so it holds the host activity set by whichever instance was created last; onResume
     * passes it to updateLastUpdate.
     */
    public static ActivityMelralor activity;
    /**
     * Set true in onCreateView and onResume and false in onPause; being static, it reflects
     * whichever instance changed it last.
     */
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Cache key for FinanceModel and FinanceTask: the argument key plus the "-DETAILS" suffix, so
     * an argument key "X" gives "X-DETAILS".
     */
    public static String key;

    private String programId;
    private String titlePlan;
    private String titleCode;

    private TextView
            mPlaceReservation,
            mNetAmount,
            mAnnualTuition,
            mAllowances,
            mGrants,
            mDiscounts,
            mTotal,
            mBillingPeriod,
            mFormOfPayment,
            mMonthlyTuition,
            mRegistrationFreeInfo;

    private RelativeLayout
        mNetAmountContainer;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.finance_detail_list, container, false);
        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        super.screenName = SCREEN_NAME;
        // The cast requires the host to be a FinanceActivity; any other activity throws
        // ClassCastException here.
        activity = (FinanceActivity) getActivity();

        Bundle args = getArguments();

        // With no arguments, key keeps whatever value a previous instance left in the static
        // field, and the three program fields stay null, so the request sends nulls for them.
        if (args != null) {
            // The content map must hold programId, titlePlan and titleCode, because calling
            // toString() on a missing entry throws NullPointerException.
            HashMap<String, Object> map = (HashMap<String, Object>) args.get("com.melralor.content");
            key = map.get("com.melralor.key") + "-DETAILS";
            programId = map.get("programId").toString();
            titlePlan = map.get("titlePlan").toString();
            titleCode = map.get("titleCode").toString();
        }

        activity.setTitle(getString(R.string.finance_list_title));

        /* Establecemos el Swipe y Progressbar */
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.finance_container, this);

        // Takes the figures FinanceModel already holds for this key, so they are shown as soon as
        // the view is built and before executeTask runs.
        final HashMap<String, Object> hashMap = FinanceModel.getInstance().getExtraMap(key);

        mPlaceReservation = (TextView) v.findViewById(R.id.finance_detail_place_reservation);
        mNetAmount = (TextView) v.findViewById(R.id.finance_detail_net_amount);
        mAnnualTuition = (TextView) v.findViewById(R.id.finance_detail_annual_tuition);
        mAllowances = (TextView) v.findViewById(R.id.finance_detail_allowances);
        mGrants = (TextView) v.findViewById(R.id.finance_detail_grants);
        mDiscounts = (TextView) v.findViewById(R.id.finance_detail_discounts);
        mTotal = (TextView) v.findViewById(R.id.finance_detail_total);
        mBillingPeriod = (TextView) v.findViewById(R.id.finance_detail_billing_period);
        mFormOfPayment = (TextView) v.findViewById(R.id.finance_detail_form_of_payment);
        mMonthlyTuition = (TextView) v.findViewById(R.id.finance_detail_monthly_tuition);
        mRegistrationFreeInfo = (TextView) v.findViewById(R.id.finance_detail_registration_free_info);
        mNetAmountContainer = (RelativeLayout) v.findViewById(R.id.finance_detail_net_amount_container);

        // Must come after the findViewById calls above, since loadData writes into those fields.
        loadData(hashMap);

        isVisible = true;

        // Passes false for forceRefresh; only the swipe handler passes true.
        executeTask(false);

        return v;
    }

    /**
     * Fills the text fields from a detail map; a null or empty map leaves every field as the
     * layout defined it. Apart from recognitionAmount and registrationFeeInfo, each key read below
     * must be present and non-null, or toString() throws NullPointerException.
     */
    public void loadData(final HashMap<String, Object> map) {
        if (map != null && map.size() > 0) {
            mPlaceReservation.setText(map.get("reservationFee").toString());

            // VALIDACION PARA EL MONTOS DE RECONOCIMIENTO QUE PUEDEN VENR NULL NO MOSTRAR CONCEPTO
            //en FINANZAS - DETALLES - VALOR NETO(MONTO RECONOCIMIENTO)
            if (map.containsKey("recognitionAmount")) {
                String recognitionAmount = map.get("recognitionAmount") != null ? map.get("recognitionAmount").toString() : null;

                // A null value, an empty string or a missing key hides the whole net-amount row with
                // GONE. Any other value is shown as text.
                if (recognitionAmount == null || recognitionAmount.isEmpty()) {
                    mNetAmountContainer.setVisibility(View.GONE);
                } else {
                    mNetAmount.setText(map.get("recognitionAmount").toString());
                }
            } else {
                mNetAmountContainer.setVisibility(View.GONE);
            }


            mAnnualTuition.setText(map.get("annualTuition").toString());
            // The pairing is crosswise to the field names: mAllowances shows grantedAmount and
            // mGrants shows scholarshipAmount.
            mAllowances.setText(map.get("grantedAmount").toString());
            mGrants.setText(map.get("scholarshipAmount").toString());
            mDiscounts.setText(map.get("discountedAmount").toString());
            mTotal.setText(map.get("totalAmount").toString());
            mBillingPeriod.setText(map.get("period").toString());
            mFormOfPayment.setText(map.get("paymentMethod").toString());
            mMonthlyTuition.setText(map.get("monthlyTuition").toString());

            // Three cases: a null value leaves the field's visibility as it was; an empty string
            // makes it INVISIBLE, which unlike GONE keeps its space in the layout; any other text
            // makes it VISIBLE with that text.
            if (map.get("registrationFeeInfo") != null) {
                if (!map.get("registrationFeeInfo").toString().isEmpty()) {
                    mRegistrationFreeInfo.setVisibility(View.VISIBLE);
                    mRegistrationFreeInfo.setText(map.get("registrationFeeInfo").toString());
                } else {
                    mRegistrationFreeInfo.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Swipe handler; it always forces a refresh.
     */
    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Builds the request from the app's private preferences file, named after the package, plus
     * the three program fields from the arguments. A missing preference becomes null, except
     * userToken, which falls back to the literal "NOMOODLE". roleId is read from the "profile"
     * preference.
     */
    private HashMap<String, Object> getParameters() {
        final HashMap<String, Object> params = new HashMap<>();
        final SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), android.content.Context.MODE_PRIVATE);

        params.put("userId", preferences.getString("userId", null));
        params.put("userData", JsonParser.createJSONObject(preferences.getString("userData", null)));
        params.put("userNC", preferences.getString("userNC", null));
        params.put("roleId", preferences.getString("profile", null));
        params.put("userToken", preferences.getString("userToken", "NOMOODLE"));

        params.put("programId", programId);
        params.put("titlePlan", titlePlan);
        params.put("titleCode", titleCode);

        return params;
    }

    /**
     * Each call builds a new task under the shared key and passes it this fragment before starting
     * the detail action.
     */
    private void executeTask(final boolean forceRefresh) {
        // Lanzamos la tarea
        final FinanceTask task = new FinanceTask(getActivity(), key);
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.executeTask("ACTION_GET_DETAIL", "financeDetail", getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the last-update label from the timestamp FinanceModel keeps for the same key.
        updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), activity);

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reset on pause and set again in onResume, so the flag is true only between resume and
        // pause.
        isVisible = false;
    }
}
