/*
 * Collects observations, a motive and delivery details for the certificates in a shopping cart and
 * hands them, with the cart data it received, to CertificateShoppingCartPaymentFragment.
 * onCreateView reads the cart, lookup lists and saved contact data from the arguments, derives the
 * legalized and requiredObservation flags, fills five spinners and prefills the address fields. A
 * shipping spinner listener switches between the campus and email sections and records the choice
 * in the static deliveryEmail flag. The save button checks the form in a fixed order and either
 * shows one alert or opens the payment screen.
 */
package com.melralor.es.ue.certificate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CampusVO;
import com.melralor.es.ue.certificate.model.CertificateVO;
import com.melralor.es.ue.certificate.model.CountryVO;
import com.melralor.es.ue.certificate.model.DeliveryVO;
import com.melralor.es.ue.certificate.model.ProvinceVO;
import com.melralor.es.ue.certificate.model.VialVO;
import com.melralor.es.ue.utils.SpinnerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CertificateShoppingCartObservationsFragment extends FragmentMelralor {
    /**
     * Static, so every instance shares it; it is set in onCreateView and cleared in onDetach only
     * while it still points at this fragment's activity.
     */
    public static CertificateActivity activity;
    private static final String SCREEN_NAME = "CERTIFICATE DELIVERY";
    private List<CertificateVO> mItems;
    private List<CountryVO> mCountries;
    private List<DeliveryVO> mDeliveries = new ArrayList<>();
    private List<CampusVO> mCampus;
    private List<VialVO> mViales;
    private List<ProvinceVO> mProvinces;
    /**
     * Saved contact data keyed by strings such as "address", "codProv" and "codVial"; when present
     * it prefills the text fields and picks the province and vial spinner rows.
     */
    private HashMap<String, String> extra;
    public static CertificateRequestAdapter mAdapter;
    private Spinner spinnerCountry;
    private Spinner spinnerShippingAddress;
    private Spinner spinnerViales;
    private Spinner spinnerProvinces;
    private Spinner spinnerCampus;
    private EditText observations;
    private EditText motive;
    private EditText addressNumber;
    private EditText aprPostal;
    private EditText address;
    private EditText city;
    private EditText numberPhone;
    private EditText email;
    private EditText codePostal;
    public static boolean isVisible;
    /**
     * True when at least one cart certificate is checked for legalization or has signable "0"; it
     * shows the legal and shipping sections and makes motive and delivery type mandatory on save.
     */
    private boolean legalized;
    /**
     * True when any cart certificate has mustObserv "1"; observations must then be non-empty and
     * not "0" before saving.
     */
    private boolean requiredObservation;
    private LinearLayout shippingCampus;
    private LinearLayout shippingEmail;
    /**
     * Static, so the last choice carries over to later instances of this fragment; it is set true
     * for delivery ids "02" and "03", false for "01", and forwarded as CertificateDeliveryEmail.
     */
    private static boolean deliveryEmail = false;
    private LinearLayout legalLayout;
    private LinearLayout shippingAddressLayout;
    public static TextView mEmptyList;
    private Button saveCertificates;
    /**
     * Decides inside the save listener whether the payment screen is opened; it is set true after
     * the base checks and back to false when email delivery lacks an email or phone.
     */
    private boolean loadPaymentCertificate;
    private String programId;
    private String titlePlan;
    private String titleCode;
    private String program;
    private int totalPayment;
    /**
     * Static value copied from the incoming arguments and forwarded unchanged under the same key.
     */
    private static String key;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.certificate_observations_request_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The host must be a CertificateActivity or this cast throws; the tab bar is hidden and
        // the subtitle cleared while this screen is shown.
        activity = (CertificateActivity) getActivity();
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        activity.setSubtitle(null);
        screenName = SCREEN_NAME;

        Bundle bundle = getArguments();

        // Without arguments the fields keep their defaults, so mDeliveries stays an empty list and
        // the other lists stay null.
        if(bundle != null){
            mItems = (List<CertificateVO>) bundle.get("CertificateListCertificate");
            mCountries = (List<CountryVO>) bundle.get("CertificateListCountry");
            mDeliveries = (List<DeliveryVO>) bundle.get("CertificateListDelivery");
            mCampus = (List<CampusVO>) bundle.get("CertificateListCampus");
            mViales = (List<VialVO>) bundle.get("CertificateListViales");
            mProvinces = (List<ProvinceVO>) bundle.get("CertificateListProvinces");
            extra = (HashMap<String, String>) bundle.get("CertificateListExtra");
            programId = (String) bundle.get("programId");
            titlePlan = (String) bundle.get("titlePlan");
            titleCode = (String) bundle.get("titleCode");
            program = (String) bundle.get("program");
            // The cast unboxes the stored Integer into the int field.
            totalPayment = (Integer) bundle.get("totalPayment");
            key = (String) bundle.get("com.melralor.key");
        }
        // Both flags are computed once here from mItems and later decide which sections are shown
        // and which checks apply on save.
        legalized = validateLegalized();
        requiredObservation = validateRequiredObservation();
        TextView mError = (TextView) rootView.findViewById(R.id.observation_required_text);
        if (requiredObservation) {
            mError.setVisibility(View.VISIBLE);
        }

        //Set a spinner adapter into spinner
        ArrayAdapter<CountryVO> adapterCountry = new ArrayAdapter<>(getActivity(),R.layout.certificate_country_spinner_item
                    ,mCountries);
        // The shipping spinner uses the project SpinnerAdapter, while the other four use a plain
        // ArrayAdapter, which renders each item with its toString() text.
        SpinnerAdapter adapterShippingAddress = new SpinnerAdapter(getActivity(), R.layout.certificate_country_spinner_item
                    , mDeliveries);
        ArrayAdapter<CampusVO> adapterCampus = new ArrayAdapter<>(getActivity(),R.layout.certificate_country_spinner_item
                        ,mCampus);
        ArrayAdapter<VialVO> adapterViales = new ArrayAdapter<>(getActivity(),R.layout.certificate_country_spinner_item
                            ,mViales);
        ArrayAdapter<ProvinceVO> adapterProvince = new ArrayAdapter<>(getActivity(),R.layout.certificate_country_spinner_item
                ,mProvinces);
        //Set the layout when the spinner is expanded
        adapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterShippingAddress.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterCampus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterViales.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        legalLayout = (LinearLayout) rootView.findViewById(R.id.legal_layout);
        shippingAddressLayout = (LinearLayout) rootView.findViewById(R.id.shipping_addres_layout);
        // The two sections are only ever made visible here; nothing in this fragment hides them
        // again.
        if(legalized){
            legalLayout.setVisibility(View.VISIBLE);
            shippingAddressLayout.setVisibility(View.VISIBLE);
        }

        spinnerCountry = (Spinner) rootView.findViewById(R.id.spinner_legal);
        spinnerShippingAddress = (Spinner) rootView.findViewById(R.id.spinner_shipping_address);
        spinnerCampus = (Spinner) rootView.findViewById(R.id.spinner_campus);
        spinnerViales = (Spinner) rootView.findViewById(R.id.spinner_viales);
        spinnerProvinces = (Spinner) rootView.findViewById(R.id.spinner_provinces);

        observations = (EditText) rootView.findViewById(R.id.observations);
        motive = (EditText) rootView.findViewById(R.id.motive);
        addressNumber = (EditText) rootView.findViewById(R.id.address_number);
        aprPostal = (EditText) rootView.findViewById(R.id.apr_postal);
        address = (EditText) rootView.findViewById(R.id.address);
        codePostal = (EditText) rootView.findViewById(R.id.code_postal);
        city = (EditText) rootView.findViewById(R.id.city);
        numberPhone = (EditText) rootView.findViewById(R.id.number_phone);
        email = (EditText) rootView.findViewById(R.id.email);

        // Each of the seven keys is read and converted with toString, so a non-null extra is
        // expected to hold all of them.
        if(extra != null){
            addressNumber.setText(extra.get("addressNumber").toString());
            aprPostal.setText(extra.get("aprPostal").toString());
            address.setText(extra.get("address").toString());
            codePostal.setText(extra.get("codPostal").toString());
            city.setText(extra.get("town").toString());
            numberPhone.setText(extra.get("phone").toString());
            email.setText(extra.get("email").toString());
        }
        shippingCampus = (LinearLayout) rootView.findViewById(R.id.shipping_campus);
        shippingEmail = (LinearLayout) rootView.findViewById(R.id.chipping_email);

        spinnerCountry.setAdapter(adapterCountry);
        spinnerShippingAddress.setAdapter(adapterShippingAddress);
        spinnerCampus.setAdapter(adapterCampus);
        spinnerViales.setAdapter(adapterViales);
        spinnerProvinces.setAdapter(adapterProvince);
        // The selection helpers read items back through the spinners, so they must run after the
        // adapters are attached above.
        setSpinnerCountrySelection();
        setSpinnerProvinceSelection();
        setSpinnerVialSelection();

        saveCertificates = (Button) rootView.findViewById(R.id.save_certificate);
        saveCertificates.setOnClickListener(loadSaveCertificates);
        // Ids "02" and "03" show the email section, hide the campus one and set deliveryEmail
        // true; "01" does the reverse; "0" hides both and leaves deliveryEmail as it was; any
        // other id changes nothing. For example, picking a row with id "03" makes a legalized save
        // require email and phone instead of reading the campus spinner.
        spinnerShippingAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DeliveryVO selectedItem = (DeliveryVO) spinnerShippingAddress.getSelectedItem();
                if(selectedItem.getId().equalsIgnoreCase("02") ||
                        selectedItem.getId().equalsIgnoreCase("03")){
                    deliveryEmail = true;
                    shippingEmail.setVisibility(View.VISIBLE);
                    shippingCampus.setVisibility(View.GONE);
                }
                if(selectedItem.getId().equalsIgnoreCase("01")){
                    deliveryEmail = false;
                    shippingEmail.setVisibility(View.GONE);
                    shippingCampus.setVisibility(View.VISIBLE);
                }
                if(selectedItem.getId().equalsIgnoreCase("0")){
                    shippingCampus.setVisibility(View.GONE);
                    shippingEmail.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }
    /**
     * Returns true at the first certificate whose mustObserv equals "1" ignoring case; an empty
     * cart gives false.
     */
    private boolean validateRequiredObservation(){
        for(int i=0;i <mItems.size();i++){
            if(mItems.get(i).getMustObserv().equalsIgnoreCase("1")){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true at the first certificate that is checked for legalization or whose signable is
     * "0"; a cart holding one unchecked certificate with signable "1" gives false.
     */
    private boolean validateLegalized() {
        for (int i = 0; i < mItems.size(); i++) {
            CertificateVO certificate = mItems.get(i);
            if (certificate.isCheckLegalized() || certificate.getSignable().equalsIgnoreCase("0")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Selects the first province whose id matches extra's "codProv" ignoring case; with no match,
     * or without provinces or extra, the spinner keeps its current row.
     */
    private void setSpinnerProvinceSelection(){
        if(mProvinces != null && extra != null){
            for(int i =0; i< mProvinces.size();i++){
                ProvinceVO provinceVO = (ProvinceVO) spinnerProvinces.getItemAtPosition(i);
                if(provinceVO.getId().equalsIgnoreCase(extra.get("codProv"))){
                    spinnerProvinces.setSelection(i);
                    return;
                }
            }
        }
    }
    /**
     * Same search as for provinces, matching vial ids against extra's "codVial".
     */
    private void setSpinnerVialSelection(){
        if(mViales != null && extra != null){
            for(int i =0; i< mViales.size();i++){
                VialVO vialVO = (VialVO) spinnerViales.getItemAtPosition(i);
                if(vialVO.getId().equalsIgnoreCase(extra.get("codVial"))){
                    spinnerViales.setSelection(i);
                    return;
                }
            }
        }
    }
    /**
     * Preselects the first country whose name equals a fixed name ignoring case; it does not
     * depend on extra, so it runs even without saved data.
     */
    private void setSpinnerCountrySelection(){
        if(mCountries != null){
            for(int i =0;i<mCountries.size();i++){
                CountryVO countryVO = (CountryVO) spinnerCountry.getItemAtPosition(i);
                if(countryVO.getName().equalsIgnoreCase("ESPA\u00d1A")){
                    spinnerCountry.setSelection(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Clears the shared static reference only if it still belongs to this fragment's activity,
        // so a value set meanwhile for another activity is kept.
        if (activity == getActivity()) {
            activity = null;
        }
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes the new-message action from the menu while this screen is shown.
        menu.removeItem(R.id.menu_messages_new);
        super.onPrepareOptionsMenu(menu);
    }
    /**
     * The five alert helpers differ only in their message; each shows a non-cancelable dialog
     * whose OK button just dismisses it, leaving the form as typed.
     */
    private void showRequiredNumberPhoneAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.certificate_alert_required_number_phone_field);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
    private void showRequiredObservationAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.certificate_alert_required_observation_field);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
    private void showRequiredEmailAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.certificate_alert_required_email_field);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
    private void showRequiredDeliveryAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.certificate_alert_required_delivery_type_field);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
    private void showRequiredMotiveAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.certificate_alert_required_motive_field);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
    private boolean allowNumberPhoneCertificate(){
        // Blank or "0" after trimming counts as missing; for example " 0 " is rejected while "600"
        // passes.
        String numberPhoneCert = numberPhone.getText().toString().trim();
        if(numberPhoneCert.equalsIgnoreCase("") || numberPhoneCert.equalsIgnoreCase("0"))
            return false;
        else
            return true;
    }

    private boolean allowEmailCertificate(){
        // Same rule as for the phone: blank or "0" after trimming fails, and no format check is
        // made.
        String emailCert = email.getText().toString().trim();
        if(emailCert.equalsIgnoreCase("") || emailCert.equalsIgnoreCase("0"))
            return false;
        else
            return true;
    }
    private boolean allowObservationCertificate(){
        // Enforced only when requiredObservation is set; otherwise any text, even empty, passes.
        if(requiredObservation){
            String observationCert = observations.getText().toString().trim();
            if(observationCert.equalsIgnoreCase("") || observationCert.equalsIgnoreCase("0"))
                return false;
        }
        return true;
    }
    private boolean allowMotiveCertificate(){
        String motiveCert = motive.getText().toString().trim();
        // Motive is mandatory only for legalized carts, with blank or "0" counting as missing.
        if(legalized && (motiveCert.equalsIgnoreCase("") || motiveCert.equalsIgnoreCase("0")))
            return false;
        else
            return true;
    }
    private boolean allowDeliveryCertificate(){
        // Position 0 counts as no delivery type chosen, but only for legalized carts; a legalized
        // cart with row 0 selected fails, row 1 passes.
        int deliveryPosition = spinnerShippingAddress.getSelectedItemPosition();
        if(legalized && (deliveryPosition == 0))
            return false;
        else
            return true;
    }
    private View.OnClickListener loadSaveCertificates = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If any base check fails, the else-if chain below re-evaluates them in the same order
            // and shows only the alert for the first failing one.
            if(allowObservationCertificate() && allowMotiveCertificate() && allowDeliveryCertificate()){
                // Assumed true until the email branch below finds a missing email or phone.
                loadPaymentCertificate = true;
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction mFragment = fm.beginTransaction();

                // A fresh bundle carries the cart data received in onCreateView forward, together
                // with the values chosen on this screen.
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.melralor.key", key);
                bundle.putSerializable("CertificateListCertificate", (Serializable) mItems);
                bundle.putSerializable("CertificateListExtra", extra);
                bundle.putSerializable("CertificateDeliveryEmail", deliveryEmail);
                bundle.putSerializable("CertificateLegalized", legalized);
                bundle.putSerializable("programId", programId);
                bundle.putSerializable("titlePlan", titlePlan);
                bundle.putSerializable("titleCode",titleCode);
                bundle.putSerializable("program", program);
                bundle.putSerializable("totalPayment", totalPayment);
                bundle.putSerializable("observation", observations.getText().toString().trim());

                // Stays empty unless a legalized email delivery passes its checks, and is added to
                // the bundle only for legalized carts.
                HashMap<String,String> extraDeliveryEmail = new HashMap<>();
                VialVO vialVO = (VialVO) spinnerViales.getSelectedItem();
                ProvinceVO provinceVO = (ProvinceVO) spinnerProvinces.getSelectedItem();
                CountryVO countryVO = (CountryVO) spinnerCountry.getSelectedItem();
                DeliveryVO deliveryVO = (DeliveryVO) spinnerShippingAddress.getSelectedItem();
                bundle.putSerializable("vialVO", vialVO);
                bundle.putSerializable("provinceVO", provinceVO);
                bundle.putSerializable("countryVO", countryVO);
                bundle.putSerializable("deliveryVO", deliveryVO);
                bundle.putSerializable("motive", motive.getText().toString().trim());

                // Non-legalized carts skip all shipping checks and send neither campusVO nor
                // extraDeliveryEmail.
                if(legalized){
                    if(deliveryEmail){
                        // Email delivery needs both email and phone; when either is missing the
                        // screen stays open and the email alert takes precedence over the phone
                        // alert.
                        if(allowEmailCertificate() && allowNumberPhoneCertificate()){
                            loadPaymentCertificate = true;
                            String trimAddressNumber = addressNumber.getText().toString().trim();
                            String trimAprPostal = aprPostal.getText().toString().trim();
                            String trimAddress = address.getText().toString().trim();
                            String trimCPostal = codePostal.getText().toString().trim();
                            String trimCity = city.getText().toString().trim();
                            String trimNumberPhone = numberPhone.getText().toString().trim();
                            String trimEmail = email.getText().toString().trim();

                            extraDeliveryEmail.put("adrressNumber",trimAddressNumber);
                            extraDeliveryEmail.put("aprPostal",trimAprPostal);
                            extraDeliveryEmail.put("address",trimAddress);
                            extraDeliveryEmail.put("codePostal",trimCPostal);
                            extraDeliveryEmail.put("town", trimCity);
                            extraDeliveryEmail.put("numberPhone",trimNumberPhone);
                            extraDeliveryEmail.put("email", trimEmail);

                        } else {
                            loadPaymentCertificate = false;
                            if(!allowEmailCertificate()){
                                showRequiredEmailAlert();
                            } else if(!allowNumberPhoneCertificate()){
                                showRequiredNumberPhoneAlert();
                            }
                        }
                    } else {
                        // When deliveryEmail is false the selected campus is sent instead of
                        // contact data.
                        CampusVO campusVO = (CampusVO) spinnerCampus.getSelectedItem();
                        bundle.putSerializable("campusVO", campusVO);
                    }
                    bundle.putSerializable("extraDeliveryEmail", extraDeliveryEmail);
                }
                if(loadPaymentCertificate){
                    CertificateShoppingCartPaymentFragment fragment = new CertificateShoppingCartPaymentFragment();
                    fragment.setArguments(bundle);
                    mFragment.replace(R.id.main_container, fragment);
                    // Adding to the back stack lets Back return to this form, and
                    // executePendingTransactions applies the replace right away instead of on a
                    // later main-loop pass.
                    mFragment.addToBackStack(SCREEN_NAME);
                    mFragment.commit();
                    fm.executePendingTransactions();
                }
            }else if(!allowObservationCertificate()){
                showRequiredObservationAlert();
            } else if(!allowMotiveCertificate()){
                showRequiredMotiveAlert();
            } else if(!allowDeliveryCertificate()){
                showRequiredDeliveryAlert();
            }
        }
    };
}
