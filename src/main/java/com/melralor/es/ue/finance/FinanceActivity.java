/*
 * Runs a finance screen made of one fragment container, which first shows a selection menu, and
 * two tab strips: two payment tabs and three economic tabs. startTabPayment or startTabEconomic
 * shows one strip, hides the other and pushes the fragment of that strip's selected tab onto the
 * back stack. Later tab taps swap fragments without adding back-stack entries, and the back-stack
 * listener removes them once the stack is empty. The five list fragments are built once during
 * setup, get the intent extras as arguments and are reused on every switch. Highlighting uses
 * colors: index 0 background and 2 text mark the selected tab, 1 and 3 mark the others.
 */
package com.melralor.es.ue.finance;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.finance.model.FinanceModel;

import java.util.HashMap;
import java.util.List;

public class FinanceActivity extends ActivityMelralor implements TabLayout.BaseOnTabSelectedListener, SettingsHelp {

    private TabLayout tabLayoutPayment;
    private TabLayout tabLayoutEconomic;

    /**
     * Kept so a reopened strip can read which of its tabs is selected; tab1 and tab2 form the
     * payment strip, tab3 to tab5 the economic strip.
     */
    TabLayout.Tab tab1;
    TabLayout.Tab tab2;
    TabLayout.Tab tab3;
    TabLayout.Tab tab4;
    TabLayout.Tab tab5;

    /**
     * Custom views of tab1 to tab5 in order, recoloured directly on every selection change.
     */
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;

    /**
     * Intent extras, passed to every tab fragment as its arguments; null when the intent has none.
     */
    private Bundle extra;
    /**
     * Four colors in the order of the keys given to StyleMelralor.getColors.
     */
    private int[] colors;

    /**
     * Created once in the setup methods and reused, so each fragment keeps its instance across tab
     * switches.
     */
    private FragmentMelralor detailListFragment;
    private FragmentMelralor tuitionFragment;
    private FragmentMelralor billingFragment;
    private FragmentMelralor pendingListFragment;
    private FragmentMelralor paymentsListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: the screen starts again from the menu, and the tab fragments
        // below are built anew.
        super.onCreate(null);
        setContentView(R.layout.finance_activity);
        extra = getIntent().getExtras();
        if (extra != null) {
            // The appearance map inside the content extra supplies the tab colors.
            HashMap<String , Object> content = (HashMap<String, Object>) extra.getSerializable("com.melralor.content");
            if (content != null) {
                colorsMap = (HashMap<String, Object>) content.get("appearance");
            }
        }

        // Listeners are attached before setup adds the tabs, so the selection TabLayout makes when
        // a strip's first tab is added already reaches onTabSelected, which ignores it while only
        // the menu is shown.
        tabLayoutPayment = (TabLayout) findViewById(R.id.finance_tabs_payment);
        tabLayoutPayment.addOnTabSelectedListener(this);
        tabLayoutEconomic = (TabLayout) findViewById(R.id.finance_tabs_economic);
        tabLayoutEconomic.addOnTabSelectedListener(this);

        // Both strips must be built before either start method runs, since those read the tabs,
        // their views and colors.
        setupTabsPayment();
        setupTabsEconomic();

        final FragmentManager fm = getSupportFragmentManager();
        // When the back stack empties, every fragment except the selection menu is removed (a tab
        // switch adds its fragment outside the back stack), so only the menu stays.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                int backStackEntryCount = fm.getBackStackEntryCount();
                List<Fragment> fragments = fm.getFragments();
                int sizeFragment = fragments.size();
                if (backStackEntryCount == 0){
                    if (sizeFragment > 1){
                        for (int i = 0; i < sizeFragment; i++) {
                            Fragment fragment = fragments.get(i);
                            if (fragment != null && !(fragment instanceof FinanceSelectionMenuFragment)) {
                                fm.beginTransaction().remove(fragment).commit();
                            }
                        }
                    }
                }
            }
        });

        FragmentTransaction fmTransaction = fm.beginTransaction();
        // The menu is added outside the back stack, so it is the fragment the listener keeps.
        fmTransaction.replace(R.id.main_container, new FinanceSelectionMenuFragment());
        fmTransaction.commit();
        // Runs the commit at once, so the menu is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    private void setupTabsPayment() {
        String[] delta = {"background_color1", "background_color2", "text_color1_over_bg2", "text_color2_over_bg2"};
        // colorsMap stays null when the intent has no content, and StyleMelralor.getColors is then
        // called with null.
        colors = StyleMelralor.getColors(null, delta, colorsMap);

        tab1 = tabLayoutPayment.newTab();
        tab2 = tabLayoutPayment.newTab();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view1 = inflater.inflate(R.layout.event_tab, null);
        view2 = inflater.inflate(R.layout.event_tab, null);

        // The first tab starts with the selected look, matching the tab that TabLayout selects
        // when the first tab is added.
        view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
        view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);

        ((TextView) view1.findViewById(R.id.text1)).setText(R.string.finance_tab_pending);
        ((TextView) view2.findViewById(R.id.text1)).setText(R.string.finance_tab_issued);

        ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
        ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);

        tab1.setCustomView(view1);
        tab2.setCustomView(view2);

        // Tags are the values onTabSelected switches on; renaming one means changing its case as
        // well.
        tab1.setTag("PENDING");
        tab2.setTag("ISSUED");

        tabLayoutPayment.addTab(tab1);
        tabLayoutPayment.addTab(tab2);

        pendingListFragment = new FinancePendingListFragment();
        pendingListFragment.setArguments(extra);
        paymentsListFragment = new FinancePaymentsListFragment();
        paymentsListFragment.setArguments(extra);
    }

    private void setupTabsEconomic() {
        String[] delta = {"background_color1", "background_color2", "text_color1_over_bg2", "text_color2_over_bg2"};
        // Same keys as the payment setup, so colors keeps the same index meaning for both strips.
        colors = StyleMelralor.getColors(null, delta, colorsMap);

        tab3 = tabLayoutEconomic.newTab();
        tab4 = tabLayoutEconomic.newTab();
        tab5 = tabLayoutEconomic.newTab();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view3 = inflater.inflate(R.layout.event_tab, null);
        view4 = inflater.inflate(R.layout.event_tab, null);
        view5 = inflater.inflate(R.layout.event_tab, null);

        view3.findViewById(R.id.tab).setBackgroundColor(colors[0]);
        view4.findViewById(R.id.tab).setBackgroundColor(colors[1]);
        // Tuition and billing start with the unselected look because the economic tab is the first
        // one and starts selected.
        view5.findViewById(R.id.tab).setBackgroundColor(colors[1]);

        ((TextView) view3.findViewById(R.id.text1)).setText(R.string.finance_tab_economic);
        ((TextView) view4.findViewById(R.id.text1)).setText(R.string.finance_tab_tuition);
        ((TextView) view5.findViewById(R.id.text1)).setText(R.string.finance_tab_billing);

        ((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[2]);
        ((TextView) view4.findViewById(R.id.text1)).setTextColor(colors[3]);
        ((TextView) view5.findViewById(R.id.text1)).setTextColor(colors[3]);

        tab3.setCustomView(view3);
        tab4.setCustomView(view4);
        tab5.setCustomView(view5);

        tab3.setTag("ECONOMIC");
        tab4.setTag("TUITION");
        tab5.setTag("BILLING");

        tabLayoutEconomic.addTab(tab3);
        tabLayoutEconomic.addTab(tab4);
        tabLayoutEconomic.addTab(tab5);

        detailListFragment = new FinanceDetailListFragment();
        detailListFragment.setArguments(extra);
        tuitionFragment = new FinanceTuitionListFragment();
        tuitionFragment.setArguments(extra);
        billingFragment = new FinanceMonthListFragment();
        billingFragment.setArguments(extra);
    }

    public void startTabPayment() {
        // Only one strip shows at a time; GONE also frees the hidden strip's space.
        tabLayoutPayment.setVisibility(View.VISIBLE);
        tabLayoutEconomic.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // tab1.isSelected restores the strip's last choice; anything else means tab2, the only
        // other payment tab.
        if (tab1.isSelected()) {
            view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
            view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
            ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);
            transaction.replace(R.id.main_container, pendingListFragment);
        } else {
            view1.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            view2.findViewById(R.id.tab).setBackgroundColor(colors[0]);
            ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[3]);
            ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[2]);
            transaction.replace(R.id.main_container, paymentsListFragment);
        }
        // This single entry is what Back pops to return to the menu.
        transaction.addToBackStack(null);
        transaction.commit();
        // Runs the transaction now instead of on a later main-thread pass.
        fm.executePendingTransactions();
    }

    public void startTabEconomic() {
        tabLayoutPayment.setVisibility(View.GONE);
        tabLayoutEconomic.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Checked in tab order; when neither tab3 nor tab4 is selected, the billing tab tab5 is
        // used.
        if (tab3.isSelected()) {
            view3.findViewById(R.id.tab).setBackgroundColor(colors[0]);
            view4.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            view5.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            ((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[2]);
            ((TextView) view4.findViewById(R.id.text1)).setTextColor(colors[3]);
            ((TextView) view5.findViewById(R.id.text1)).setTextColor(colors[3]);
            transaction.replace(R.id.main_container, detailListFragment);
        } else if (tab4.isSelected()) {
            view3.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            view4.findViewById(R.id.tab).setBackgroundColor(colors[0]);
            view5.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            ((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[3]);
            ((TextView) view4.findViewById(R.id.text1)).setTextColor(colors[2]);
            ((TextView) view5.findViewById(R.id.text1)).setTextColor(colors[3]);
            transaction.replace(R.id.main_container, tuitionFragment);
        } else {
            view3.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            view4.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            view5.findViewById(R.id.tab).setBackgroundColor(colors[0]);
            ((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[3]);
            ((TextView) view4.findViewById(R.id.text1)).setTextColor(colors[3]);
            ((TextView) view5.findViewById(R.id.text1)).setTextColor(colors[2]);
            transaction.replace(R.id.main_container, billingFragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
        fm.executePendingTransactions();
    }

    /**
     * Acts only while a tab fragment is on the back stack; before that, for example during setup
     * with just the menu shown, the transaction is begun but never committed.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.getBackStackEntryCount() > 0) {
            // A tag that matches no case still commits an empty transaction.
            String tag = tab.getTag().toString();
            switch (tag) {
                case "PENDING":
                    // Each case recolours every tab of its strip, so the old highlight needs no
                    // clearing in onTabUnselected.
                    view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                    view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
                    ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);
                    // No addToBackStack: tab switches add no entries, so one Back still leaves the
                    // strip for the menu.
                    transaction.replace(R.id.main_container, pendingListFragment);
                    break;
                case "ISSUED":
                    view1.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    view2.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                    ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[3]);
                    ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[2]);
                    transaction.replace(R.id.main_container, paymentsListFragment);
                    break;
                case "ECONOMIC":
                    view3.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                    view4.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    view5.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    ((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[2]);
                    ((TextView) view4.findViewById(R.id.text1)).setTextColor(colors[3]);
                    ((TextView) view5.findViewById(R.id.text1)).setTextColor(colors[3]);
                    transaction.replace(R.id.main_container, detailListFragment);
                    break;
                case "TUITION":
                    view3.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    view4.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                    view5.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    ((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[3]);
                    ((TextView) view4.findViewById(R.id.text1)).setTextColor(colors[2]);
                    ((TextView) view5.findViewById(R.id.text1)).setTextColor(colors[3]);
                    transaction.replace(R.id.main_container, tuitionFragment);
                    break;
                case "BILLING":
                    view3.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    view4.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                    view5.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                    ((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[3]);
                    ((TextView) view4.findViewById(R.id.text1)).setTextColor(colors[3]);
                    ((TextView) view5.findViewById(R.id.text1)).setTextColor(colors[2]);
                    transaction.replace(R.id.main_container, billingFragment);
                    break;
            }
            transaction.commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        // Delegates the reset to the FinanceModel singleton.
        FinanceModel model = FinanceModel.getInstance();
        model.removeModel();
    }

    @Override
    public HashMap<String, String> getHelp(String role) {

        // Only the student profile gets help; any other role, including null, gets a null map.
        HashMap<String, String> map = null;
        if (Role.PROFILE_STUDENT.getRole().equals(role)) {
            map = new HashMap<>();
            map.put( "title", Constants.CONTEXT.getString(R.string.finance_help_student_title));
            map.put( "detail", Constants.CONTEXT.getString(R.string.finance_help_student_detail));
            map.put( "icon", "notif_economic_info_icon");

        }
        return map;
    }

    /**
     * The cast holds because setupTabsEconomic assigns a FinanceDetailListFragment; before
     * onCreate the field is null.
     */
    public FinanceDetailListFragment getDetailListFragment()
    {
        return (FinanceDetailListFragment)detailListFragment;
    }

    public FinanceTuitionListFragment getTuitionListFragment()
    {
        return (FinanceTuitionListFragment)tuitionFragment;
    }

}
