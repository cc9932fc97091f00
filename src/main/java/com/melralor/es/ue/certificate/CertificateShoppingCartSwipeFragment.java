/*
 * Shows the certificate shopping cart chosen by the key in the fragment arguments, as a swipeable
 * list with a running total in the currency from the model's extra map. The list comes from
 * CertificateShoppingCartModel and is shared with the swipe adapter. Deletions are written back to
 * that model and persisted. Edit and request actions each replace main_container with a new
 * fragment that receives a Bundle built here, and push the cart onto the back stack under
 * SCREEN_NAME. The adapter, the empty-list label, the host activity, the key and the isVisible
 * flag are static, so other classes can reach them while this fragment is alive.
 */
package com.melralor.es.ue.certificate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the adapter's swipe callback, so each row's delete and edit buttons arrive in
 * onItemClick with the row position.
 */
public class CertificateShoppingCartSwipeFragment extends FragmentMelralor implements CertificateShoppingCartSwipeAdapter.OnSwipeItemClicked
{
    private static final java.lang.String SCREEN_NAME = "CERTIFICATE CART";
    /**
     * The list object returned by the model for the current key; the adapter and the later
     * setCertificateList call get this same reference.
     */
    private List<CertificateVO> mItems;
    private ListView mList;
    /**
     * Assigned in onCreateView and set to null in onDestroy, so code outside the fragment's
     * lifetime sees null.
     */
    public static CertificateShoppingCartSwipeAdapter mAdapter;
    static public boolean isVisible = false;
    private Button requestCertificates;
    private HashMap<String, String> extra;
    /**
     * Sum of getTotal over the cart items, recomputed by setTotalText and forwarded to the
     * observations screen.
     */
    private int totalPayment;
    private TextView totalCertificate;
    private TextView typetotalCertificate;
    /**
     * Stays empty unless the extra map has entries.
     */
    private String currency = "";
    private String programId;
    private String titlePlan;
    private String titleCode;
    private String program;
    /**
     * Static key that selects which cart and which catalogue lists the models return; when no
     * arguments are passed it keeps the value an earlier instance stored.
     */
    public static String key;
    public static TextView mEmptyList;
    private AlertDialog.Builder alertEditDelete;
    /**
     * Static reference to the host, cleared in onDestroy only while it still matches this
     * fragment's activity.
     */
    public static CertificateActivity activity;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.certificate_shopping_cart_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        activity = (CertificateActivity)getActivity();
        // Hides the cart shortcut layout and the subtitle while the cart itself is on screen.
        CertificateActivity.getShoppingCartLayout().setVisibility(View.GONE);
        activity.getSubtitleCertificate().setVisibility(View.GONE);

        Bundle args = getArguments();
        if(args != null)
        {
            programId = (String)args.get("programId");
            titlePlan = (String)args.get("titlePlan");
            titleCode = (String)args.get("titleCode");
            program = (String)args.get("program");
            key = (String)args.get("com.melralor.key");
        }

        // Must run before setCurrency, which reads this map.
        extra = CertificateModel.getInstance().getExtra(key);
        setCurrency();

        totalCertificate = (TextView)v.findViewById(R.id.shopping_cart_total_text);
        typetotalCertificate = (TextView)v.findViewById(R.id.total_type);
        requestCertificates = (Button)v.findViewById(R.id.request_certificate);
        requestCertificates.setOnClickListener(loadRequestCertificates);

        // Hides the tab strip and resets the title for the cart screen.
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        activity.setSubtitle(null);
        activity.setTitle(getString(R.string.certificate_list_title));
        mEmptyList = (TextView)v.findViewById(R.id.certificates_shopping_cart_list_empty);
        mItems = CertificateShoppingCartModel.getInstance().getCertificateList(key);
        mAdapter = new CertificateShoppingCartSwipeAdapter(getActivity(), mItems);
        mAdapter.setExtra(extra);
        mAdapter.setOnClick(this);
        // Passes the item count so the empty-list label matches whether the cart has items.
        setVisibilityEmptyList(mEmptyList,mItems.size());

        mList = (ListView)v.findViewById(R.id.certificates_shopping_cart_list);
        mList.setAdapter(mAdapter);
        registerForContextMenu(mList);

        // Needs both mItems and totalCertificate already set, so it runs after the lookups above.
        setTotalText();
        setVisibleButtontRequest();
        typetotalCertificate.setText(currency);
        isVisible = true;
        return v;
    }

    /**
     * Moves to the observations screen, handing over the cart, every catalogue list for the key,
     * the extra map, the program fields and the total.
     */
    private View.OnClickListener loadRequestCertificates = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // An empty cart does nothing here, and setVisibleButtontRequest also hides the button
            // in that case.
            if(mItems.size()>0)
            {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                Bundle args = new Bundle();
                List<CountryVO> countryList = CertificateModel.getInstance().getCountryList(key);
                List<DeliveryVO> deliveryList = CertificateModel.getInstance().getDeliveryList(key);
                List<CampusVO> campusList = CertificateModel.getInstance().getCampusList(key);
                List<VialVO> vialList = CertificateModel.getInstance().getVialList(key);
                List<ProvinceVO> provinceList = CertificateModel.getInstance().getProvinceList(key);

                // Each cast needs the model's list to be a Serializable implementation, otherwise
                // it throws ClassCastException.
                args.putSerializable("CertificateListCertificate", (Serializable) mItems);
                args.putSerializable("CertificateListCountry", (Serializable) countryList);
                args.putSerializable("CertificateListDelivery",(Serializable) deliveryList);
                args.putSerializable("CertificateListCampus", (Serializable) campusList);
                args.putSerializable("CertificateListViales",(Serializable) vialList);
                args.putSerializable("CertificateListProvinces",(Serializable) provinceList);
                args.putSerializable("CertificateListExtra", extra);
                args.putSerializable("programId", programId);
                args.putSerializable("titlePlan", titlePlan);
                args.putSerializable("titleCode", titleCode);
                args.putSerializable("program", program);
                args.putSerializable("totalPayment",totalPayment);
                args.putSerializable("com.melralor.key",key);

                CertificateShoppingCartObservationsFragment certificateShoppingCartObservationsFragment = new CertificateShoppingCartObservationsFragment();
                certificateShoppingCartObservationsFragment.setArguments(args);
                fragmentTransaction.replace(R.id.main_container, certificateShoppingCartObservationsFragment);
                // Pressing back pops the transaction and returns to this cart.
                fragmentTransaction.addToBackStack(SCREEN_NAME);
                fragmentTransaction.commit();
                // Runs the replace at once instead of waiting for the main thread to process
                // pending transactions.
                fm.executePendingTransactions();
            }
        }
    };

    private void setCurrency()
    {
        // When extra has any entry, it must contain "currency", or toString on the missing value
        // throws NullPointerException.
        if(extra.size() > 0)
            currency = extra.get("currency").toString();
    }

    private void setTotalText()
    {
        // Resets before summing, so repeated calls do not accumulate. For example, totals 10, 25
        // and 5 show "40", and an empty cart shows "0".
        totalPayment = 0;
        CertificateVO certificate;
        if(mItems.size()>0)
        {
            for (int i = 0; i < mItems.size(); i++)
            {
                certificate = mItems.get(i);
                totalPayment = totalPayment + certificate.getTotal();
            }
        }

        totalCertificate.setText(Integer.toString(totalPayment));
    }

    /**
     * Shows the request button only while the cart has at least one item.
     */
    private void setVisibleButtontRequest()
    {
        if(mItems.size()>0)
        {
            requestCertificates.setVisibility(View.VISIBLE);
        }
        else
        {
            if(mItems.size() == 0)
                requestCertificates.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Compares with getActivity so that a newer instance's reference, stored in the shared
        // static, is not wiped.
        if (activity == getActivity())
            activity = null;
        // Drops the static view references so that the adapter and label of a destroyed fragment
        // are not reused.
        mAdapter = null;
        mEmptyList = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reads the preferences file named after the app package.
        final SharedPreferences sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // Defaults to false when never written, so the hint only runs after some other code stores
        // true.
        final boolean firstTime = sharedPref.getBoolean("certificateFirstTime",false);
        // On first use, briefly swipe the first cart item open and closed to hint at its actions.
        if(mAdapter.getCount()>0 && firstTime)
        {
            final SwipeLayout firstItem = (SwipeLayout) mList.getChildAt(0);
            // Runs on a background thread that waits until the list has laid out a row, then
            // clears the flag and schedules the hint.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    while (mList.getChildCount() == 0);
                    // Clearing the flag before the animation means the hint is shown once even if
                    // the fragment goes away mid-animation.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("certificateFirstTime", false);
                    editor.apply();
                    // Opens the first row after 1000 ms and closes it 1500 ms after that. For
                    // example, if scheduled at t=0, the row opens at about 1.0 s and closes at
                    // about 2.5 s.
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            final SwipeLayout newItem = (SwipeLayout) mList.getChildAt(0);
                            // The fragment may be detached by the time the timer fires; then
                            // getActivity returns null and the hint is skipped.
                            final Activity host = getActivity();
                            if (host == null)
                                return;
                            // Timer tasks run on a timer thread, so the SwipeLayout change is
                            // posted to the UI thread.
                            host.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    newItem.open(true);
                                }
                            });
                            // Uses a separate Timer for the close step, timed from the moment the
                            // open is posted.
                            new Timer().schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    final Activity closeHost = getActivity();
                                    if (closeHost == null)
                                        return;
                                    closeHost.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            newItem.close(true);
                                        }
                                    });
                                }
                            }, 1500);
                        }
                    };
                    timer.schedule(task, 1000);
                }
            }).start();
        }
    }

    private void editItemShoppingCart(int position)
    {
        // The position comes from the adapter row, which indexes the same mItems list.
        CertificateVO certificate = mItems.get(position);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Bundle args = new Bundle();
        // Passes the chosen item together with the whole list and the key, so the edit screen can
        // work on the full cart.
        args.putSerializable("CertificateShopingCart", certificate);
        args.putSerializable("CertificateListShopingCart", (Serializable) mItems);
        args.putSerializable("com.melralor.key",key);
        CertificateShoppingCartEditFragment certificateShoppingCartEditFragment = new CertificateShoppingCartEditFragment();
        certificateShoppingCartEditFragment.setArguments(args);
        fragmentTransaction.replace(R.id.main_container, certificateShoppingCartEditFragment);
        fragmentTransaction.addToBackStack(SCREEN_NAME);
        fragmentTransaction.commit();
        fm.executePendingTransactions();
    }

    private void deleteItemShoppingCart(int position)
    {
        // Removes the item from the shared list first, then refreshes the adapter, saves to the
        // model, persists, and finally updates the total, button and empty label.
        mItems.remove(position);
        mAdapter.notifyDataSetChanged();
        // Stores the list before persistData, so the saved data already lacks the removed item.
        CertificateShoppingCartModel.getInstance().setCertificateList(key, mItems);
        CertificateShoppingCartModel.getInstance().persistData();
        setTotalText();
        setVisibleButtontRequest();
        setVisibilityEmptyList(mEmptyList, mItems.size());
    }

    @Override
    public void onItemClick(String action, int position) {
        // Only "delete" and "edit" are handled; any other action string is ignored.
        switch (action) {
            case "delete":
                deleteItemShoppingCart(position);
                break;
            case "edit":
                editItemShoppingCart(position);
                break;
        }
    }
}
