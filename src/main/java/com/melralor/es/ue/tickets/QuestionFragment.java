/*
 * Walks the user through a catalog's questions one at a time. Each question's HTML statement goes
 * in a WebView, and an input layout chosen by its qtype goes in a frame. Next and Previous first
 * store the on-screen answer on the current Question through saveAnswer, refusing to move when a
 * mandatory answer is empty. Moving recomputes the visibility of dependent questions and skips
 * hidden ones. Stepping past the last question turns all stored answers into a JSON array and
 * starts TicketActivity with the content map; stepping before the first finishes the host
 * activity. currentQuestion, indexQuestion and inflatedView are shared state that loadQuestionView
 * keeps in step.
 */
package com.melralor.es.ue.tickets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.tickets.model.Catalog;
import com.melralor.es.ue.tickets.model.Question;
import com.melralor.es.ue.tickets.model.QuestionCondition;
import com.melralor.es.ue.tickets.model.QuestionOption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends FragmentMelralor {

    private View                                                                    view;
    /**
     * The type-specific layout currently inside viewStub; loadOptions and saveAnswer look up their
     * inputs in it, so it must belong to currentQuestion when they run.
     */
    private View                                                                    inflatedView;
    private EditText                                                                mInputTextQuestion;
    private WebView                                                                 mQuestionStatement;
    private ListView                                                                mListOptions;
    /**
     * Assigned only when a checkbox question is laid out; saveAnswer reads these two for checkbox
     * questions.
     */
    private CheckBox                                                                mCheckTrue;
    private CheckBox                                                                mCheckFalse;
    private Button                                                                  mNextBtn;
    private Button                                                                  mPreviousBtn;
    private ImageView                                                               mMandatoryIcon;
    private ImageView                                                               mLoadMoreIcon;
    private FrameLayout                                                             viewStub;
    /**
     * Position of currentQuestion within questionList; it is changed together with currentQuestion
     * in onCreateView and loadQuestionView.
     */
    private int                                                                     indexQuestion;
    private Catalog                                                                 catalog;
    private Question                                                                currentQuestion;
    /**
     * Map received in the arguments; loadNewTicketView adds the ticket type and the answers JSON
     * to this same map and forwards it to TicketActivity.
     */
    private HashMap<String, Object>                                                 content;
    private List<Question>                                                          questionList;
    /**
     * Static reference to the host, set in onCreateView and cleared in onDestroy only when it
     * still refers to this fragment's activity.
     */
    public static  ActivityMelralor                                                   activity;

    /**
     * Is called when the fragment is being created.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return Returns the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the question layout.
        view = inflater.inflate(R.layout.ticket_question, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        // The cast requires the fragment to be hosted by QuestionActivity.
        activity = ((QuestionActivity) getActivity());
        activity.setTitle(getString(R.string.tickets_question_title));
        activity.setSubtitle(null);
        // Get content values.
        Bundle bundle = getArguments();
        // The arguments carry a HashMap under "com.melralor.content". Without a bundle, content
        // stays null. INDEX defaults to 0.
        if (bundle != null) {
            this.content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            // When a bundle is present it is expected to hold the map, since containsKey is called
            // on it directly.
            if (content.containsKey("INDEX")) {
                this.indexQuestion = (Integer) content.get("INDEX");
            } else {
                this.indexQuestion = 0;
            }
            if (content.containsKey("CATALOG")) {
                this.catalog = (Catalog) content.get("CATALOG");
            }
        }
        // questionList and currentQuestion are set only when a catalog was passed, and INDEX must
        // lie within the list's bounds.
        if (catalog != null) {
            questionList = catalog.getQuestionList();
            currentQuestion = questionList.get(indexQuestion);
        }
        mQuestionStatement = (WebView) view.findViewById(R.id.ticket_question_statement);
        viewStub = (FrameLayout) view.findViewById(R.id.ticket_question_type);
        mPreviousBtn = (Button) view.findViewById(R.id.ticket_question_previous);
        mNextBtn = (Button) view.findViewById(R.id.ticket_question_next);
        mMandatoryIcon = (ImageView) view.findViewById(R.id.ticket_question_mandatory);
        mLoadMoreIcon = (ImageView) view.findViewById(R.id.ticket_question_load_more);
        mPreviousBtn.setOnClickListener(loadPreviousQuestion);
        mNextBtn.setOnClickListener(loadNextQuestion);
        mLoadMoreIcon.setOnClickListener(showAlertQuestion);
        // The starting question is drawn before the buttons are configured;
        // checkVisibilityFirstQuestion runs last so that it can move on from a hidden starting
        // question after the views exist.
        loadQuestionStatement();
        loadQuestionLayout();
        handleButtons();
        // Needed so that onPrepareOptionsMenu is called and can empty the host's menu.
        setHasOptionsMenu(true);
        checkVisibilityFirstQuestion();
        return view;
    }

    /**
     * Clears the options menu for this fragment.
     *
     * @param menu
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    private void checkVisibilityFirstQuestion() {
        // A hidden starting question makes the fragment step forward through loadQuestionView,
        // which skips further hidden questions or opens the new ticket view if none remain.
        if (currentQuestion.isHidden()) {
            loadQuestionView(1, indexQuestion);
        }
    }

    /**
     * Loads the options of the current question.
     */
    private void loadOptions() {
        // The adapter wraps the question's own option list, so the selection flags toggled in
        // checkOptionSelected are the ones that saveAnswer, validateDependency and
        // getSurveyAnswers later read; true enables every row.
        QuestionOptionAdapter questionOptionAdapter = new QuestionOptionAdapter(getActivity(), currentQuestion.getOptionList(), true);
        mListOptions = (ListView) inflatedView.findViewById(R.id.ticket_question_singlechoice);
        mListOptions.setAdapter(questionOptionAdapter);
        mListOptions.setOnItemClickListener(checkOptionSelected);
    }

    /**
     * Returns the view of the option at the given position, or null if it is not visible.
     *
     * @param position
     */
    public View getViewByPosition(int position) {
        // Maps an adapter position to a child of the ListView. For example, with the first visible
        // position 5, no headers and 4 children, positions 5 to 8 are on screen: position 7 gives
        // child 2 and position 9 gives null.
        final int firstListItemPosition = mListOptions.getFirstVisiblePosition() - mListOptions.getHeaderViewsCount();
        final int lastListItemPosition = firstListItemPosition + mListOptions.getChildCount() - 1;
        if (position < firstListItemPosition || position > lastListItemPosition){
            return null;
        }
        else {
            final int childIndex = position - firstListItemPosition;
            return mListOptions.getChildAt(childIndex);
        }
    }

    /**
     * Inflate the XML view.
     *
     * @param layout  Layout of question.
     */
    private void loadLayout(int layout) {
        // The layout is inflated without a parent and then swapped into the frame, so the frame
        // holds only one question layout at a time.
        inflatedView = LayoutInflater.from(activity).inflate(layout, null, false);
        viewStub.removeAllViews();
        viewStub.addView(inflatedView);
    }

    /**
     * Loads all questions by type.
     * If has a saved answer, then load.
     */
    private void loadQuestionLayout() {
        // A qtype with no case here leaves the frame and inflatedView as they were.
        switch (currentQuestion.getQtype()) {
            case "description":
                loadLayout(R.layout.ticket_question_description);
                break;
            case "essay":
                loadLayout(R.layout.ticket_question_essay);
                EditText mInputTextEssay = (EditText) inflatedView.findViewById(R.id.ticket_question_essay);
                if (currentQuestion.getAnswer() != null) {
                    mInputTextEssay.setText(currentQuestion.getAnswer());
                }
                break;
            case "singlechoice":
                loadLayout(R.layout.ticket_question_singlechoice);
                loadOptions();
                break;
            case "checkbox":
                loadLayout(R.layout.ticket_question_checkbox);
                mCheckTrue = (CheckBox) inflatedView.findViewById(R.id.ticket_question_check_true);
                mCheckFalse = (CheckBox) inflatedView.findViewById(R.id.ticket_question_check_false);
                // Keeps the two boxes mutually exclusive: checking one unchecks the other, but
                // both may be left unchecked. A box whose tag is not "CHECK_TRUE" is treated as
                // the false box.
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.getTag().equals("CHECK_TRUE")) {
                            if (isChecked && mCheckFalse.isChecked()) {
                                mCheckFalse.setChecked(false);
                            }
                        } else {
                            if (isChecked && mCheckTrue.isChecked()) {
                                mCheckTrue.setChecked(false);
                            }
                        }
                    }
                };
                mCheckTrue.setOnCheckedChangeListener(listener);
                mCheckFalse.setOnCheckedChangeListener(listener);
                if (currentQuestion.getAnswer() != null) {
                    // Any stored answer other than "true", including the empty string saveAnswer
                    // stores when neither box was checked, checks the false box.
                    if (currentQuestion.getAnswer().equals("true")) {
                        mCheckTrue.setChecked(true);
                        mCheckFalse.setChecked(false);
                    } else {
                        mCheckTrue.setChecked(false);
                        mCheckFalse.setChecked(true);
                    }
                }
                break;
            case "text":
                loadLayout(R.layout.ticket_question_text);
                mInputTextQuestion = (EditText) inflatedView.findViewById(R.id.ticket_question_text);
                Button mClearText = (Button) inflatedView.findViewById(R.id.ticket_question_text_clear);
                mClearText.setOnClickListener(clearText);
                if (currentQuestion.getAnswer() != null) {
                    mInputTextQuestion.setText(currentQuestion.getAnswer());
                }
                break;
            case "date":
                // date, datetime, int, float and time reuse the text layout, so saveAnswer reads
                // all of them from the same ticket_question_text field.
                loadLayout(R.layout.ticket_question_text);
                mInputTextQuestion = (EditText) inflatedView.findViewById(R.id.ticket_question_text);
                Button mClearDate = (Button) inflatedView.findViewById(R.id.ticket_question_text_clear);
                mClearDate.setOnClickListener(clearText);
                // The picker is the field's click listener and is handed the field it fills; the
                // number passed selects the picker's mode.
                DateTimePickerDialog datePicker = new DateTimePickerDialog(activity, mInputTextQuestion, 16);
                mInputTextQuestion.setOnClickListener(datePicker);
                if (currentQuestion.getAnswer() != null) {
                    mInputTextQuestion.setText(currentQuestion.getAnswer());
                }
                break;
            case "datetime":
                loadLayout(R.layout.ticket_question_text);
                mInputTextQuestion = (EditText) inflatedView.findViewById(R.id.ticket_question_text);
                Button mClearDateTime = (Button) inflatedView.findViewById(R.id.ticket_question_text_clear);
                mClearDateTime.setOnClickListener(clearText);
                DateTimePickerDialog datetimePicker = new DateTimePickerDialog(activity, mInputTextQuestion, 0);
                mInputTextQuestion.setOnClickListener(datetimePicker);
                if (currentQuestion.getAnswer() != null) {
                    mInputTextQuestion.setText(currentQuestion.getAnswer());
                }
                break;
            case "int":
                loadLayout(R.layout.ticket_question_text);
                mInputTextQuestion = (EditText) inflatedView.findViewById(R.id.ticket_question_text);
                Button mClearInt = (Button) inflatedView.findViewById(R.id.ticket_question_text_clear);
                mClearInt.setOnClickListener(clearText);
                // Limits the keyboard to digits; the stored answer is still the field's text.
                mInputTextQuestion.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (currentQuestion.getAnswer() != null) {
                    mInputTextQuestion.setText(currentQuestion.getAnswer());
                }
                break;
            case "float":
                loadLayout(R.layout.ticket_question_text);
                mInputTextQuestion = (EditText) inflatedView.findViewById(R.id.ticket_question_text);
                Button mClearFloat = (Button) inflatedView.findViewById(R.id.ticket_question_text_clear);
                mClearFloat.setOnClickListener(clearText);
                // Adds the decimal flag so a fractional number can be typed.
                mInputTextQuestion.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                if (currentQuestion.getAnswer() != null) {
                    mInputTextQuestion.setText(currentQuestion.getAnswer());
                }
                break;
            case "time":
                loadLayout(R.layout.ticket_question_text);
                mInputTextQuestion = (EditText) inflatedView.findViewById(R.id.ticket_question_text);
                Button mClearTime = (Button) inflatedView.findViewById(R.id.ticket_question_text_clear);
                mClearTime.setOnClickListener(clearText);
                DateTimePickerDialog timePicker = new DateTimePickerDialog(activity, mInputTextQuestion, 32);
                mInputTextQuestion.setOnClickListener(timePicker);
                if (currentQuestion.getAnswer() != null) {
                    mInputTextQuestion.setText(currentQuestion.getAnswer());
                }
                break;
        }
    }

    /**
     * Loads the question statements.
     */
    private void loadQuestionStatement() {
        // The statement is loaded as HTML with no base URL.
        mQuestionStatement.getSettings().setDefaultTextEncodingName("utf-8");
        mQuestionStatement.loadDataWithBaseURL(null, currentQuestion.getStatement(), "text/html", "utf-8", null);
    }

    /**
     * Controls the button visibility.
     * When the current question is the first, the previous button is invisible.
     */
    private void handleButtons(){
        // Mandatory is a string flag; only "1" counts as mandatory, and any other value is treated
        // as optional.
        if (currentQuestion.getMandatory().equals("1")) {
            mMandatoryIcon.setVisibility(View.VISIBLE);
        } else {
            mMandatoryIcon.setVisibility(View.INVISIBLE);
        }
        // Length is measured on the raw HTML statement: 499 characters hide the load-more icon and
        // 500 show it.
        if ((currentQuestion.getStatement()).length() < 500) {
            mLoadMoreIcon.setVisibility(View.INVISIBLE);
        }
        else {
            mLoadMoreIcon.setVisibility(View.VISIBLE);
        }
        if (indexQuestion == 0){
            mPreviousBtn.setVisibility(View.INVISIBLE);
        }
        else {
            mPreviousBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays the question for the direction (+1 or -1).
     */
    private void loadQuestionView(int direction, int index){
        // Moves one step in direction and re-evaluates that question's dependencies before testing
        // whether it is hidden, so visibility reflects the answers saved so far. A hidden question
        // makes it recurse one step further in the same direction; for example, from 2 going
        // forward with 3 hidden and 4 visible, question 4 is shown. Leaving the end opens the new
        // ticket view, and going below 0 finishes the activity.
        index = index + direction;
        if (index >= questionList.size()) {
            loadNewTicketView();
        } else if (index < 0){
            activity.finish();
        } else {
            validateDependency(index);
            if (questionList.get(index).isHidden()) {
                loadQuestionView(direction, index);
            } else {
                indexQuestion = index;
                currentQuestion = questionList.get(indexQuestion);
                loadQuestionStatement();
                loadQuestionLayout();
                handleButtons();
            }
        }
    }

    /**
     * Validate of dependent questions.
     *
     * @param indexQuestion1  The index of the question that we want to show.
     */
    public void validateDependency(int indexQuestion1) {
        // A question with no conditions is visible. Otherwise it is visible when at least one
        // condition holds. A condition holds when the question it depends on exists, is visible,
        // has a non-null answer and has a selected option that matches the value. For "=" the
        // option index must equal the value; for "!=" it must differ. Any other comparator never
        // matches. Example: a condition on Q1 with "=" and "2" holds once Q1's option with index
        // "2" is selected.
        Question question2 = questionList.get(indexQuestion1);
        boolean visible;

        if (question2.getConditionsList().size() > 0) {
            visible = false;
            for (QuestionCondition condition1 : question2.getConditionsList()) {
                String comparator = condition1.getComparator();
                String value = condition1.getValue();
                Question question1 = getQuestion(condition1.getDependsOn());
                // For single choice questions saveAnswer stores an empty string when nothing is
                // selected, so this check passes and the option loop decides.
                if (question1 != null && !question1.isHidden() && question1.getAnswer() != null) {
                    for (QuestionOption option1 : question1.getOptionList()) {
                        if ((comparator.equals("=") && option1.isSelected() && option1.getIndex().equals(value)) ||
                                (comparator.equals("!=") && option1.isSelected() && !option1.getIndex().equals(value))) {
                            visible = true;
                            break;
                        }
                    }
                }
            }
        } else {
            visible = true;
        }
        // The result is kept on the Question. It steers navigation and later dependency checks;
        // getSurveyAnswers does not consult it.
        question2.setHidden(!visible);
    }

    /**
     * Linear search by id that returns the first match, or null when no question has that id.
     */
    private Question getQuestion(String id) {
        for (Question question : questionList) {
            if (question.getId().equals(id)) {
                return question;
            }
        }
        return null;
    }

    /**
     * Opens the new ticket view with the survey answers.
     */
    private void loadNewTicketView() {
        // Mutates the map received in the arguments before sending it; 200 is the request code.
        content.put("com.melralor.type", "new");
        content.put("SURVEY_ANSWERS", getSurveyAnswers().toString());
        Intent ticketActivity = new Intent(getActivity(), TicketActivity.class);
        ticketActivity.putExtra("com.melralor.content", content);
        startActivityForResult(ticketActivity, 200);
    }

    /**
     * Gets Survey Answers.
     *
     * @return JSONArray Survey Answers.
     */
    private JSONArray getSurveyAnswers() {
        // These patterns are the fixed output formats; the input is parsed with the device's
        // locale formats below.
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
        JSONArray answersJson = new JSONArray();
        for (Question question : questionList) {
            String answer = question.getAnswer();
            // Null or whitespace-only answers are left out of the array.
            if (answer != null && !answer.trim().isEmpty()) {
                try {
                    JSONObject jsonAnswer = new JSONObject();
                    jsonAnswer.put("id", question.getId());
                    jsonAnswer.put("value", question.getAnswer());
                    jsonAnswer.put("qtype", question.getQtype());
                    // "-1" stays as the index unless a single choice question has a selected
                    // option.
                    jsonAnswer.put("index", "-1");
                    try {
                        java.util.Date aux;
                        switch(question.getQtype()) {
                            case "date":
                                // The raw answer was already stored under "value", so if parsing
                                // fails the catch below keeps that raw text.
                                aux = DateFormat.getDateFormat(activity).parse(question.getAnswer());
                                jsonAnswer.put("value", date.format(aux));
                                break;
                            case "time":
                                aux = DateFormat.getTimeFormat(activity).parse(question.getAnswer());
                                jsonAnswer.put("value", time.format(aux));
                                break;
                            case "datetime":
                                // Splits at the first space only, so the time part may itself
                                // contain spaces, such as an AM/PM marker. A value without a space
                                // is sent to the ParseException path on purpose so the raw text is
                                // kept.
                                String[] str = question.getAnswer().split(" ", 2);
                                if (str.length < 2) {
                                    throw new ParseException(question.getAnswer(), 0);
                                }
                                java.util.Date dateStr = DateFormat.getDateFormat(activity).parse(str[0]);
                                java.util.Date timeStr = DateFormat.getTimeFormat(activity).parse(str[1]);
                                // Takes the day from the parsed date and the hour and minute from
                                // the parsed time; the other fields come from the parsed date. The
                                // result is formatted with the zone offset.
                                Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                                cal.setTime(dateStr);
                                cal.set(java.util.Calendar.HOUR_OF_DAY, timeStr.getHours());
                                cal.set(Calendar.MINUTE, timeStr.getMinutes());
                                jsonAnswer.put("value", dateTime.format(cal.getTime()));
                                break;
                            // For single choice the value is the selected option's name, as stored
                            // by saveAnswer, and index becomes the first selected option's index.
                            case "singlechoice":
                                for (QuestionOption option : question.getOptionList()) {
                                    if (option.isSelected()) {
                                        jsonAnswer.put("index", option.getIndex());
                                        break;
                                    }
                                }
                                break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    answersJson.put(jsonAnswer);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return answersJson;
    }

    /**
     * Save the answer of each question
     *
     * @return Returns true if the answer are valid or false if the answer are not valid
     */
    private boolean saveAnswer() {
        // Reads the current layout's inputs and stores a trimmed answer on currentQuestion. It
        // returns false only when the question is mandatory and the input is empty. Description
        // questions and unmatched types store nothing and return true.
        String aux = "";
        EditText editText;
        switch (currentQuestion.getQtype()) {
            case "essay":
                editText = (EditText) inflatedView.findViewById(R.id.ticket_question_essay);
                if (currentQuestion.getMandatory().equals("1") && editText.getText().toString().trim().isEmpty()) {
                    return false;
                } else {
                    currentQuestion.setAnswer(editText.getText().toString().trim());
                }
                break;
            case "singlechoice":
                // Uses the first selected option's name; aux stays empty when none is selected,
                // and that empty value is stored for optional questions.
                for (QuestionOption option : currentQuestion.getOptionList()) {
                    if (option.isSelected()) {
                        aux = option.getName();
                        break;
                    }
                }
                if (currentQuestion.getMandatory().equals("1") && aux.isEmpty()) {
                    return false;
                } else {
                    currentQuestion.setAnswer(aux);
                }
                break;
            case "checkbox":
                // Stores "true", "false" or an empty string when neither box is checked; the empty
                // string is later skipped by getSurveyAnswers.
                if (currentQuestion.getMandatory().equals("1") && (!mCheckTrue.isChecked() && !mCheckFalse.isChecked())) {
                    return false;
                } else {
                    if (mCheckTrue.isChecked()) {
                        currentQuestion.setAnswer("true");
                    } else if (mCheckFalse.isChecked()) {
                        currentQuestion.setAnswer("false");
                    } else {
                        currentQuestion.setAnswer("");
                    }
                }
                break;
            case "text":
            case "date":
            case "time":
            case "datetime":
            case "int":
            case "float":
                editText = (EditText) inflatedView.findViewById(R.id.ticket_question_text);
                if (currentQuestion.getMandatory().equals("1") && editText.getText().toString().trim().isEmpty()) {
                    return false;
                } else {
                    currentQuestion.setAnswer(editText.getText().toString().trim());
                }
                break;
        }
        return true;
    }

    /**
     * Click Listener for the options of a choice question.
     */
    private AdapterView.OnItemClickListener checkOptionSelected = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is built on this same list, so the clicked position indexes straight
            // into it.
            QuestionOption option1 = currentQuestion.getOptionList().get(position);
            ImageView img = (ImageView) view.findViewById(R.id.survey_question_check);
            int optionCont = currentQuestion.getOptionList().size();
            // For single choice, every other option is deselected. Icons change only on rows
            // currently on screen; off-screen rows get the right icon from the adapter's getView
            // when they are redrawn, because their flags are cleared here.
            if (currentQuestion.getQtype().equals("singlechoice")) {
                for (int i = 0; i < optionCont; i++) {
                    if (i != position) {
                        View itemView = getViewByPosition(i);
                        if (itemView != null) {
                            ImageView img2 = (ImageView) itemView.findViewById(R.id.survey_question_check);
                            img2.setImageResource(R.drawable.surveys_uncheck_icon);
                        }
                        currentQuestion.getOptionList().get(i).setSelected(false);
                    }
                }
            }
            // Clicking an already selected option deselects it, so a question can end up with no
            // selection.
            if (option1.isSelected()) {
                img.setImageResource(R.drawable.surveys_uncheck_icon);
                option1.setSelected(false);
            } else {
                img.setImageResource(R.drawable.surveys_check_icon);
                option1.setSelected(true);
            }
        }
    };

    /**
     * Button Listener for clear the text of each question TEXT type.
     */
    private View.OnClickListener clearText = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears both the field and the stored answer; navigating away then stores whatever
            // the field holds again.
            mInputTextQuestion.setText(null);
            currentQuestion.setAnswer(null);
        }
    };

    /**
     * Button Listener for load the previous question.
     */
    private View.OnClickListener loadPreviousQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard first. Going back also requires a valid answer, so an empty
            // mandatory question blocks backward movement too.
            int index = -1;
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (indexQuestion > 0) {
                if (saveAnswer()) {
                    loadQuestionView(index, indexQuestion);
                } else {
                    Toast.makeText(getActivity(), R.string.tickets_require_question, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Button Listener for load the next question or go to ticket new view.
     */
    private View.OnClickListener loadNextQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = 1;
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Before the last question it steps forward through loadQuestionView, which may itself
            // reach the new ticket view when all remaining questions are hidden. On the last
            // question it saves and opens the new ticket view directly.
            if (indexQuestion < (questionList.size() - 1)) {
                if (saveAnswer()) {
                    loadQuestionView(index, indexQuestion);
                } else {
                    Toast.makeText(getActivity(), R.string.tickets_require_question, Toast.LENGTH_SHORT).show();
                }
            } else if (indexQuestion == (questionList.size() - 1)) {
                if (saveAnswer()) {
                    loadNewTicketView();
                } else {
                    Toast.makeText(getActivity(), R.string.tickets_require_question, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Button Listener for show alert with the statement of the question
     */
    private View.OnClickListener showAlertQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the full statement in a new WebView inside a dialog that can only be closed
            // with the OK button.
            WebView webView = new WebView(getActivity());
            String statement = currentQuestion.getStatement();
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.loadDataWithBaseURL(null, statement, "text/html", "utf-8", null);
            String okText = getString(R.string.ok);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(webView);
            builder.setPositiveButton(okText, null);
            builder.setCancelable(false);
            builder.show();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the statement WebView together with the fragment's lifecycle.
        mQuestionStatement.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mQuestionStatement.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops the static host reference if it still points to this fragment's activity.
        if (activity == getActivity()) {
            activity = null;
        }
        super.onDestroy();
    }
}
