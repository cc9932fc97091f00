/*
 * Lets the user change one cart certificate's languages and legalized copies, then recomputes its
 * price and writes it back into the stored cart. onCreateView reads the certificate, the full cart
 * list and a key from its arguments, and loads the extra map (currency and program count) for that
 * key. It binds checkboxes whose listeners copy their state into boolean flags. The edit button
 * validates those flags and computes the total in addCertificateToCart. editCertificateList then
 * updates the list entries with the same id, persists the list through
 * CertificateShoppingCartModel and pops back to the previous screen.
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

public class CertificateShoppingCartEditFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "CERTIFICATE CART";
    /**
     * Shared by all instances; it is set in onCreateView and cleared in onDestroyView.
     */
    public static CertificateActivity activity;
    public static TextView mEmptyList;
    public static CertificateRequestAdapter mAdapter;
    public static boolean isVisible;
    /**
     * Selects the data set in CertificateModel and CertificateShoppingCartModel; because it is
     * static, the latest created fragment's value applies to every instance.
     */
    private static String key;
    private CertificateVO certificateVO;
    private SharedPreferences user;
    private List<CertificateVO> mItems;
    private HashMap<String, String> extra;
    /**
     * Validation and pricing read these flags, not the checkboxes. Each flag starts as the
     * certificate's stored choice and stays false when its section is never set up.
     */
    private boolean languageSpanishFlag;
    private boolean languageEnglishFlag;
    private boolean legalizedFlag;
    private CheckBox languageSpanish;
    private CheckBox languageEnglish;
    private CheckBox legalized;
    private EditText copyLegalized;
    private Button editCertificate;
    /**
     * Program count from the extra map; it stays 0 when no map exists, which removes the
     * legalization part of the total.
     */
    public int programumber;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_edit_certificate_shipping_card_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        activity = (CertificateActivity) getActivity();

        // Hides the activity's tabs and subtitle while editing.
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        activity.setSubtitle(null);
        screenName = SCREEN_NAME;


        // The cart fragment's edit action supplies the arguments under these same keys, and the
        // bundle must carry the certificate because certificateVO is read right below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            certificateVO = (CertificateVO) bundle.get("CertificateShopingCart");
            mItems = (List<CertificateVO>) bundle.get("CertificateListShopingCart");
            key = (String) bundle.get("com.melralor.key");
        }
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        extra = CertificateModel.getInstance().getExtra(key);

        TextView certificateName = (TextView) view.findViewById(R.id.certificate_name_text);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        TextView typeAmount = (TextView) view.findViewById(R.id.amount_type);
        LinearLayout english = (LinearLayout) view.findViewById(R.id.language_english);
        LinearLayout legalizedData = (LinearLayout) view.findViewById(R.id.legalized_data);
        copyLegalized = (EditText) view.findViewById(R.id.copy_legalized_edit_text);
        legalized = (CheckBox) view.findViewById(R.id.legalized_check);
        languageEnglish = (CheckBox) view.findViewById(R.id.language_english_check);
        languageSpanish = (CheckBox) view.findViewById(R.id.language_spanish_check);
        languageSpanish.setChecked(certificateVO.isCheckSpanish());
        languageSpanishFlag = certificateVO.isCheckSpanish();

        languageSpanish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                languageSpanishFlag = b;
            }
        });

        editCertificate = (Button) view.findViewById(R.id.edit_certificate);

        editCertificate.setOnClickListener(loadEditCertificate);

        amount.setText(certificateVO.getAmount());
        if (MelralorApplication.SETTINGS_LANG.equalsIgnoreCase("en")) {
            certificateName.setText(certificateVO.getNameEnglish());
        } else {
            certificateName.setText(certificateVO.getName());
        }

        if (extra != null) {
            typeAmount.setText(extra.get("currency").toString());
            // parseInt throws NumberFormatException if programsNumber is not an integer string.
            programumber = Integer.parseInt(extra.get("programsNumber").toString());
        }

        // The English option and its listener are set up only when the certificate offers English
        // ("1"); otherwise the English row keeps its layout visibility and the flag remains false.
        if (certificateVO.getEnglish().equalsIgnoreCase("1")) {
            english.setVisibility(View.VISIBLE);
            languageEnglish.setChecked(certificateVO.isCheckEnglish());
            languageEnglishFlag = certificateVO.isCheckEnglish();
            languageEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    languageEnglishFlag = b;
                }
            });
        }

        // Same pattern for legalization: the copies field, checkbox and listener apply only when
        // getLegal is "1".
        if (certificateVO.getLegal().equalsIgnoreCase("1")) {
            legalizedData.setVisibility(View.VISIBLE);
            copyLegalized.setText(Integer.toString(certificateVO.getCopyLegalized()));
            legalized.setChecked(certificateVO.isCheckLegalized());
            legalizedFlag = certificateVO.isCheckLegalized();

            legalized.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    legalizedFlag = b;
                    // Checking legalization starts the copy count at 1 and enables the field;
                    // unchecking forces 0 and disables it, so a cleared choice adds no copies.
                    if(b){
                        copyLegalized.setText("1");
                        copyLegalized.setEnabled(true);
                    }else{
                        copyLegalized.setText("0");
                        copyLegalized.setEnabled(false);
                    }
                }
            });
        }

        // Needed so that onPrepareOptionsMenu is called and can remove the new-message item.
        setHasOptionsMenu(true);
        return view;
    }


    private View.OnClickListener loadEditCertificate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When a check fails, the checks are run again and each failing rule shows its own
            // alert, so both alerts can appear together.
            if (alloAddCertificateLegalized() && allowAddCertificateLanguage()) {
                addCertificateToCart();
            } else {
                if (!alloAddCertificateLegalized()) {
                    showRequiredLegalizedAlert();
                }

                if (!allowAddCertificateLanguage()) {
                    showRequiredLanguageAlert();
                }
            }
        }
    };

    /**
     * Fails only when legalization is offered and checked but the trimmed copies field is empty or
     * "0"; when legalization is not offered or not checked, the check always passes.
     */
    private boolean alloAddCertificateLegalized() {
        boolean flag = true;
        String field;
        if (certificateVO.getLegal().equalsIgnoreCase("1") && legalizedFlag) {
            field = copyLegalized.getText().toString().trim();
            if (field.length() == 0 || field.equalsIgnoreCase("") || field.equalsIgnoreCase("0")) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * lang counts the chosen languages (0 to 2), and copies count only while legalizedFlag is set.
     * For example, amount 20, tax 5, both languages, 2 copies and programumber 1 give 20*2 +
     * 5*2*1*2 = 60. Tax and amount must be integer strings.
     */
    private void addCertificateToCart() {
        int tax = Integer.parseInt(certificateVO.getTax());
        int amount = Integer.parseInt(certificateVO.getAmount());
        int lang = 0;
        int copyL = 0;
        int total = 0;

        if (languageSpanishFlag) {
            lang = 1;
        }
        if (languageEnglishFlag) {
            lang++;
        }
        if (legalizedFlag) {
            copyL = Integer.parseInt(copyLegalized.getText().toString().trim());
        }
        total = (amount * lang) + (tax * copyL * programumber * lang);
        editCertificateList(total, copyL);
    }


    /**
     * Matches entries by id, ignoring case, and updates every matching entry. It then stores the
     * list under key and persists it before leaving the screen.
     */
    private void editCertificateList(int total, int copyL) {
        for (int i = 0; i < mItems.size(); i++) {
            if (certificateVO.getId().equalsIgnoreCase(mItems.get(i).getId())) {
                mItems.get(i).setCheckSpanish(languageSpanishFlag);
                mItems.get(i).setCheckLegalized(legalizedFlag);
                mItems.get(i).setCheckEnglish(languageEnglishFlag);
                mItems.get(i).setTotal(total);
                mItems.get(i).setCopyLegalized(copyL);
            }
        }

        CertificateShoppingCartModel.getInstance().setCertificateList(key, mItems);
        CertificateShoppingCartModel.getInstance().persistData();
        // Pops synchronously, returning to the screen that added this fragment to the back stack.
        getFragmentManager().popBackStackImmediate();
    }

    private void showRequiredLanguageAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the only way out is the OK button, which just dismisses the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.certificate_alert_required_language_field);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void showRequiredLegalizedAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.certificate_alert_required_copy_legalized_field);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * At least one language must be chosen.
     */
    private boolean allowAddCertificateLanguage() {
        return languageEnglishFlag || languageSpanishFlag;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference only if it still points at this fragment's host, so a host
        // set by another instance is kept.
        if (activity == getActivity()) {
            activity = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.removeItem(R.id.menu_messages_new);
        super.onPrepareOptionsMenu(menu);
    }
}
