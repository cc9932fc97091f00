/*
 * Hosts the certificate screens: two tabs switch one container between a list of requested
 * certificates and a list of certificates that can be requested, and a cart icon opens a
 * shopping-cart fragment over them. onCreate turns the launching intent's content map into one
 * argument bundle that every fragment receives, keyed by the module key plus "-CERTIFICATES". The
 * title, subtitle, badge, cart layout and toolbar views are held in static fields so that
 * fragments and the static updateLastUpdate can reach them, and onDestroy releases them. The cart
 * badge count is read from CertificateShoppingCartModel under the same derived key.
 */
package com.melralor.es.ue.certificate;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CertificateModel;
import com.melralor.es.ue.certificate.model.CertificateShoppingCartModel;
import com.melralor.es.ue.certificate.model.CertificateVO;
import com.melralor.es.ue.certificate.model.RequestModel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CertificateActivity extends ActivityMelralor implements TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, SettingsHelp {

    /**
     * Static, so it outlives this instance; it is set from the intent and used to build the
     * "-CERTIFICATES" key for both the bundle and the cart badge lookup.
     */
    public static String key;
    /**
     * These views are held statically so that fragments and updateLastUpdate can reach the current
     * screen's views; onDestroy sets them back to null.
     */
    private static TextView titleCertificate;
    private static TextView subtitleCertificate;
    private static TextView badgeShoppingCartCertificate;
    private static RelativeLayout shoppingCartLayout;
    private static LinearLayout toolbar;
    private Bundle bundleCertificate;
    /**
     * Shown by the second tab ("CERTIFICATESREQUEST"), while the next field's fragment is shown by
     * the first tab ("CERTIFICATESREQUESTED").
     */
    private CertificateListFragment certificateRequestListFragment;
    private CertificateRequestListFragment certificateRequestedListFragment;
    private TabLayout tabLayout;
    private Bundle extras;
    private TabLayout.Tab tabSelected, tab1, tab2;
    private View view1, view2;
    /**
     * Filled by setupTabs: indexes 0 and 2 are the background and text colors of the selected tab,
     * and 1 and 3 are those of the other tab.
     */
    private int[] colors = null;
    private String programId, titlePlan, titleCode, program;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificate_activity);

        //Hide ActionBar
        this.getSupportActionBar().hide();

        //Obtaining resources
        titleCertificate = (TextView) findViewById(R.id.certificate_title);
        subtitleCertificate = (TextView) findViewById(R.id.certificate_sub_title);
        badgeShoppingCartCertificate = (TextView) findViewById(R.id.dash_badge_shopping_cart);
        shoppingCartLayout = (RelativeLayout) findViewById(R.id.shopping_cart_layout);
        shoppingCartLayout.setOnClickListener(loadShoppingCart);
        toolbar = (LinearLayout) findViewById(R.id.ll_toolbar);

        // Obtaining Bundle Info: program, title, titlePlan
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The intent must carry a String map holding programId, titlePlan, titleCode, program
            // and com.melralor.key; a missing entry throws when toString is called on it.
            HashMap<String, String> data = (HashMap<String, String>) extras.get("com.melralor.content");
            programId = data.get("programId").toString();
            titlePlan = data.get("titlePlan").toString();
            titleCode = data.get("titleCode").toString();
            program = data.get("program").toString();
            key = data.get("com.melralor.key").toString();
        }
        // Every fragment shares this bundle, so the key passed on is the module key with
        // "-CERTIFICATES" appended, e.g. "abc" becomes "abc-CERTIFICATES", which is the same key
        // the cart model is read with.
        bundleCertificate = new Bundle();
        bundleCertificate.putSerializable("com.melralor.key", key + "-CERTIFICATES");
        bundleCertificate.putSerializable("programId", programId);
        bundleCertificate.putSerializable("titlePlan", titlePlan);
        bundleCertificate.putSerializable("titleCode", titleCode);
        bundleCertificate.putSerializable("program", program);

        // Elements for Tabs
        setupTabs();

        /* Highlighting Cart Shopping Icons */
        highlightingIconCertificates();

        // setupTabs runs before the fragments exist, so the onTabSelected call fired when the
        // first tab is added finds a null fragment and does nothing; the first fragment is added
        // here instead.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        certificateRequestedListFragment = new CertificateRequestListFragment();
        certificateRequestedListFragment.setArguments(bundleCertificate);

        certificateRequestListFragment = new CertificateListFragment();
        certificateRequestListFragment.setArguments(bundleCertificate);

        // On recreation the fragment manager restores the earlier fragment itself, so it is not
        // added again and the transaction is committed with nothing in it.
        if (savedInstanceState == null) {
            transaction.add(R.id.main_container, certificateRequestedListFragment);
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static views are cleared only while they still belong to this activity, so
        // destroying an old instance after a new one has started leaves the new instance's views
        // in place.
        if (subtitleCertificate != null && subtitleCertificate == findViewById(R.id.certificate_sub_title)) {
            titleCertificate = null;
            subtitleCertificate = null;
            badgeShoppingCartCertificate = null;
            shoppingCartLayout = null;
            toolbar = null;
        }
    }

    private void setupTabs() {
        //Colors
        colors = StyleMelralor.getColors(null, new String[]{
                "background_color1", "background_color2", "text_color1_over_bg2", "text_color2_over_bg2"
        }, colorsMap);

        // The listener is attached before the tabs are added, so it also receives the automatic
        // selection of the first tab.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(this);

        tab1 = tabLayout.newTab();
        tab2 = tabLayout.newTab();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view1 = inflater.inflate(R.layout.event_tab, null);
        view2 = inflater.inflate(R.layout.event_tab, null);

        // tab1 starts in the selected colors (0 and 2) and tab2 in the unselected ones (1 and 3),
        // the same state onTabSelected sets for tab1.
        view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
        view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);
        ((TextView) view1.findViewById(R.id.text1)).setText(R.string.certificate_tab_requested_certificates);
        ((TextView) view2.findViewById(R.id.text1)).setText(R.string.certificate_tab_request_certificates);
        ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
        ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);

        tab1.setCustomView(view1);
        tab2.setCustomView(view2);

        tab1.setTag("CERTIFICATESREQUESTED");
        tab2.setTag("CERTIFICATESREQUEST");

        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);

        setTabSelected(tab1);
    }

    /**
     * Clears the certificate, request and shopping-cart models, each through its own singleton.
     */
    @Override
    public void removeModel() {
        CertificateModel.getInstance().removeModel();
        // Restart the Model
        RequestModel.getInstance().removeModel();
        CertificateShoppingCartModel.getInstance().removeModel();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // This is null while setupTabs is still adding tabs, and the initial fragment is then left
        // to onCreate's own transaction.
        if(certificateRequestedListFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            setTabSelected(tab);
            // Swaps the color pair between the two custom views and replaces the container with
            // that tab's fragment; a tag other than the two set in setupTabs only records the
            // selection and commits an empty transaction.
            switch (tab.getTag().toString()) {
                case "CERTIFICATESREQUESTED":
                    view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                    view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
                    ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);
                    transaction.replace(R.id.main_container, certificateRequestedListFragment);
                    break;
                case "CERTIFICATESREQUEST":
                    view1.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    view2.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                    ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[3]);
                    ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[2]);
                    transaction.replace(R.id.main_container, certificateRequestListFragment);
                    break;
            }
            transaction.commit();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public TextView getTitleCertificate() {
        return titleCertificate;
    }

    public TextView getSubtitleCertificate() {
        return subtitleCertificate;
    }

    public TextView getBadgeShoppingCartCertificate() {
        return badgeShoppingCartCertificate;
    }

    public static RelativeLayout getShoppingCartLayout() {
        return shoppingCartLayout;
    }

    public LinearLayout getToolbar() {
        return toolbar;
    }

    @Override
    public void setKeyModule() {

    }

    /**
     * Reads the cart list for key + "-CERTIFICATES" and shows its size on the badge, e.g. three
     * items show "3"; an empty cart hides the badge.
     */
    public void highlightingIconCertificates() {
        List<CertificateVO> certificateListShoppingCart = CertificateShoppingCartModel.getInstance().getCertificateList(key + "-CERTIFICATES");
        if (certificateListShoppingCart.size() > 0) {
            badgeShoppingCartCertificate.setVisibility(View.VISIBLE);
            badgeShoppingCartCertificate.setText(Integer.toString(certificateListShoppingCart.size()));
        } else {
            badgeShoppingCartCertificate.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so fragments can call it with their activity; it does nothing when either argument
     * or the static subtitle is null. A date equal to new Date(0) shows the "never" string, and
     * any other date is shown as time-ago text after the "last update" label.
     */
    public static void updateLastUpdate(Date lastUpdate, ActivityMelralor activity) {
        if (lastUpdate != null && activity != null && subtitleCertificate != null) {
            String last_update_time = activity.getString(R.string.never);
            if (!lastUpdate.equals(new Date(0))) {
                last_update_time = MelralorDate.getTimeAgo(activity, lastUpdate.getTime());
            }
            subtitleCertificate.setText(activity.getText(R.string.last_update) + " " + last_update_time);
        }
    }

    /**
     * Puts the cart fragment over the current list using the shared bundle. Adding it to the back
     * stack lets Back return to the list, and executePendingTransactions runs the commit at once
     * rather than later.
     */
    private View.OnClickListener loadShoppingCart = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            CertificateShoppingCartSwipeFragment fragment = new CertificateShoppingCartSwipeFragment();
            fragment.setArguments(bundleCertificate);
            ft.replace(R.id.main_container, fragment);
            ft.addToBackStack("CERTIFICATES");
            ft.commit();
            fm.executePendingTransactions();
        }
    };

    @Override
    public HashMap<String, String> getHelp(String role) {
        // Students and alumni get the same title and detail and differ only in icon name; any
        // other role, null included, returns null.
        HashMap<String, String> hashMap = null;
        if (Role.PROFILE_STUDENT.getRole().equals(role)) {
            hashMap = new HashMap<>();
            hashMap.put("title", Constants.CONTEXT.getString(R.string.certificate_help_student_title));
            hashMap.put("detail", Constants.CONTEXT.getString(R.string.certificate_help_student_detail));
            hashMap.put("icon", "notif_certificate_icon");
        } else if (Role.PROFILE_ALUMNI.getRole().equals(role)) {
            hashMap = new HashMap<>();
            hashMap.put("title", Constants.CONTEXT.getString(R.string.certificate_help_student_title));
            hashMap.put("detail", Constants.CONTEXT.getString(R.string.certificate_help_student_detail));
            hashMap.put("icon", "notif_certificate_icon_2");
        }
        return hashMap;
    }

    public TabLayout.Tab getTabSelected() {
        return tabSelected;
    }

    public void setTabSelected(TabLayout.Tab tabSelected) {
        this.tabSelected = tabSelected;
    }

    public TabLayout.Tab getTab1() {
        return tab1;
    }

}
