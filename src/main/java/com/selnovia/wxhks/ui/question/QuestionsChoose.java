/*
 * Menu screen for one course: it uses the course name as its title and forwards the same HomeWork
 * extra, under the key the target screens read, to the knowledge, error or collect list.
 */
package com.selnovia.wxhks.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnovia.common.BaseActivity;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.HomeWork;

public class QuestionsChoose extends BaseActivity {
    private HomeWork course;

    @Override
    public int getLayoutId() {
        return R.layout.question_choose;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setBackResourceId(R.drawable.back, -1);
        course = (HomeWork) getIntent().getSerializableExtra(HomeWork.class.getName());
        // The course extra is required here too; the title fails without it.
        setTitle(course.getName());
    }

    public void Click(View view) {
        // Views with any other id do nothing.
        switch (view.getId()) {
            case R.id.button:
                startActivity(new Intent(this, KnowledgeList.class).putExtra(HomeWork.class.getName(), course));
                break;
            case R.id.button2:
                startActivity(new Intent(this, ErrorList.class).putExtra(HomeWork.class.getName(), course));
                break;
            case R.id.button3:
                startActivity(new Intent(this, CollectList.class).putExtra(HomeWork.class.getName(), course));
                break;
        }
    }
}
