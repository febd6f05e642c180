package com.selnovia.wxhks.ui.knowledge;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.selnovia.common.BaseActivity;
import com.selnovia.wxhks.R;

/**
 * Uses the shared activity_web layout; initView sets only the back arrow and builds an iframe
 * string around the address.
 */
public class WordPdfReader extends BaseActivity {

	@Override
	public int setContentView() {
		return R.layout.activity_web;
	}

	@SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setBackResourceId(R.drawable.abc_ic_ab_back_material, -1);
		String url = (String) getIntent().getSerializableExtra("EXTRA");
		url ="http://mail.126.com/js6/s?func=mbox:getComposeData&sid=SESSION_ID&mode=download&composeId=1502949234294&attachId=1";
		url = "<iframe src='http://docs.google.com/gview?embedded=true&url="+url+"' width='100%' height='100%' style='border: none;'></iframe>";
	}
}
