/*
 * Lets the user narrow a directory search by free text, course and graduation year, then starts
 * that search. Course choices come from the model's cached list for the key in the arguments, and
 * the years are built from the cached graduation range. Both open in a single-choice popup: the
 * pick fills the field's text and stores its id in a selected* field. The search button checks
 * those three values and sends them through DirectoryTask. The static isVisible flag, kept by the
 * view and pause/resume callbacks, tells that task whether it may push the result screen.
 */
package com.melralor.es.ue.directory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.model.DirectoryModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DirectoryFiltersFragment extends FragmentMelralor {

    private View view;
    /**
     * Stays empty when the arguments carry no content map, and is then used as-is for the model
     * lookups and the search task.
     */
    private String key = "";
    private EditText filterSearchEditText;
    private EditText filterCareerEditText;
    private EditText filterGenerationEditText;
    /**
     * These hold the values actually sent: the trimmed search text and the ids picked in the
     * popups, not the field labels. An empty string means no filter on that field.
     */
    private String selectedSearch = "";
    private String selectedCareer = "";
    private String selectedGeneration = "";
    private ArrayList<HashMap<String, String>> mCareerItems;
    private ArrayList<HashMap<String, String>> mGenerationItems;

    /**
     * Static so DirectoryTask can read it. It is true from view creation or resume until pause,
     * and the task opens the result list only while it is true.
     */
    public static boolean isVisible = false;
    private final static String SCREEN_NAME = "DIRECTORY FILTER";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.directory_filters_list_view_normal_p_style2, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        this.screenName = SCREEN_NAME;
        // Arguments are required here. When the content map is present it must hold
        // "com.melralor.key", which selects the cached course list and graduation range loaded
        // below.
        if(getArguments().containsKey("com.melralor.content")) {
            HashMap<String, Object> content= (HashMap<String, Object>)getArguments().get("com.melralor.content");
            if (content  != null) {
                key = content.get("com.melralor.key").toString();

            }
        }

        ActivityMelralor mainActivity = (ActivityMelralor)getActivity();
        mainActivity.setTitle(getString(R.string.directory_filter_title));
        mainActivity.setSubtitle(null);

        filterSearchEditText = (EditText) view.findViewById(R.id.directory_filter_search_text);
        filterCareerEditText = (EditText) view.findViewById(R.id.directory_filter_career);
        filterCareerEditText.setOnFocusChangeListener(onFocusSearchCareer);
        filterCareerEditText.setOnClickListener(onClickSearchCareer);
        filterGenerationEditText = (EditText) view.findViewById(R.id.directory_filter_generation);
        filterGenerationEditText.setOnFocusChangeListener(onFocusSearchGeneration);
        filterGenerationEditText.setOnClickListener(onClickSearchGeneration);
        Button filterButton = (Button) view.findViewById(R.id.directory_search_btn);
        filterButton.setOnClickListener(onClickSearchDirectorys);

        // Loaded once here, after key is set above; the popups reuse these lists until the view is
        // rebuilt.
        mCareerItems = getCareerList();
        mGenerationItems = getGenerationList();

        isVisible = true;
        // Tell the system this fragment wants to contribute items to the action bar
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_directory, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_directory_clear) {
            clearFilters();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the fields to the "any" label and empties all three selections, so the next search
     * shows the selection alert unless at least two filters are set again.
     */
    private void clearFilters() {
        this.filterSearchEditText.setText(null);
        this.filterCareerEditText.setText(getString(R.string.directory_filter_any));
        this.filterGenerationEditText.setText(getString(R.string.directory_filter_any));

        this.selectedSearch = "";
        this.selectedCareer = "";
        this.selectedGeneration = "";
    }

    private View.OnClickListener onClickSearchDirectorys = new View.OnClickListener(){
        public void onClick(View v){
            searchDirectory();
        }
    };

    private void searchDirectory() {
        this.selectedSearch = this.filterSearchEditText.getText().toString().trim();

        // The accepted cases are exactly those with at least two of the three values filled; with
        // one or none, the selection alert is shown.
        if ( (!this.selectedCareer.isEmpty() && !this.selectedGeneration.isEmpty() && this.selectedSearch.isEmpty())
            || (this.selectedCareer.isEmpty() && !this.selectedGeneration.isEmpty() && !this.selectedSearch.isEmpty())
            || (!this.selectedCareer.isEmpty() && this.selectedGeneration.isEmpty() && !this.selectedSearch.isEmpty())
            || (!this.selectedCareer.isEmpty() && !this.selectedGeneration.isEmpty() && !this.selectedSearch.isEmpty())
            ){

            // A search text under 3 chars is rejected unless course and year are both chosen.
            // Example: year 2001 with text "Al" gives the length alert, while course, year and
            // "Al" pass, as does course plus year with no text.
            if (this.selectedSearch.length() < 3 && ( this.selectedCareer.isEmpty() || this.selectedGeneration.isEmpty() )) {
                showAlert(getString(R.string.directory_alert_length));
                return;
            }

        } else {
            showAlert(getString(R.string.directory_alert_selection));
            return;
        }

        // Empty strings are sent for unused filters, e.g. name "" when only course and year are
        // chosen.
        HashMap<String, Object> param = new HashMap<>();
        param.put("name", this.selectedSearch);
        param.put("courseID", this.selectedCareer);
        param.put("graduationID", this.selectedGeneration);

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.directory_search));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // The non-cancelable progress dialog goes to the task. On an OK reply the task replaces
        // this screen with DirectoryResultListFragment while isVisible is true.
        DirectoryTask mTask = new DirectoryTask(getActivity(), dialog);
        mTask.setKey(this.key);
        mTask.executeTask("SEARCH_DIRECTORY_BY_FILTER", "directorySearchFilterClient", param);
        // The keyboard is hidden after the request starts, using this fragment's root view for the
        // window token.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private ArrayList<HashMap<String, String>> getCareerList() {
        return DirectoryModel.getInstance().getCourseList(this.key);
    }

    /**
     * Builds one entry per year from "first" to "last" inclusive, using 1995 and 2020 when a key
     * is missing. Example: first 2018 and last 2020 give three entries whose id and name are both
     * "2018", "2019" and "2020". First greater than last gives an empty list, and then buildPopup
     * shows nothing.
     */
    private ArrayList<HashMap<String, String>> getGenerationList() {
        JSONObject jsonGraduationRange = DirectoryModel.getInstance().getGraduationRange(this.key);
        String range1 = JsonParser.getString(jsonGraduationRange, "first", "1995");
        String range2 = JsonParser.getString(jsonGraduationRange, "last", "2020");
        int first = Integer.parseInt(range1);
        int last = Integer.parseInt(range2);
        HashMap<String, String> item;
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            item = new HashMap<>();
            item.put("name", String.valueOf(i));
            item.put("id", String.valueOf(i));
            item.put("selected", "false");
            list.add(item);
        }
        return list;
    }
    /**
     * Each field opens the same popup both on tap and when it gains focus; type 0 marks course and
     * 1 marks graduation year.
     */
    private View.OnClickListener onClickSearchCareer = new View.OnClickListener(){
        public void onClick(View v){
            buildPopup(mCareerItems, 0 );
        }
    };
    private View.OnFocusChangeListener onFocusSearchCareer = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                buildPopup(mCareerItems, 0 );
            }
        }
    };
    private View.OnClickListener onClickSearchGeneration = new View.OnClickListener(){
        public void onClick(View v){
            buildPopup(mGenerationItems, 1 );
        }
    };
    private View.OnFocusChangeListener onFocusSearchGeneration = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                buildPopup(mGenerationItems, 1 );
            }
        }
    };

    /**
     * Row 0 of the popup is always the "any" label, and row n maps to list entry n - 1. An empty
     * list returns before any dialog is built.
     */
    private void buildPopup(final ArrayList<HashMap<String, String>> list, final int type) {
        if (list.size() <= 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Not cancelable, so the dialog closes only through Cancel or a pick.
        builder.setCancelable(false);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.directory_filter_any));
        for(int i = 0; i < list.size(); i++) {
            arrayAdapter.add(list.get(i).get("name"));
        }

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing "any" clears the stored id, so that filter is sent empty.
                if (which == 0) {
                    if (type == 0) {
                        filterCareerEditText.setText(getString(R.string.directory_filter_any));
                        selectedCareer = "";
                    } else {
                        filterGenerationEditText.setText(getString(R.string.directory_filter_any));
                        selectedGeneration = "";
                    }
                }
                else {
                    // Example: with courses [A, B, C], tapping the fourth row (which = 3) selects
                    // list index 2, C. The field shows its name and the id is kept for the search.
                    int position = which - 1;
                    String id = list.get(position).get("id");
                    String name = list.get(position).get("name");
                    if (type == 0) {
                        filterCareerEditText.setText(name);
                        selectedCareer = id;
                    } else {
                        filterGenerationEditText.setText(name);
                        selectedGeneration = id;
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * A plain alert with an OK button for validation messages; it can only be closed with that
     * button.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so a search reply that arrives while another screen is in front does
        // not push the result list.
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }
}
