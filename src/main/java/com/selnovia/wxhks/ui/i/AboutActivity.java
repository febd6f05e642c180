/*
 * Shows the about screen: a description carrying the client version, a row that opens the web site
 * in an external app, and two rows that open the privacy policy and the user agreement in the
 * in-app H5 browser. All views are wired once in initView, after the base setup has run.
 */
package com.selnovia.wxhks.ui.i;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.session.AppSession;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.H5BrowerActivity;

/**
 * 类描述 关于app
 */
public class AboutActivity extends BaseActivity
{

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.about;
    }

    @Override
    public void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        setBackResourceId(R.drawable.abc_ic_ab_back_material, -1);
        ((TextView) findViewById(R.id.tv_description)).setText(getString(R.string.app_description, AppSession.getInstance().getClientVersion()));
        TextView tvVisitWeb = (TextView) findViewById(R.id.tv_visit_web);
        // visit_web holds HTML markup, so it goes through Html.fromHtml instead of being set as
        // plain text.
        tvVisitWeb.setText(Html.fromHtml(getString(R.string.visit_web)));
        tvVisitWeb.setOnClickListener(
         new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web address hands the page to whatever outside app handles
                // it, not to the in-app H5 browser used by the two rows below.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example")));
            }
        });
        findViewById(R.id.aboutpolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // H5BrowerActivity picks its page from an int extra keyed by its own simple class
                // name; 14 is the privacy policy and 13 the user agreement, as in the privacy dialog.
                startActivity(new Intent(AboutActivity.this, H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(),14));
            }
        });
        findViewById(R.id.useragreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(),13));
            }
        });
    }

}
