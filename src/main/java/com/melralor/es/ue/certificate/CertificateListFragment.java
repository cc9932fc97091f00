/*
 * Shows the certificates that can be requested and opens the add-to-cart screen for one of them.
 * onCreateView builds the adapter from the list cached in CertificateModel under the key from the
 * arguments, then starts CertificateTask to fetch the list; pull-to-refresh runs the same task
 * with a forced refresh. The view-related fields are static, so the current adapter, empty-list
 * view and refresh layout can be reached outside this instance, and onDestroyView clears them only
 * when they belong to this instance. Tapping a row checks the cart by id and either warns about a
 * duplicate or pushes CertificateAddShoppingCartFragment with the certificate and keys.
 */
package com.melralor.es.ue.certificate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CertificateModel;
import com.melralor.es.ue.certificate.model.CertificateShoppingCartModel;
import com.melralor.es.ue.certificate.model.CertificateVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Certificates List Fragment.
 * Displays list of Certificates.
 */
public class CertificateListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "CERTIFICATE LIST";
    public static CertificateActivity activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static CertificateAdapter mAdapter;
    public static TextView mEmptyList;
    public static boolean isRefresh;
    public static boolean isVisible;
    /**
     * Model key from the arguments; it selects the cached list, the extras and the last-update
     * time, and also serves as the shopping cart key.
     */
    public static String key;
    private String programId;
    private String titlePlan;
    private String titleCode;
    private List<CertificateVO> mItems;
    private List<CertificateVO> mItemsShoppingCart;
    private HashMap<String, String> extra;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // Gets the fragment view
        final View view = inflater.inflate(R.layout.certificate_list_view_normal_p_style1, container,
                false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        activity = (CertificateActivity) getActivity();
        // Shows the activity's toolbar in place of the support action bar; the tabs set visible
        // below are the ones the add screen hides.
        activity.getSupportActionBar().hide();
        activity.getToolbar().setVisibility(View.VISIBLE);

        // Sets screen name
        screenName = SCREEN_NAME;
        // Extract data
        final Bundle arguments = getArguments();
        if (arguments != null) {
            programId = (String) arguments.get("programId");
            titlePlan = (String) arguments.get("titlePlan");
            titleCode = (String) arguments.get("titleCode");
            key = (String) arguments.get("com.melralor.key");
        }

        // Update Title
        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        activity.setTitle(getString(R.string.certificate_list_title));

        // Create swipe refresh
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.certificate_request_container, this);

        // Initialize empty list view
        mEmptyList = (TextView) view.findViewById(R.id.certificates_request_list_empty);

        LinearLayout infoLayout =  (LinearLayout) view.findViewById(R.id.header_text_title);
        infoLayout.setOnClickListener(loadInfoCertificate);

        // Initialize data
        mItems = CertificateModel.getInstance().getCertificateList(key);
        // The extras for the same key are handed to the adapter.
        this.extra = CertificateModel.getInstance().getExtra(key);

        mAdapter = new CertificateAdapter(getActivity(), mItems);
        mAdapter.setExtra(this.extra);

        // Updates visibility of empty list view
        setVisibilityEmptyList(mEmptyList, CertificateModel.getInstance().getCertificateList(key).size());

        // Find the ListView control and set items and listener
        final ListView view1 = (ListView) view.findViewById(R.id.certificates_request_list);
        view1.setAdapter(mAdapter);
        view1.setOnItemClickListener(this);

        // Marked visible before the first load, which passes false for force refresh; the swipe
        // gesture reaches onRefresh, which passes true.
        isVisible = true;
        // Requests the certificates list
        executeTask(false);

        return view;

    }

    /**
     * Each call creates a new task bound to the current key and sends the list action with the
     * parameters from getParameters.
     */
    private void executeTask(final boolean refresh) {
        // Executes the task to retrieve the records
        final CertificateTask task = new CertificateTask(getActivity());
        task.setKey(key);
        task.setForceRefresh(refresh);
        task.executeTask(CertificateConstants.ACTION_GET_CERTIFICATE_LIST_CERFICATES,
                CertificateConstants.CERTIFICATE_GET_LIST_CERFICATES, getParameters());
    }

    /**
     * Builds the request from the user id and user data in the app's private preferences, the
     * program id from the arguments and the global language setting; with no stored userId, that
     * entry is null.
     */
    private HashMap<String, Object> getParameters() {
        final HashMap<String, Object> params = new HashMap<>();
        final SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);
        // Adds user id
        params.put("userId", user.getString("userId", null));
        // Adds user data
        params.put("userData", JsonParser.createJSONObject(
                user.getString("userData", null)));
        //Add id Program
        params.put("programId", programId);
        //Add Lang
        params.put("lang", MelralorApplication.SETTINGS_LANG);

        // Returns the parameters map
        return params;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on the static activity set in onCreateView; restores the last-update label,
        // highlights the certificates icon and shows the cart bar and subtitle that the add screen
        // hides.
        CertificateActivity.updateLastUpdate(CertificateModel.getInstance().getLastUpdate(key), CertificateListFragment.activity);
        CertificateListFragment.activity.highlightingIconCertificates();
        CertificateListFragment.activity.getShoppingCartLayout().setVisibility(View.VISIBLE);
        CertificateListFragment.activity.getSubtitleCertificate().setVisibility(View.VISIBLE);
        isVisible = true;
    }

    @Override
    public void onDestroyView() {
        // Drop the static references only while they still point to this instance's views.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.certificates_request_list_empty)) {
            isVisible = false;
            activity = null;
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }

    private View.OnClickListener loadInfoCertificate = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Fallback address kept when the stored URL map is missing or cannot be parsed.
            String defaultUrl = "https://university.example/services";

            SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
                    Context.MODE_PRIVATE);
            try {
                // With no "urls" entry, the empty string makes the JSONObject constructor throw
                // JSONException, so the fallback stays; the lookup passes the same fallback as its
                // default.
                JSONObject data = new JSONObject(sharedpreferences.getString("urls", ""));
                defaultUrl = JsonParser.getString(data, "certificateInfo", "https://university.example/services");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Opens the in-app web view with the chosen URL and the info title, with KEY_MORE set
            // to true.
            final Intent intent = new Intent(getActivity(), MelralorWebView.class);
            // Puts the URL and title data
            intent.putExtra("melralor.KEY_URL", defaultUrl);
            intent.putExtra("melralor.KEY_TITLE", getString(R.string.dash_info_certificate));
            intent.putExtra("melralor.KEY_SCREEN_NAME", getString(R.string.dash_info_certificate));
            intent.putExtra("melralor.KEY_MORE", true);
            // Invokes activity
            startActivity(intent);
        }
    };

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The clicked position indexes mItems directly, the list taken from the model when the
        // view was created.
        CertificateVO certificateVO = mItems.get(i);

        // A certificate already in the cart is not opened again; the user only gets an alert.
        if(isCertificateShoppingCart(certificateVO)){
            showExistItemShoppingCartAlert();
        } else {
            final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            // Creates the transaction
            final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Creates the bundle and sets the data
            final Bundle bundle = new Bundle();
            bundle.putSerializable(CertificateConstants.KEY_CERTIFICATE, certificateVO);
            bundle.putSerializable("com.melralor.key", key);
            // The model key doubles as the cart key, so cart contents are grouped per key.
            bundle.putSerializable(CertificateConstants.KEY_CERTIFICATE_SHOPPING_CART, key);
            bundle.putSerializable("programId", programId);
            bundle.putSerializable("titlePlan", titlePlan);
            bundle.putSerializable("titleCode", titleCode);
            // Creates the instance of fragment and sets the data
            final CertificateAddShoppingCartFragment fragment = new CertificateAddShoppingCartFragment();
            fragment.setArguments(bundle);
            // Adds fragment to the container
            transaction.replace(R.id.main_container, fragment);
            // The back stack entry lets the add screen return here with popBackStackImmediate
            // after adding the item.
            transaction.addToBackStack("CERTIFICATE LIST");
            // The commit is followed by executePendingTransactions, so the add screen is in place
            // as soon as this method returns.
            transaction.commit();
            // Executes transactions
            supportFragmentManager.executePendingTransactions();
        }
    }

    // Show Exist Item Shopping Cart Alert
    private void showExistItemShoppingCartAlert() {

        // Non-cancelable alert, closed only with OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        builder.setMessage(R.string.certificate_alert_exist_item_shopping_cart_field);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Reloads the cart for the key on each call and matches ids ignoring case, stopping at the
     * first match; an empty cart gives false.
     */
    private boolean isCertificateShoppingCart(CertificateVO certificateVO) {
        mItemsShoppingCart = CertificateShoppingCartModel.getInstance().getCertificateList(key);
        boolean isCertificate = false;
        for (int i = 0; i < mItemsShoppingCart.size(); i++) {
            CertificateVO item = mItemsShoppingCart.get(i);

            if(certificateVO.getId().equalsIgnoreCase(item.getId())){
                isCertificate = true;
                break;
            }
        }
        return isCertificate;
    }
}
