/*
 * Lets the user choose options for one certificate and add it to the shopping cart. onCreateView
 * reads the certificate, the model key and the cart key from the arguments, hides the activity's
 * tabs, subtitle and cart bar, and binds checkboxes whose listeners copy their state into the
 * three flag fields. The add button checks those flags first. If they pass, addCertificateToCart
 * prices the certificate, appends it to the cart list stored under the cart key, persists the cart
 * and pops this fragment off the back stack. The legalized-copies field is editable, and starts at
 * "1", only while the legalized box is checked.
 */
package com.melralor.es.ue.certificate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CertificateModel;
import com.melralor.es.ue.certificate.model.CertificateShoppingCartModel;
import com.melralor.es.ue.certificate.model.CertificateVO;

import java.util.HashMap;
import java.util.List;

public class CertificateAddShoppingCartFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "CERTIFICATE ADD";
    public static TextView mEmptyList;
    public static CertificateActivity activity;
    public static boolean isVisible;
    public static CertificateRequestAdapter mAdapter;
    private static String key;
    private static String keyShoppingCart;
    private SharedPreferences user;
    private HashMap<String, String> extra;
    private EditText copyLegalized;
    private CheckBox languageEnglish;
    private CheckBox languageSpanish;
    private CheckBox legalized;
    private Button addCertificate;
    /**
     * Validation and pricing read these flags, not the checkboxes; the flags change only through
     * the listeners set up in onCreateView.
     */
    private boolean languageEnglishFlag;
    private boolean languageSpanishFlag;
    private boolean legalizedFlag;
    private CertificateVO certificateVO;
    /**
     * Programs count taken from the extras map; it stays 0 when no extras exist for the key, which
     * makes the legalization part of the total 0.
     */
    public int programumber;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Gets the fragment view
        final View view = inflater.inflate(R.layout.certificate_add_certificate_shipping_card_view_normal_p_style1, container,
                false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        // Kept in a static field and cleared in onDestroyView only if it is still the hosting
        // activity.
        activity = (CertificateActivity) getActivity();
        // Hide tabs, subtitle and shopping cart
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        activity.setSubtitle(null);
        activity.getShoppingCartLayout().setVisibility(View.GONE);
        activity.getSubtitleCertificate().setVisibility(View.GONE);
        // Sets screen name
        screenName = SCREEN_NAME;
        // Extract data
        final Bundle arguments = getArguments();
        // Callers are expected to supply the certificate, the model key and the cart key, because
        // the header setup below reads certificateVO without a null check.
        if (arguments != null) {
            key = arguments.getString("com.melralor.key");
            certificateVO = (CertificateVO) arguments.get(CertificateConstants.KEY_CERTIFICATE);
            keyShoppingCart = (String) arguments.get(CertificateConstants.KEY_CERTIFICATE_SHOPPING_CART);
        }

        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Extras for the same model key supply the currency label and the programs count used in
        // pricing.
        this.extra = CertificateModel.getInstance().getExtra(key);

        //Header
        TextView nameTextView = (TextView) view.findViewById(R.id.certificate_name_text);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        TextView amountType = (TextView) view.findViewById(R.id.amount_type);
        LinearLayout languageEnglishLayout = (LinearLayout) view.findViewById(R.id.language_english);
        LinearLayout legalizedLayout = (LinearLayout) view.findViewById(R.id.legalized_data);

        copyLegalized = (EditText) view.findViewById(R.id.copy_legalized_edit_text);
        legalized = (CheckBox) view.findViewById(R.id.legalized_check);
        languageEnglish = (CheckBox) view.findViewById(R.id.language_english_check);
        languageEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                languageEnglishFlag = isChecked;
            }
        });

        languageSpanish = (CheckBox) view.findViewById(R.id.language_spanish_check);
        // The Spanish flag is set by hand because setChecked runs before the listener is attached,
        // so the listener would not record it.
        languageSpanish.setChecked(true);
        languageSpanishFlag = true;
        languageSpanish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                languageSpanishFlag = isChecked;
            }
        });

        addCertificate = (Button) view.findViewById(R.id.add_certificate);
        addCertificate.setOnClickListener(loadAddCertificate);

        //Header values
        copyLegalized.setText("0");
        // The copies field stays disabled, holding the "0" set above, until the legalized listener
        // enables it.
        copyLegalized.setEnabled(false);
        amount.setText(certificateVO.getAmount());
        // The displayed name follows the global app language, compared with "en" ignoring case.
        if (MelralorApplication.SETTINGS_LANG.equalsIgnoreCase("en")) {
            nameTextView.setText(certificateVO.getNameEnglish());
        } else {
            nameTextView.setText(certificateVO.getName());
        }
        if (this.extra != null) {
            amountType.setText(this.extra.get("currency").toString());
            // Assumes both keys exist in the extras; programsNumber must be an integer string, or
            // parseInt throws NumberFormatException.
            programumber = Integer.parseInt(this.extra.get("programsNumber").toString());
        }

        // The English and legalized rows are shown only when the certificate's flag string equals
        // "1"; otherwise they keep the visibility the layout gives them.
        if (certificateVO.getEnglish().equalsIgnoreCase("1")) {
            languageEnglishLayout.setVisibility(View.VISIBLE);
        }

        if (certificateVO.getLegal().equalsIgnoreCase("1")) {
            legalizedLayout.setVisibility(View.VISIBLE);
            // The listener is attached only for legalizable certificates, so for any other
            // certificate legalizedFlag stays false and no copies are priced.
            legalized.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    legalizedFlag = isChecked;
                    if (legalizedFlag) {
                        copyLegalized.setText("1");
                        copyLegalized.setEnabled(true);
                    } else {
                        copyLegalized.setText("0");
                        copyLegalized.setEnabled(false);
                    }
                }
            });
        }

        setHasOptionsMenu(true);

        return view;
    }

    // Click on Button Add Certificate
    private View.OnClickListener loadAddCertificate = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // When both checks fail, only the legalized alert appears, because it is tested first.
            if (allowAddCertificateLegalized() && allowAddCertificateLanguage()) {
                addCertificateToCart();
            } else {
                if (!allowAddCertificateLegalized()) {
                    showRequiredLegalizedAlert();
                } else if (!allowAddCertificateLanguage()) {
                    showRequiredLanguageAlert();
                }
            }
        }
    };

    /**
     * Fails only for a legalizable certificate whose box is checked while the trimmed copies text
     * is empty or "0"; any other text passes and is parsed later in addCertificateToCart.
     */
    private boolean allowAddCertificateLegalized() {
        boolean permission = true;
        if (certificateVO.getLegal().equalsIgnoreCase("1")) {
            if (legalizedFlag) {
                String copyLegalizedValue = copyLegalized.getText().toString().trim();
                if (copyLegalizedValue.length() == 0 || copyLegalizedValue.equalsIgnoreCase("") || copyLegalizedValue.equalsIgnoreCase("0")) {
                    permission = false;
                }
            }
        } else {
            permission = true;
        }

        return permission;
    }

    /**
     * Requires at least one language flag, so unchecking Spanish while English is unchecked or
     * hidden blocks the add.
     */
    private boolean allowAddCertificateLanguage() {
        boolean permission = false;
        if (languageEnglishFlag || languageSpanishFlag) {
            permission = true;
        }
        return permission;
    }

    // Total = amount * languages + tax * legalized copies * programs * languages

    private void addCertificateToCart() {
        // Example: amount "30", tax "10", both languages, legalized with 3 copies and programumber
        // 1 give languageCuota 2, subTotal 60, auxTotal 10*3*1*2 = 60 and total 120. Amount and
        // tax must be integer strings or parseInt throws, and all the arithmetic is int.
        int subTotal;
        int total = 0;
        int auxTotal;
        int legalizationCuota = Integer.parseInt(certificateVO.getTax());
        int totalCuota = Integer.parseInt(certificateVO.getAmount());
        int languageCuota = 0;
        int copyLegalizedCuota = 0;

        // The chosen options are written into the certificate taken from the arguments, and that
        // same object is what gets added to the cart.
        certificateVO.setCheckSpanish(languageSpanishFlag);
        certificateVO.setCheckLegalized(legalizedFlag);
        certificateVO.setCheckEnglish(languageEnglishFlag);

        if (languageSpanishFlag) {
            languageCuota = 1;
        }

        if (languageEnglishFlag) {
            languageCuota = languageCuota + 1;
        }

        if (legalizedFlag) {
            copyLegalizedCuota = Integer.parseInt(copyLegalized.getText().toString().trim());
        }

        subTotal = totalCuota * languageCuota;

        auxTotal = legalizationCuota * copyLegalizedCuota * programumber * languageCuota; // Legalization cost
        total = subTotal + auxTotal;
        certificateVO.setTotal(total);
        certificateVO.setCopyLegalized(copyLegalizedCuota);
        // The cart list for the key is read, extended, written back and persisted before
        // navigating away; the list screen is what keeps an id from being added twice.
        List<CertificateVO> certificateList = CertificateShoppingCartModel.getInstance().getCertificateList(keyShoppingCart);
        certificateList.add(certificateVO);
        CertificateShoppingCartModel.getInstance().setCertificateList(keyShoppingCart, certificateList);
        CertificateShoppingCartModel.getInstance().persistData();
        // Returns at once to the screen that pushed this fragment onto the back stack.
        getFragmentManager().popBackStackImmediate();
    }

    // Show Required Language Alert
    private void showRequiredLanguageAlert() {

        // Both alerts are non-cancelable, so only the OK button closes them.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        builder.setMessage(R.string.certificate_alert_required_language_field);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    // Show Required Legalized Alert
    private void showRequiredLegalizedAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        builder.setMessage(R.string.certificate_alert_required_copy_legalized_field);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Clearing only when the static field still points at this activity keeps a reference set
        // by a newer instance.
        if (activity == getActivity()) {
            activity = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Keeps the new-message menu item off this screen.
        menu.removeItem(R.id.menu_messages_new);
        super.onPrepareOptionsMenu(menu);
    }


}
