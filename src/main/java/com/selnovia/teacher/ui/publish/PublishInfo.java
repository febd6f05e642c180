/*
 * Publishes a chapter as an exam to a chosen set of classes. initView reads the Chapter extra,
 * seeds the draft Exam and requests the class list, whose success fills the flow layout with one
 * check box per class. Submit validates the form, joins the checked class ids, copies the form
 * into the draft and sends a WorkPublishRequest; onSuccess and onFailed tell the two requests
 * apart by type. The date pickers write their times into text views that submit later reads.
 */
package com.selnovia.teacher.ui.publish;

import app.model.Chapter;
import app.model.Exam;
import app.model.Student;
import app.net.request.ClassListRequest;
import app.net.request.WorkPublishRequest;

import app.net.protocol.Request;

import app.util.ConfirmDialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnovia.common.BaseActivity;
import com.selnovia.teacher.R;

import widget.picker.DatePicker;

import core.error.LoginExpiredException;

import widget.layout.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PublishInfo extends BaseActivity {
    EditText titleEdit, contentEdit;
    Spinner gradeSpinner;
    FlowLayout classLayout;
    TextView nameView, summaryView, startTimeView, endTimeView;
    DatePicker startPicker, endPicker;
    Chapter chapter;
    List<Student> classList = new ArrayList<>();
    /**
     * Built up across the screen's life: the paper count in initView, the remaining fields on
     * submit, and then sent as a whole.
     */
    Exam draft = new Exam();

    @Override
    public int getTitleResourceId() {
        return R.string.publish_info;
    }

    @Override
    public int getLayoutId() {
        return R.layout.publish_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setBack();
        initPickers();

        // The chapter must be passed under "EXTRA"; it is read here for the paper count and later
        // by populateClasses and the publish request.
        chapter = (Chapter) getIntent().getSerializableExtra("EXTRA");
        nameView = (TextView) findViewById(R.id.name);
        summaryView = (TextView) findViewById(R.id.summary);
        startTimeView = (TextView) findViewById(R.id.startTime);
        endTimeView = (TextView) findViewById(R.id.endTime);
        titleEdit = (EditText) findViewById(R.id.firstInput);
        contentEdit = (EditText) findViewById(R.id.secondInput);
        gradeSpinner = (Spinner) findViewById(R.id.grade);
        classLayout = (FlowLayout) findViewById(R.id.tagLayout);

        draft.setPaperCount(chapter.getNumber());
        // The class list arrives in onSuccess, which calls populateClasses; until then the flow
        // layout has no class boxes.
        execute(new ClassListRequest(), null, 0);
    }

    public void Click(View view) {
        switch (view.getId()) {
            case R.id.layoutStartTime:
                hideKeyboard();
                startPicker.show();
                break;
            case R.id.layoutEndTime:
                hideKeyboard();
                endPicker.show();
                break;
            case R.id.submit:
                // Each empty field stops the submit with its own hint, checked in the order title,
                // content, start time, end time.
                if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                    showToast(R.string.hint_title);
                    return;
                }
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    showToast(R.string.hint_content);
                    return;
                }
                if (TextUtils.isEmpty(startTimeView.getText().toString())) {
                    showToast(R.string.hint_start_time);
                    return;
                }
                if (TextUtils.isEmpty(endTimeView.getText().toString())) {
                    showToast(R.string.hint_end_time);
                    return;
                }

                String classIds = "";
                // Every child of the flow layout is taken to be a CheckedTextView built by
                // populateClasses; each checked one adds its tag and a comma, e.g. checked tags 3
                // and 7 give "3,7,".
                for (int i = 0; i < classLayout.getChildCount(); i++) {
                    CheckedTextView checkBox = (CheckedTextView) classLayout.getChildAt(i);
                    classIds += checkBox.isChecked() ? checkBox.getTag() + "," : "";
                }
                // Stops the submit when no box is checked (empty string) or the result is a lone
                // comma.
                if (TextUtils.isEmpty(classIds) || (classIds.contains(",") && classIds.length() == 1)) {
                    showToast(R.string.hint_course);
                    return;
                }
                // Drops the trailing comma, so "3,7," becomes "3,7"; a string with no comma is
                // kept whole.
                classIds = classIds.substring(0, classIds.lastIndexOf(',') != -1 ? classIds.length() - 1 : classIds.length());

                draft.setName(titleEdit.getText().toString());
                // The spinner's zero-based position plus one is sent as text, so the first entry
                // gives "1".
                draft.setTestPapers(String.valueOf(gradeSpinner.getSelectedItemPosition() + 1));
                draft.setTestTime(contentEdit.getText().toString());
                draft.setStartTime(startTimeView.getText().toString());
                draft.setEndTime(endTimeView.getText().toString());

                // Sends the draft with the joined class ids and the chapter id; the reply comes
                // back through onSuccess or onFailed.
                execute(new WorkPublishRequest(draft, classIds, chapter.getId()), null, 0);
                break;
        }
    }

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);
        if (protocol instanceof WorkPublishRequest) {
            ConfirmDialog.getInstance().showConfirm(R.string.sign_go, R.string.success_and_confirm_submit, this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onResult(boolean confirmed) {
                    // The listener ignores the confirmed flag, so any answer closes the screen.
                    finishSelf();
                }
            }, false);

        }
        if (protocol instanceof ClassListRequest) {
            classList = ((ClassListRequest) protocol).getItems();
            populateClasses();
        }
    }

    @Override
    public void onFailed(Request protocol, Throwable error) {
        super.onFailed(protocol, error);
        if (error instanceof LoginExpiredException) return;
        // Only a failed class-list load gets a dialog; a failed publish gets nothing past
        // super.onFailed.
        if (protocol instanceof ClassListRequest) {
            ConfirmDialog.getInstance().showConfirm(R.string.sign_go, R.string.no_link_and_retry, this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onResult(boolean confirmed) {
                    // Only a confirmed answer closes the screen; otherwise it stays open with no
                    // class boxes to choose from.
                    if (confirmed)
                        finish();
                }
            }, false);
        }
    }

    void populateClasses() {
        // Fills the header from the chapter and prefills the title with the chapter name, placing
        // the cursor after its last character.
        nameView.setText(getString(R.string.blank_put_into, chapter.getName()));
        summaryView.setText(getString(R.string.blank_paper_blank_question, chapter.getNumber()));
        titleEdit.setText(chapter.getName());
        titleEdit.setSelection(chapter.getName().length());
        // Cleared first so a repeat call does not add a second set of boxes.
        classLayout.removeAllViews();
        for (final Student item : classList) {
            final CheckedTextView view = (CheckedTextView) getLayoutInflater().inflate(R.layout.checked_text, null);
            view.setText(item.getName());
            // The tag holds the class id that submit reads back when joining the checked ids.
            view.setTag(item.getId());
            classLayout.addView(view);
            // Every class starts checked, so submitting without changes publishes to all listed
            // classes.
            view.setChecked(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.toggle();
                }
            });
        }
    }

    void initPickers() {
        startPicker = new DatePicker(this, DatePicker.DatePickerMode.ALL);
        startPicker.setShowTitle(true);
        startPicker.setTitle(getString(R.string.select_time));
        startPicker.setCancelable(false);
        // Selectable years run from the current year to one hundred years later, and the picker
        // opens on the current moment.
        startPicker.setRange(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 100);
        startPicker.setTime(new Date());
        startPicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            // Writes the chosen moment into the start time view as year-month-day and 24-hour time
            // with seconds; submit sends this text unchanged.
            public void onDateSelected(Date date) {
                ((TextView) findViewById(R.id.startTime)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));

            }
        });

        endPicker = new DatePicker(this, DatePicker.DatePickerMode.ALL);
        endPicker.setShowTitle(true);
        endPicker.setTitle(getString(R.string.select_time));
        endPicker.setCancelable(false);
        endPicker.setRange(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 100);
        endPicker.setTime(new Date());
        endPicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            public void onDateSelected(Date date) {
                ((TextView) findViewById(R.id.endTime)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
            }
        });
    }

    /**
     * Hides the keyboard so it does not cover a picker. The token comes from the currently focused
     * view; with none focused there is no keyboard to hide.
     */
    void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMgr != null && getCurrentFocus() != null)
            inputMgr.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
    }
}
