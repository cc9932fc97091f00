/*
 * Shows the final payment summary for a certificate cart and starts the payment request.
 * onCreateView reads the cart, totals and delivery choices from the fragment arguments, fills the
 * summary views and registers a PaymentReceiver for payment broadcasts. Tapping the payment button
 * runs a CertificateTask with a request map built by getParameters and getListCertificates. A
 * payment result reaches onPaymentReceived and is kept in static fields; it is shown at once if
 * the fragment is visible, or replayed from onResume otherwise. Confirming the result dialog
 * empties the stored cart, flags the request list for refresh, pops the back stack and may switch
 * tabs.
 */
package com.melralor.es.ue.certificate;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CampusVO;
import com.melralor.es.ue.certificate.model.CertificateShoppingCartModel;
import com.melralor.es.ue.certificate.model.CertificateVO;
import com.melralor.es.ue.certificate.model.CountryVO;
import com.melralor.es.ue.certificate.model.DeliveryVO;
import com.melralor.es.ue.certificate.model.ProvinceVO;
import com.melralor.es.ue.certificate.model.VialVO;
import com.melralor.es.ue.payment.OnPaymentListener;
import com.melralor.es.ue.payment.PaymentReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateShoppingCartPaymentFragment extends FragmentMelralor implements OnPaymentListener {

    /**
     * Static, so every instance shares the activity last set in onCreateView;
     * setTabCertificateRequested reads it.
     */
    public static CertificateActivity activity;
    /**
     * Held statically from onPaymentReceived until the OK tap in the result dialog, which resets
     * both to null; while both are non-null, onResume shows the result again.
     */
    public static String paymentStatus, paymentMessage;
    /**
     * True from onCreateView or onResume until onPause; onPaymentReceived shows its dialog only
     * while this is true.
     */
    public static boolean isVisible;
    private final static String SCREEN_NAME = "CERTIFICATE LIST";
    /**
     * legalized and deliveryEmail decide which delivery arguments are read, which summary views
     * are filled and what goes into the legal and delivery request objects.
     */
    public boolean legalized;
    public boolean deliveryEmail;
    public Button payment;
    private List<CertificateVO> mItems;
    private HashMap<String, String> extra, extraDeliveryEmail;
    private String motive;
    private String programId;
    private String titlePlan;
    private String titleCode;
    private String program;
    /**
     * Read from the arguments; a value of zero only changes the button label.
     */
    private int totalPayment;
    private String observation;
    private SharedPreferences user;
    private CountryVO countryVO;
    private ProvinceVO provinceVO;
    private DeliveryVO deliveryVO;
    private VialVO vialVO;
    private CampusVO campusVO;

    // BroadReceiver
    private BroadcastReceiver receiver;

    // Mensaje cuando se carga informacion
    private ProgressDialog mProgressDialog;
    // AlertDialog
    private AlertDialog.Builder alertPaymentFinish;

    /**
     * Cart key from the arguments; executeTask passes it to the task and clearListCertificates
     * empties the cart stored under it.
     */
    public static String key;
    public static TextView mEmptyList;

    public static CertificateShoppingCartPaymentAdapter mAdapter;

    /**
     * Every tap starts a new payment URL request.
     */
    private View.OnClickListener loadPayment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            executeTask();
        }
    };

    private View.OnClickListener loadIssue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.certificate_shopping_cart_payment_view_normal_p_style1, container, false);
        mView.setBackgroundColor(getResources().getColor(android.R.color.white));
        // The host must be a CertificateActivity, or this cast throws ClassCastException.
        activity = (CertificateActivity) getActivity();
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        activity.setSubtitle(null);
        screenName = SCREEN_NAME;

        String loading_message = getString(R.string.loading);

        // BroadReceiver
        IntentFilter filter = new IntentFilter();
        // Registered here and unregistered in onDestroyView, so payment broadcasts arrive only
        // while this view exists.
        filter.addAction("BROADCAST_SYNC_PAYMENT");
        receiver = new PaymentReceiver(this);
        getActivity().registerReceiver(receiver, filter);

        //Cargamos dialogo de progreso
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading_message);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user can't dismiss it while the task runs.
        mProgressDialog.setCancelable(false);

        // Obtenemos los parametros de las filas
        Bundle bundle = getArguments();
        // The arguments must include the certificate list, which mItems.size() reads below, plus
        // totalPayment, CertificateLegalized and CertificateDeliveryEmail, whose casts unbox to
        // primitives.
        if (bundle != null) {
            key = (String) bundle.get("com.melralor.key");
            mItems = (List<CertificateVO>) bundle.get("CertificateListCertificate");
            extra = (HashMap<String, String>) bundle.get("CertificateListExtra");
            programId = (String) bundle.get("programId");
            titlePlan = (String) bundle.get("titlePlan");
            titleCode = (String) bundle.get("titleCode");
            program = (String) bundle.get("program");
            totalPayment = (int) bundle.get("totalPayment");
            legalized = (boolean) getArguments().get("CertificateLegalized");
            deliveryEmail = (boolean) getArguments().get("CertificateDeliveryEmail");
            observation = (String) getArguments().get("observation");
            countryVO = (CountryVO) getArguments().get("countryVO");
            deliveryVO = (DeliveryVO) getArguments().get("deliveryVO");
            vialVO = (VialVO) getArguments().get("vialVO");
            provinceVO = (ProvinceVO) getArguments().get("provinceVO");
            // Legalized orders carry either postal details with a motive (the deliveryEmail
            // branch) or a campus; non-legalized orders read neither.
            if (legalized) {
                if (deliveryEmail) {
                    motive = (String) getArguments().get("motive");
                    extraDeliveryEmail = (HashMap<String, String>) getArguments().get("extraDeliveryEmail");
                } else {
                    campusVO = (CampusVO) getArguments().get("campusVO");
                }
            }
        }

        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        JsonParser.createJSONObject(user.getString("moreData", ""));

        payment = (Button) mView.findViewById(R.id.payment_certificate);
        payment.setOnClickListener(loadPayment);

        // A zero total only relabels the button; the same payment request is still sent.
        if (totalPayment == 0) {
            payment.setText(R.string.pay_btn_alternate);
        }

        TextView userProgramName;
        TextView userName = (TextView) mView.findViewById(R.id.user_name);
        TextView userProgramID = (TextView) mView.findViewById(R.id.user_program_id);
        userProgramName = (TextView) mView.findViewById(R.id.user_program_name);
        TextView userProgramDate = (TextView) mView.findViewById(R.id.user_program_date);
        LinearLayout deliveryLayout = (LinearLayout) mView.findViewById(R.id.delivery_layout);
        TextView deliveryName = (TextView) mView.findViewById(R.id.delivery_name);
        TextView campusName = (TextView) mView.findViewById(R.id.campus_name);
        LinearLayout deliveryEmailLayout = (LinearLayout) mView.findViewById(R.id.delivery_email);
        TextView vial = (TextView) mView.findViewById(R.id.vial);
        TextView address = (TextView) mView.findViewById(R.id.address);
        TextView addressNumber = (TextView) mView.findViewById(R.id.address_number);
        TextView codePostal = (TextView) mView.findViewById(R.id.codPostal);
        TextView town = (TextView) mView.findViewById(R.id.codTown);
        TextView province = (TextView) mView.findViewById(R.id.province);
        TextView phone = (TextView) mView.findViewById(R.id.phone);
        TextView email = (TextView) mView.findViewById(R.id.email);

        userName.setText(user.getString("name", "-"));
        userProgramID.setText(programId);
        userProgramName.setText(program);

        userProgramDate.setText(user.getString("PLANDATEDISPLAY", ""));

        // Mirrors the argument branches above: legalized with deliveryEmail fills and shows the
        // address block, legalized without it shows the campus name, and otherwise the delivery
        // line shows the digital delivery text.
        if (legalized) {
            deliveryName.setText(deliveryVO.getName());
            if (deliveryEmail) {
                vial.setText(vialVO.getName());
                address.setText(extraDeliveryEmail.get("address"));
                addressNumber.setText(extraDeliveryEmail.get("adrressNumber"));
                codePostal.setText(extraDeliveryEmail.get("codePostal"));
                town.setText(extraDeliveryEmail.get("town"));
                province.setText(provinceVO.getName());
                phone.setText(extraDeliveryEmail.get("numberPhone"));
                email.setText(extraDeliveryEmail.get("email"));
                deliveryEmailLayout.setVisibility(View.VISIBLE);
            } else {
                campusName.setText(campusVO.getName());
                campusName.setVisibility(View.VISIBLE);
            }
        } else {
            deliveryName.setText(R.string.certificate_delivery_digital_text);
        }

        mEmptyList = (TextView) mView.findViewById(R.id.certificates_shopping_cart_payment_list_empty);
        mAdapter = new CertificateShoppingCartPaymentAdapter(getActivity(), mItems);

        // Shows or hides the empty-list text according to the item count.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) mView.findViewById(R.id.certificates_shopping_cart_payment_list);
        listView.setAdapter(mAdapter);

        isVisible = true;
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The null check and the reset to null stop a second call from unregistering twice, which
        // would throw IllegalArgumentException.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * The task Background
     */
    private void executeTask() {
        // Each call builds a fresh task that gets the cart key, the shared progress dialog and
        // this fragment, and sends the map from getParameters under ACTION_GET_URL_PAYMENT.
        CertificateTask task = new CertificateTask(getActivity());
        task.setKey(key);
        task.setmProgressDialog(mProgressDialog);
        task.setCertificateShoppingCartPaymentFragment(this);
        task.executeTask("ACTION_GET_URL_PAYMENT", "certificatesPaymentURL", getParameters());
    }

    /**
     * Create the HashMap
     *
     * @return
     */
    private HashMap<String, Object> getParameters() {
        // The request holds the user id, role and parsed userData from shared preferences, the
        // program id and number, the certificate array, observations, language, and the legal and
        // delivery objects.
        HashMap<String, Object> elements = new HashMap<>();
        JSONObject legal = new JSONObject();
        JSONObject delivery = new JSONObject();

        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        elements.put("userId", settings.getString("userId", null));
        elements.put("userData", JsonParser.createJSONObject(settings.getString("userData", null)));
        elements.put("programId", programId);
        elements.put("programNumber", extra.get("programsNumber"));
        try {
            elements.put("certificates", getListCertificates(mItems));

            // Province and road type are always sent, and deliveryType starts at "04"; the email
            // branch below overwrites it with the chosen delivery id.
            delivery.put("codProv", provinceVO.getId());
            delivery.put("codVial", vialVO.getId());
            delivery.put("deliveryType", "04");

            // legal stays an empty object unless the order is legalized; then it holds the motive
            // and the destination country id.
            if (legalized) {
                legal.put("motive", motive);
                legal.put("destination", countryVO.getId());
                if (!deliveryEmail) {
                    delivery.put("codCampus", campusVO.getId());
                } else {
                    delivery.put("email", extraDeliveryEmail.get("email"));
                    delivery.put("phone", extraDeliveryEmail.get("numberPhone"));
                    delivery.put("deliveryType", deliveryVO.getId());
                    delivery.put("codPostal", extraDeliveryEmail.get("codePostal"));
                    delivery.put("aprPostal", extraDeliveryEmail.get("aprPostal"));
                    delivery.put("town", extraDeliveryEmail.get("town"));
                    delivery.put("addressNumber", extraDeliveryEmail.get("adrressNumber"));
                    delivery.put("address", extraDeliveryEmail.get("address"));
                }
            }
        } catch (JSONException e) {
            // On a JSONException the map still gets the legal and delivery objects with whatever
            // fields were put before the failure.
            e.printStackTrace();
        }
        elements.put("observations", observation);
        elements.put("legal", legal);
        elements.put("delivery", delivery);
        elements.put("roleId", settings.getString("profile", null));
        elements.put("lang", MelralorApplication.SETTINGS_LANG);
        return elements;
    }

    /**
     * @param mItems
     * @return JSONArray
     * @throws JSONException
     */
    private JSONArray getListCertificates(List<CertificateVO> mItems) throws JSONException {
        // Each cart item becomes one object with its flags as "1"/"0" strings and its copy count
        // as a string; for example, English checked, Spanish not, legalized with 2 copies gives
        // english "1", spanish "0", legal "1", nLegals "2". An empty list yields an empty array.
        JSONArray certificates = new JSONArray();
        if (mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                CertificateVO certificateVO = mItems.get(i);
                JSONObject object = new JSONObject();
                object.put("english", parseBooleanToString(certificateVO.isCheckEnglish()));
                object.put("spanish", parseBooleanToString(certificateVO.isCheckSpanish()));
                object.put("legal", parseBooleanToString(certificateVO.isCheckLegalized()));
                object.put("id", certificateVO.getId());
                object.put("nLegals", Integer.toString(certificateVO.getCopyLegalized()));
                certificates.put(object);
            }
        }
        return certificates;
    }

    public void clearListCertificates() {
        // Stores an empty list under key and persists the model, so the cart reads as empty
        // afterwards.
        ArrayList<CertificateVO> newList = new ArrayList<>();
        CertificateShoppingCartModel.getInstance().setCertificateList(key, newList);
        CertificateShoppingCartModel.getInstance().persistData();
    }

    public void showStatusGetUrl(String reference, String autorizacion) {
        // The success alert appears only when both reference and authorization are non-empty;
        // otherwise nothing is shown.
        if (!reference.equalsIgnoreCase("") && !autorizacion.equalsIgnoreCase("")) {
            // Joins the success, reference and authorization labels with their values, separated
            // by single spaces.
            String message = getString(R.string.certificate_alert_status_payment_successful_field)
                    + " "
                    + getString(R.string.certificate_alert_status_payment_reference_field)
                    + " "
                    + reference
                    + " "
                    + getString(R.string.certificate_alert_status_payment_autorizacion_field)
                    + " "
                    + autorizacion;

            // Mostrar el Alert
            showGetUrlAlert(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restored here because onPause clears it.
        isVisible = true;

        // A result received while paused is shown now; it stays stored until OK is tapped, so it
        // reappears on each resume until then.
        if (paymentStatus != null && paymentMessage != null) {
            processPaymentResponse();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    /**
     * Proccess response of notification
     */
    private void processPaymentResponse() {
        //Configuramos el dialogo del estatus
        setupPaymentAlertFinish();

        // Mensaje
        alertPaymentFinish.setMessage(paymentMessage);

        //Mostramos alerta
        alertPaymentFinish.show();
    }

    /**
     * Setup Alert payment finish
     */
    private void setupPaymentAlertFinish() {

        // The builder is made once and reused; the title, button and cancelable state are set
        // again on each call.
        if (alertPaymentFinish == null) {
            alertPaymentFinish = new AlertDialog.Builder(getActivity());
        }

        // Titulo
        alertPaymentFinish.setTitle(R.string.finance_alert_payment_title_status);

        alertPaymentFinish.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the stored result stops onResume from showing it again.
                paymentStatus = null;
                paymentMessage = null;

                //Cerramos la alerta
                dialog.dismiss();

                // Once the result is confirmed, the cart is emptied, the request list is told to
                // reload and the back stack is popped.
                clearListCertificates();
                CertificateRequestListFragment.forceRefresh = true;
                removeAllFragments();

                setTabCertificateRequested();
            }
        });

        // Clears any negative button so the dialog offers only OK.
        alertPaymentFinish.setNegativeButton(null, null);

        alertPaymentFinish.setCancelable(false);
    }

    private void setTabCertificateRequested() {
        // Selects the first tab only when the current tab's tag is CERTIFICATESREQUEST, ignoring
        // case; otherwise the tab stays as it is.
        if(activity.getTabSelected().getTag().toString().equalsIgnoreCase("CERTIFICATESREQUEST")) {
            activity.getTab1().select();
        }
    }

    public void openPaymentURL(String urlPayment) {
        /* abrir la url del pago con el navegador web */
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the payment page in whatever app handles ACTION_VIEW for that URI.
        browserIntent.setData(Uri.parse(urlPayment));
        startActivity(browserIntent);
    }

    private void removeAllFragments() {
        FragmentManager fm = getFragmentManager();

        // Pops synchronously, one entry per pass, until the back stack is empty.
        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onPaymentReceived(String status, String message) {
        // Stored first so that onResume can show the result later if the fragment is not visible
        // now.
        paymentStatus = status;
        paymentMessage = message;
        if (isVisible) {
            setupPaymentAlertFinish();
            alertPaymentFinish.setMessage(paymentMessage);
            alertPaymentFinish.show();
        }
    }

    public String parseBooleanToString(boolean b) {
        // Encodes booleans as "1" or "0" for the request JSON.
        return b ? "1" : "0";
    }

    private void showGetUrlAlert(String message) {

        // Uses the platform AlertDialog builder, not the support one used for payment results; it
        // is not cancelable, so only OK closes it.
        android.app.AlertDialog.Builder getUrlAlert = new android.app.AlertDialog.Builder(getActivity());
        getUrlAlert.setCancelable(false);

        getUrlAlert.setTitle(R.string.finance_alert_payment_title_status);

        getUrlAlert.setMessage(message);

        getUrlAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Same cleanup as the payment result dialog, but without switching tabs or
                // clearing the stored status.
                clearListCertificates();
                CertificateRequestListFragment.forceRefresh = true;
                removeAllFragments();
            }
        });

        // Mostrar el Alert
        getUrlAlert.show();
    }
}
