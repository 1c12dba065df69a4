/*
 * Shows one question of a survey held by the hosting VerifyActivity, with the question index taken
 * from the fragment arguments. "SINGLE" questions are shown as a radio group and every other type
 * as checkboxes. Answers the activity already stores for the question id are pre-selected. Back
 * and Next save the current selection into the activity with addToUserResponse, then ask the
 * activity for the previous or next question's fragment, or call onFinishSurvey after the last
 * question. Analytics screen names are built from the receipt/product flag and the 1-based
 * question number.
 */
package com.daltara.app.ui.photo;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.daltara.app.R;
import com.daltara.app.activities.VerifyActivity;
import com.daltara.app.model.json.photo.AnswerPOJO;
import com.daltara.app.model.json.photo.Survey;
import com.daltara.app.model.json.photo.SurveyQuestionPOJO;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.LocalyticsUtils;
import com.daltara.app.utils.ToastManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SurveyFragment extends Fragment implements OnClickListener {
    public static final String TAG = SurveyFragment.class.getSimpleName();

    private TextView mTitle;
    private TextView mCounter;
    private TextView mNext;
    private TextView mBack;

    private int mQuestionNum;
    private boolean mIsReceipt;

    private RadioGroup mRadioGroup;
    private RadioButton[] mRadioButtons;
    private CheckBox[] mCheckBoxes;
    private Survey mSurvey;

    private String mQuestionType;
    private String mScreenName;

    /**
     * The question index goes under a fixed key, and onCreateView reads it back with 0 as the
     * default.
     */
    public static SurveyFragment getInstance(int questionNum) {
        Bundle args = new Bundle();
        args.putInt("com.daltara.app.SURVEY_QUESTION_NUM", questionNum);
        SurveyFragment fragmentInstance = new SurveyFragment();
        fragmentInstance.setArguments(args);
        return fragmentInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_survey, null);

        mTitle = (TextView) view.findViewById(R.id.tvfSurveyTitle);
        mBack = (TextView) view.findViewById(R.id.tvfSurveyBack);
        mBack.setOnClickListener(this);
        mCounter = (TextView) view.findViewById(R.id.tvfSurveyQuestionCounter);
        mNext = (TextView) view.findViewById(R.id.tvfSurveyNext);
        mNext.setOnClickListener(this);

        mQuestionNum = getArguments().getInt("com.daltara.app.SURVEY_QUESTION_NUM", 0);
        // The host must be a VerifyActivity, or this cast throws. The receipt flag and the survey
        // are read from it each time the view is created.
        VerifyActivity activity = (VerifyActivity) getActivity();
        mIsReceipt = activity.isReceipt();
        mSurvey = activity.getSurvey();
        // mQuestionType must be set before setupView, because it decides between radio buttons and
        // checkboxes there. It also decides the branch taken later in isUserMadeSelection and
        // setUserResponse.
        mQuestionType = mSurvey.getQuestions()[mQuestionNum].getSelect();

        setupView(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsReceipt) {
            // The format receives a 1-based number, so index 2 is shown as 3. mScreenName is set
            // here rather than on click, and onClick uses it as the event label.
            mScreenName = MessageFormat.format(AnalyticsUtils.SCREEN_RECEIPT_SURVEY, mQuestionNum + 1);
        } else {
            mScreenName = MessageFormat.format(AnalyticsUtils.SCREEN_PRODUCT_SURVEY, mQuestionNum + 1);
        }

        AnalyticsUtils.createScreenEvent(mScreenName);
    }

    private void setupView(View view) {
        int numOfQuestions = mSurvey.getQuestions().length;

        // With a single question the counter is hidden. Otherwise the int addition is evaluated
        // before the string concatenation, so index 1 of 4 questions shows "2/4".
        if (numOfQuestions == 1) {
            mCounter.setVisibility(View.GONE);
        } else {
            mCounter.setText(mQuestionNum + 1 + "/" + numOfQuestions);
        }

        // Back is hidden on the first question, so onClick cannot ask for index -1 from this
        // screen.
        if (mQuestionNum == 0) {
            mBack.setVisibility(View.GONE);
        }

        // The last question's Next reads as finish. onClick sends this text as the analytics
        // action, so the event name differs on the last question.
        if ((mQuestionNum == (numOfQuestions - 1))) {
            mNext.setText(R.string.finish);
        }

        mTitle.setText(mSurvey.getQuestions()[mQuestionNum].getText());

        // The comparison is exact. Any other value, including null, produces checkboxes.
        if ("SINGLE".equals(mQuestionType)) {
            createRadioButtonAnswers(view);
        } else {
            createCheckBoxAnswers(view);
        }
    }

    private void createRadioButtonAnswers(View view) {
        SurveyQuestionPOJO surveyQuestion = mSurvey.getQuestions()[mQuestionNum];
        String questionId = surveyQuestion.getQuestionId();
        List<String> userSelections = ((VerifyActivity) getActivity())
                .getUserResponseByQuestionId(questionId);
        AnswerPOJO[] surveyAnswers = mSurvey.getQuestions()[mQuestionNum].getAnswers();

        int numOfAnswers = surveyAnswers.length;
        String userSelection = null;

        // A single-choice question uses only the first stored answer id.
        if (userSelections != null) {
            userSelection = userSelections.get(0);
        }

        mRadioButtons = new RadioButton[numOfAnswers];
        mRadioGroup = new RadioGroup(getActivity());
        mRadioGroup.setOrientation(LinearLayout.VERTICAL);

        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.padding_medium);
        int textColor = resources.getColor(R.color.almost_black);
        int backgroundColorGray = resources.getColor(R.color.item_viewed_grey);

        for (int i = 0; i < numOfAnswers; i++) {
            mRadioButtons[i] = new RadioButton(getActivity());
            // Extra left padding is added on top of the existing left padding, while the other
            // sides get the plain value.
            mRadioButtons[i].setPadding(mRadioButtons[i].getPaddingLeft() + padding,
                    padding, padding, padding);
            mRadioButtons[i].setText(surveyAnswers[i].getText());
            mRadioButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mRadioButtons[i].setTextColor(textColor);
            // Rows alternate in colour: odd indices are gray and even ones are white, so rows 0
            // and 2 are white and rows 1 and 3 are gray.
            mRadioButtons[i].setBackgroundColor((i % 2 == 1) ? backgroundColorGray
                    : Color.WHITE);
            mRadioGroup.addView(mRadioButtons[i], new RadioGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            if (userSelection != null && userSelection.equals(surveyAnswers[i].getAnswerId())) {
                // This runs after addView because RadioGroup gives an id to a child that has none
                // when the child is added. Before that, getId() would return View.NO_ID and the
                // check would not match.
                mRadioGroup.check(mRadioButtons[i].getId());
            }

        }

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.llfSurveyQAnswers);
        ll.addView(mRadioGroup);
    }

    private void createCheckBoxAnswers(View view) {
        SurveyQuestionPOJO surveyQuestion = mSurvey.getQuestions()[mQuestionNum];
        String questionId = surveyQuestion.getQuestionId();
        List<String> userSelections = ((VerifyActivity) getActivity())
                .getUserResponseByQuestionId(questionId);
        AnswerPOJO[] surveyAnswers = mSurvey.getQuestions()[mQuestionNum].getAnswers();

        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.padding_medium);
        int textColor = resources.getColor(R.color.almost_black);
        int backgroundColorGray = resources.getColor(R.color.item_viewed_grey);

        int numOfAnswers = surveyAnswers.length;
        mCheckBoxes = new CheckBox[numOfAnswers];

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.llfSurveyQAnswers);
        for (int i = 0; i < numOfAnswers; i++) {
            mCheckBoxes[i] = new CheckBox(getActivity());
            mCheckBoxes[i].setPadding(mCheckBoxes[i].getPaddingLeft() + padding,
                    padding, padding, padding);
            mCheckBoxes[i].setText(surveyAnswers[i].getText());
            mCheckBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mCheckBoxes[i].setTextColor(textColor);
            mCheckBoxes[i].setBackgroundColor((i % 2 == 1) ? backgroundColorGray
                    : Color.WHITE);
            ll.addView(mCheckBoxes[i], new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // Every stored id is compared with this answer's id. A matched id is removed from the
            // list that getUserResponseByQuestionId returned.
            if (userSelections != null) {
                for (int j = 0; j < userSelections.size(); j++) {
                    if (userSelections.get(j).equals(surveyAnswers[i].getAnswerId())) {
                        mCheckBoxes[i].setChecked(true);
                        userSelections.remove(j);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The tapped view is made unclickable to ignore repeated taps. It is made clickable again
        // only on the paths where nothing is selected.
        view.setClickable(false);
        VerifyActivity verifyActivity = (VerifyActivity) getActivity();
        switch (view.getId()) {
        case R.id.tvfSurveyBack:
            AnalyticsUtils.createEvent(R.string.category_receipt, mScreenName, "back");

            // Back saves the current answer only when something is selected, but it moves to the
            // previous question in either case.
            if (isUserMadeSelection()) {
                setUserResponse(verifyActivity);
            } else {
                view.setClickable(true);
            }

            verifyActivity.addSurveyFragment(mQuestionNum - 1, true);
            break;
        case R.id.tvfSurveyNext:
            // Next requires a selection. Without one, the fragment stays on this question and
            // shows a toast.
            if (isUserMadeSelection()) {
                String responseStr = setUserResponse(verifyActivity);

                AnalyticsUtils.createEvent(R.string.category_receipt, mScreenName, mNext
                        .getText().toString(), responseStr);

                // With 3 questions, index 2 gives 2 + 1 == 3, so the survey finishes instead of
                // adding a fourth fragment.
                if ((mQuestionNum + 1) == mSurvey.getQuestions().length) {
                    verifyActivity.onFinishSurvey();
                } else {
                    verifyActivity.addSurveyFragment(mQuestionNum + 1, true);
                }

                // The event uses the index of the question that was just answered, not the one
                // being shown next.
                fireLocalyticsEvents(mQuestionNum);
            } else {
                view.setClickable(true);
                ToastManager.makeText(getActivity(), "Please select answer",
                        Toast.LENGTH_LONG).show();
            }

            break;
        default:
            break;
        }
    }

    /**
     * A receipt survey fires the same event for every question. A product survey fires events only
     * for indices 0 to 2, so later questions send no Localytics event.
     */
    private void fireLocalyticsEvents(int question) {
        if (mIsReceipt) {
            Localytics.tagEvent(LocalyticsUtils.EVENT_ANSWER_RECEIPT_QUESTION);
        } else {
            if (question == 0) {
                Localytics.tagEvent(LocalyticsUtils.EVENT_ANSWER_PRODUCT_QUESTION_1);
            } else if (question == 1) {
                Localytics.tagEvent(LocalyticsUtils.EVENT_ANSWER_PRODUCT_QUESTION_2);
            } else if (question == 2) {
                Localytics.tagEvent(LocalyticsUtils.EVENT_ANSWER_PRODUCT_QUESTION_3);
            }
        }
    }

    /**
     * For checkboxes the loop stops at the first checked box. For a radio group, -1 from
     * getCheckedRadioButtonId means nothing is checked.
     */
    private boolean isUserMadeSelection() {
        boolean selected = false;

        if (!"SINGLE".equals(mQuestionType)) { // checkboxes
            for (CheckBox checkBox : mCheckBoxes) {
                if (checkBox.isChecked()) {
                    selected = true;
                    break;
                }
            }
        } else { // radio button
            if (mRadioGroup.getCheckedRadioButtonId() != -1) {
                selected = true;
            }
        }

        return selected;
    }

    /**
     * Collects the selected answer ids for this question, hands them to the activity, and returns
     * 1-based positions for analytics. A single choice of the second answer returns "2". Checked
     * boxes 0 and 2 return "1, 3, ", including the trailing separator.
     */
    private String setUserResponse(VerifyActivity verifyActivity) {
        StringBuilder responseStr = new StringBuilder();
        SurveyQuestionPOJO surveyQuestion = mSurvey.getQuestions()[mQuestionNum];
        String questionId = surveyQuestion.getQuestionId();
        String answerId;
        List<String> userResponse = new ArrayList<String>();

        if ("SINGLE".equals(mQuestionType)) {
            int radioButtonID = mRadioGroup.getCheckedRadioButtonId();
            // The child's position matches the answers array index, because the buttons were added
            // to the group in answer order.
            View radioButton = mRadioGroup.findViewById(radioButtonID);
            int idx = mRadioGroup.indexOfChild(radioButton);
            answerId = surveyQuestion.getAnswers()[idx].getAnswerId();
            userResponse.add(answerId);
            responseStr.append("").append(idx + 1);
        } else {
            for (int i = 0; i < mCheckBoxes.length; i++) {
                if (mCheckBoxes[i].isChecked()) {
                    answerId = surveyQuestion.getAnswers()[i].getAnswerId();
                    userResponse.add(answerId);
                    responseStr.append(i + 1).append(", ");
                }
            }
        }

        // The question id and its list of selected answer ids are passed to the activity together.
        verifyActivity.addToUserResponse(questionId, userResponse);
        return responseStr.toString();
    }
}
