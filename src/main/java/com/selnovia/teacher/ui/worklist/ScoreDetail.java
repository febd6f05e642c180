/*
 * Shows one exam's score details from an Exam passed under the Exam class name. initView finds the
 * views and calls bindData, which fills the text views and adds one tappable name per student to
 * the flow layout. The single menu item and each student name open IBrower with the exam attached
 * under BaseModel's simple name; the menu passes mode 2, a student tap passes mode 1 plus that
 * student's id under "EXTRA".
 */
package com.selnovia.teacher.ui.worklist;

import app.model.Exam;
import app.model.Student;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selnovia.common.BaseActivity;
import com.selnovia.teacher.R;
import com.selnovia.teacher.ui.IBrower;

import com.selnovia.common.utils.SpanTagHandler;

import core.model.BaseModel;

import widget.layout.FlowLayout;

public class ScoreDetail extends BaseActivity {
    TextView nameView, scoreView, timeView, classView, commentView, statusView;
    FlowLayout tagLayout;
    Exam detail;
    @Override
    public int getLayoutId() {
        return R.layout.work_exam_detail;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.score_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setBack();
        // bindData dereferences this exam right away, so the extra is required.
        detail = (Exam) getIntent().getSerializableExtra(Exam.class.getName());
        nameView = (TextView) findViewById(R.id.name);
        scoreView = (TextView) findViewById(R.id.summary);
        timeView = (TextView) findViewById(R.id.time);
        classView = (TextView) findViewById(R.id.className);
        commentView = (TextView) findViewById(R.id.comment);
        statusView = (TextView) findViewById(R.id.status);
        tagLayout = (FlowLayout) findViewById(R.id.tagLayout);
        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single item with id 0 that is always shown in the action bar.
        menu.add(0, 0, 0, R.string.exam_detail)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the viewer for whichever item is selected, without checking its id, then lets the
        // base class handle the item too.
        startActivity(
                new Intent(this, IBrower.class)
                        .putExtra(IBrower.class.getSimpleName(), 2)
                        .putExtra(BaseModel.class.getSimpleName(), detail));
        return super.onOptionsItemSelected(item);
    }

    void bindData() {
        nameView.setText(detail.getName());
        // Each line fills a string resource with one exam field and renders the result as HTML
        // through SpanTagHandler.
        scoreView.setText(Html.fromHtml(getString(R.string.paper_score, detail.getTestPapers()), null, new SpanTagHandler(1.0F)));
        timeView.setText(Html.fromHtml(getString(R.string.submit_valid_state, detail.getStudents()), null, new SpanTagHandler(1.0F)));
        classView.setText(Html.fromHtml(getString(R.string.ranking_student, detail.getSummary()), null, new SpanTagHandler(1.0F)));
        commentView.setText(Html.fromHtml(getString(R.string.document_comment, detail.getClassName()), null, new SpanTagHandler(1.0F)));
        statusView.setText(Html.fromHtml(getString(R.string.student_comment, detail.getScore()), null, new SpanTagHandler(1.0F)));
        // Each student gets its own view and listener, and the listener captures that student so a
        // tap opens the viewer for the right id.
        for (final Student item : detail.getStudentList()) {
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_text, null);
            tv.setText(item.getName());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(
                            new Intent(ScoreDetail.this, IBrower.class)
                            .putExtra(IBrower.class.getSimpleName(), 1)
                            .putExtra("EXTRA", item.getId())
                            .putExtra(BaseModel.class.getSimpleName(), detail));
                }
            });
            // Views are only added, never removed, and bindData is called only from initView, so
            // the layout is built once.
            tagLayout.addView(tv);

        }
    }
}
