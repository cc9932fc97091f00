/*
 * Shows the stored certificate cart for a key, with a running total and a button that moves on to
 * the observations step. onCreateView reads program details and the key from its arguments, loads
 * the cart list from CertificateShoppingCartModel and the extra map from CertificateModel, and
 * binds both to a CertificateShoppingCartAdapter. A long press opens a context menu. A confirmed
 * edit opens CertificateShoppingCartEditFragment with the item and the list. A confirmed delete
 * removes the item, persists the list and refreshes the total, the button and the empty label. The
 * request button bundles the cart with the model's country, delivery, campus, vial and province
 * lists for the next fragment.
 */
package com.melralor.es.ue.certificate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CampusVO;
import com.melralor.es.ue.certificate.model.CertificateModel;
import com.melralor.es.ue.certificate.model.CertificateShoppingCartModel;
import com.melralor.es.ue.certificate.model.CertificateVO;
import com.melralor.es.ue.certificate.model.CountryVO;
import com.melralor.es.ue.certificate.model.DeliveryVO;
import com.melralor.es.ue.certificate.model.ProvinceVO;
import com.melralor.es.ue.certificate.model.VialVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class CertificateShoppingCartFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "CERTIFICATE CART";
    public static CertificateActivity activity;
    public static TextView mEmptyList;
    public static CertificateShoppingCartAdapter mAdapter;
    public static boolean isVisible;
    /**
     * Used for every lookup in both models; being public static, it holds the value from the most
     * recently created instance.
     */
    public static String key;
    /**
     * One builder serves both the edit and the delete prompts, and each use resets its title and
     * buttons before showing.
     */
    private AlertDialog.Builder alertEditDelete;
    private List<CertificateVO> mItems;
    private HashMap<String, String> extra;
    private TextView totalCertificate;
    private TextView typetotalCertificate;
    private Button requestCertificates;
    private String programId;
    private String titlePlan;
    private String titleCode;
    private String program;
    /**
     * Sum of the item totals; setTotalText recomputes it, and it is passed on to the observations
     * step.
     */
    private int totalPayment;
    /**
     * Stays empty unless setCurrency finds a non-empty extra map.
     */
    private String currency = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_shopping_cart_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        activity = (CertificateActivity) getActivity();

        // Hides the activity's cart shortcut and subtitle while the cart itself is shown.
        CertificateActivity.getShoppingCartLayout().setVisibility(View.GONE);
        activity.getSubtitleCertificate().setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            programId = (String) bundle.get("programId");
            titlePlan = (String) bundle.get("titlePlan");
            titleCode = (String) bundle.get("titleCode");
            program = (String) bundle.get("program");
            key = (String) bundle.get("com.melralor.key");
        }

        // setCurrency reads this map immediately, so getExtra must return a map for this key.
        extra = CertificateModel.getInstance().getExtra(key);
        setCurrency();

        totalCertificate = (TextView) view.findViewById(R.id.shopping_cart_total_text);
        typetotalCertificate = (TextView) view.findViewById(R.id.total_type);
        requestCertificates = (Button) view.findViewById(R.id.request_certificate);

        requestCertificates.setOnClickListener(loadRequestCertificates);

        activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        activity.setSubtitle(null);

        activity.setTitle(getString(R.string.certificate_list_title));

        mEmptyList = (TextView) view.findViewById(R.id.certificates_shopping_cart_list_empty);
        mItems = CertificateShoppingCartModel.getInstance().getCertificateList(key);
        // The adapter receives this same list object, so removals from mItems show up after
        // notifyDataSetChanged.
        mAdapter = new CertificateShoppingCartAdapter(getActivity(), mItems);
        mAdapter.setExtra(extra);
        setVisibilityEmptyList(mEmptyList, mItems.size());
        ListView mList = (android.widget.ListView) view.findViewById(R.id.certificates_shopping_cart_list);
        mList.setAdapter(mAdapter);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(mList);
        setTotalText();
        setVisibleButtontRequest();
        typetotalCertificate.setText(currency);
        isVisible = true;

        return view;
    }

    private void setCurrency() {
        if (extra.size() > 0) {
            currency = extra.get("currency").toString();
        }
    }

    /**
     * Adds getTotal over all items; for example, totals of 60 and 25 give 85, and an empty cart
     * shows 0.
     */
    private void setTotalText() {
        totalPayment = 0;
        if (mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                CertificateVO certificateVO = mItems.get(i);
                totalPayment = totalPayment + certificateVO.getTotal();
            }
        }
        totalCertificate.setText(Integer.toString(totalPayment));
    }

    /**
     * The request button is visible only while the cart holds at least one item.
     */
    private void setVisibleButtontRequest() {
        if (mItems.size() > 0) {
            requestCertificates.setVisibility(View.VISIBLE);
        } else if (mItems.size() == 0) {
            requestCertificates.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener loadRequestCertificates = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeats the visibility rule, so an empty cart never navigates.
            if (mItems.size() > 0) {
                final FragmentManager fm = getActivity().getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                Bundle bundle = new Bundle();
                List<CountryVO> countryVOs = CertificateModel.getInstance().getCountryList(key);
                List<DeliveryVO> deliveryVOs = CertificateModel.getInstance().getDeliveryList(key);
                List<CampusVO> campusVOs = CertificateModel.getInstance().getCampusList(key);
                List<VialVO> vialVOs = CertificateModel.getInstance().getVialList(key);
                List<ProvinceVO> provinceVOs = CertificateModel.getInstance().getProvinceList(key);


                // The receiving fragment reads these entries by key. The casts throw
                // ClassCastException unless the lists and the map are Serializable.
                bundle.putSerializable("CertificateListCertificate", (Serializable) mItems);
                bundle.putSerializable("CertificateListCountry", (Serializable) countryVOs);
                bundle.putSerializable("CertificateListDelivery", (Serializable) deliveryVOs);
                bundle.putSerializable("CertificateListCampus", (Serializable) campusVOs);
                bundle.putSerializable("CertificateListViales", (Serializable) vialVOs);
                bundle.putSerializable("CertificateListProvinces", (Serializable) provinceVOs);
                bundle.putSerializable("CertificateListExtra", (Serializable) extra);
                bundle.putSerializable("programId", programId);
                bundle.putSerializable("titlePlan", titlePlan);
                bundle.putSerializable("titleCode", titleCode);
                bundle.putSerializable("program", program);
                bundle.putSerializable("totalPayment", totalPayment);
                bundle.putSerializable("com.melralor.key", key);
                CertificateShoppingCartObservationsFragment fragment = new CertificateShoppingCartObservationsFragment();
                fragment.setArguments(bundle);
                ft.replace(R.id.main_container, fragment);
                ft.addToBackStack(SCREEN_NAME);
                ft.commit();
                // Applies the replacement right away instead of on a later pass of the main loop.
                fm.executePendingTransactions();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_shopping_cart_options, menu);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the long-pressed row position, captured as final so the dialog
        // callbacks can use it later.
        final AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.menu_shopping_cart_edit:
                // The builder is created on first use.
                if (alertEditDelete == null) {
                    alertEditDelete = new android.support.v7.app.AlertDialog.Builder(getActivity());
                }
                alertEditDelete.setTitle(R.string.certificate_edit_popup);
                alertEditDelete.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editItemShoppingCart(info.position);
                            }
                        });
                alertEditDelete.setNegativeButton(R.string.cancel, null);
                alertEditDelete.setCancelable(false);
                alertEditDelete.show();
                return true;

            case R.id.menu_shopping_cart_delete:
                if (alertEditDelete == null) {
                    alertEditDelete = new android.support.v7.app.AlertDialog.Builder(getActivity());
                }
                alertEditDelete.setTitle(R.string.certificate_delete_popup);
                alertEditDelete.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteItemShoppingCart(info.position);
                            }
                        });
                alertEditDelete.setNegativeButton(R.string.cancel, null);
                alertEditDelete.setCancelable(false);
                alertEditDelete.show();
                return true;

            default:
                return super.onContextItemSelected(item);

        }
    }

    /**
     * Passes the item and the whole list under the keys the edit fragment reads; that fragment
     * writes the updated list back to the model and pops back to this screen.
     */
    private void editItemShoppingCart(int positon) {
        CertificateVO certificateVO = mItems.get(positon);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CertificateShopingCart", certificateVO);
        bundle.putSerializable("CertificateListShopingCart", (Serializable) mItems);
        bundle.putSerializable("com.melralor.key", key);
        CertificateShoppingCartEditFragment fragment = new CertificateShoppingCartEditFragment();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment);
        ft.addToBackStack(SCREEN_NAME);
        ft.commit();
        fm.executePendingTransactions();
    }


    /**
     * Removes the item by position, refreshes the list and saves the shortened cart under key. It
     * then updates the total, the request button and the empty-list label to match the new size.
     */
    private void deleteItemShoppingCart(int positon) {
        mItems.remove(positon);
        mAdapter.notifyDataSetChanged();
        CertificateShoppingCartModel.getInstance().setCertificateList(key, mItems);
        CertificateShoppingCartModel.getInstance().persistData();
        setTotalText();
        setVisibleButtontRequest();
        setVisibilityEmptyList(mEmptyList, mItems.size());
    }
}
