package com.selnovia.wxhks.ui.knowledge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.selnovia.common.BaseActivity;
import com.selnovia.wxhks.R;

/**
 * Uses the shared activity_web layout; initView sets the back arrow, builds an iframe page around
 * the address and loads it into the layout's web view.
 */
public class WordPdfReader extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_web;
	}

	@SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setBackResourceId(R.drawable.abc_ic_ab_back_material, -1);
		String url = (String) getIntent().getSerializableExtra("EXTRA");
		url = "<iframe src='http://docs.google.com/gview?embedded=true&url="+url+"' width='100%' height='100%' style='border: none;'></iframe>";
		((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
	}
}
