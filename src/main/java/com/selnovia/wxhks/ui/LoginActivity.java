/*
 * Login form for two login types stored under "LOGIN_TYPE": 727 uses a typed server address and
 * 728 uses a school picked from a list fetched by SchoolListRequest. The radio group switches
 * between them and saves the choice. The login button checks the input, sets the server URL and
 * sends a LoginRequest with the encoded password. onSuccess opens MainActivity for type-1 users;
 * for type-2 users it asks for a course and sends a SelectCourseRequest before opening Main. It
 * writes "ACCOUNT" as "account,password" and "COURSE" as "id,name", the formats LoadingActivity
 * splits at the first comma for auto-login.
 */
package com.selnovia.wxhks.ui;

import app.MyApplication;
import app.net.protocol.Request;
import app.net.request.SelectCourseRequest;
import app.util.PasswordEncoder;
import app.util.PrefsUtil;
import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.School;
import com.selnovia.common.model.UserInfo;
import com.selnovia.common.session.AppSession;
import com.selnovia.teacher.ui.Main;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.HomeWork;
import com.selnovia.wxhks.request.LoginRequest;
import com.selnovia.wxhks.request.SchoolListRequest;
import com.selnovia.wxhks.dialog.TipDialog;
import widget.picker.SchoolPicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private EditText  ipInput, phoneInput, passwordInput;

	private SchoolPicker<School> schoolDialog;
	//登录方式
	private int loginType = 728, sourceFlag;
	//判断是否选择（输入）学校
	private boolean schoolSelected = false;

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Passed on unchanged to the screen opened after login.
		sourceFlag = getIntent().getIntExtra(LoginActivity.class.getName(), 0);
		ipInput = (EditText) findViewById(R.id.id_sipEditText);
		phoneInput = (EditText) findViewById(R.id.id_phoneEditText);
		passwordInput = (EditText) findViewById(R.id.id_pawdEditText);
		loginType = PrefsUtil.getInstance().getInt("LOGIN_TYPE");
		RadioGroup radios = (RadioGroup) findViewById(R.id.radioGroup);
		// Registered before the buttons are checked below, so checking a button that was not
		// already checked runs onCheckedChanged. That call also restores the school URL and saves
		// the type.
		radios.setOnCheckedChangeListener(this);
		switch (loginType) {
			case 727:
				((RadioButton) findViewById(R.id.radioButton2)).setChecked(true);
				ipInput.setText(PrefsUtil.getInstance().getString("IP_NET"));
				break;
			case 728:
				((RadioButton) findViewById(R.id.radioButton1)).setChecked(true);
				((Button) findViewById(R.id.id_schoolSelect)).setText(PrefsUtil.getInstance().getString("SCHOOL"));
				schoolSelected = !TextUtils.isEmpty(PrefsUtil.getInstance().getString("SCHOOL_NET"));
				break;
			// Any unknown stored type falls back to the school login.
			default:
				loginType = 728;
				((RadioButton) findViewById(R.id.radioButton1)).setChecked(true);
		}
		// Prefills the account of a cached user so that only the password needs typing.
		if (MyApplication.getInstance().loadData(UserInfo.class.getName()) instanceof UserInfo) {
			UserInfo usr = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());
			if (usr != null) {
				phoneInput.setText(usr.getAccount());
				passwordInput.requestFocus();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result carrying data, such as one from LoginByTelActivity, closes this screen too.
		if (data != null) finish();
	}

	@Override
	public int getTitleResourceId() {
		return R.string.login;
	}

	public void Click(View v) {
		Intent intent;
		switch (v.getId()) {
			// login button
			case R.id.id_loginButton:
				if (TextUtils.isEmpty(phoneInput.getText().toString())) {
					showToast(R.string.username_is_empty);
					return;
				}
				if (TextUtils.isEmpty(passwordInput.getText().toString())) {
					showToast(R.string.password_is_empty);
					return;
				}
				// The typed address becomes the server URL and is saved under "IP_NET" before the
				// request is sent. The school type instead needs an earlier pick, which already
				// set the URL.
				switch (loginType) {
					case 727:
						if (TextUtils.isEmpty(ipInput.getText().toString())) {
							showToast(R.string.tip_input_sip);
							return;
						} else {
							AppSession.getInstance().setServerUrl(ipInput.getText().toString());
							try {
								PrefsUtil.getInstance().putValue("IP_NET", ipInput.getText().toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					case 728:
						if (!schoolSelected) {
							showToast(R.string.select_school);
							return;
						}
						break;
				}
				// The empty third argument means no course yet; type-2 users choose one after the
				// login succeeds.
				execute(new LoginRequest(phoneInput.getText().toString(), PasswordEncoder.encode(passwordInput.getText().toString()), ""), null, 0);
				break;
			// login by phone
			case R.id.id_telLogin:
				intent=new Intent(LoginActivity.this, LoginByTelActivity.class);
				startActivityForResult(intent,0);
				break;
			// school selection button
			case R.id.id_schoolSelect:
				// The school list is fetched once, and that request's success opens the picker.
				// Later clicks reuse the cached list.
				if (schoolList.size() == 0) {
					requestSchoolList();
				} else {
					showSchoolPicker();
				}

				break;
		}
	}

	void requestSchoolList() {
		execute(new SchoolListRequest(), null, 0);
	}

	UserInfo currentUser;

	@Override
	public void onSuccess(Request protocol) {
		super.onSuccess(protocol);
		if (protocol instanceof LoginRequest) {
			LoginRequest loginRequest = (LoginRequest) protocol;
			currentUser = loginRequest.getUser();
			downloadBackground(loginRequest.getSImg());
			// Type-1 users with a pending membership notice see the dialog and stay here, although
			// their account is already saved.
			switch (currentUser.getUserType()) {
				case 1:
					PrefsUtil.getInstance().putString("ACCOUNT", currentUser.getAccount() + "," + currentUser.getPassword());
					MyApplication.getInstance().saveData(UserInfo.class.getName(), currentUser);
					if (currentUser.getMember().isNeedOpen()&&currentUser.getMember().getMemberStatus()!=1){
						TipDialog dialog = new TipDialog(this, currentUser.getMember().getContent());
						dialog.show();
						return;
					}
					startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra(LoginActivity.class.getName(), sourceFlag));
					break;
				case 2:

					// Showing the chooser and returning keeps this screen open until the
					// SelectCourseRequest callback opens Main.
					List<HomeWork> courses = loginRequest.getCourses();
					String[] courseNames = new String[courses.size()];
					for (int i = 0; i < courses.size(); i++) {
						courseNames[i] = courses.get(i).getName();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("课程选择");

					builder.setItems(courseNames, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
							dialog.cancel();

							execute(new SelectCourseRequest(courses.get(which)), null, 0);

						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();

					return;

			}
			// Reached after a type-1 login, or for any other user type.
			finish();
		}
		if (protocol instanceof SchoolListRequest) {
			schoolList = ((SchoolListRequest) protocol).getSchools();
			showSchoolPicker();
		}
		// Uses currentUser from the earlier login result. The saved "COURSE" id is what
		// LoadingActivity later passes back to LoginRequest.
		if (protocol instanceof SelectCourseRequest) {
			HomeWork course = ((SelectCourseRequest) protocol).getCourse();
			PrefsUtil.getInstance().putString("ACCOUNT", currentUser.getAccount() + "," + currentUser.getPassword());
			PrefsUtil.getInstance().putString("COURSE", course.getId() + "," + course.getName());
			currentUser.setCourseName(course.getName());
			currentUser.setCourseId(course.getTeacherId());
			MyApplication.getInstance().saveData(UserInfo.class.getName(), currentUser);
			startActivity(new Intent(LoginActivity.this, Main.class).putExtra(LoginActivity.class.getName(), sourceFlag));
			finish();
		}
	}

	ArrayList<School> schoolList = new ArrayList<School>();

	private void showSchoolPicker() {

		// The picker is built once and reused. Its data and listener are reset on every show, so
		// they follow the current list.
		if (schoolDialog == null) schoolDialog = new SchoolPicker<School>(this);
		schoolDialog.setData(schoolList);
		schoolDialog.setCancelable(false);
		schoolDialog.setTitle(getString(R.string.select_school));
		schoolDialog.setShowDivider(true);
		schoolDialog.setOnSelectedListener(new SchoolPicker.OnSchoolSelectedListener() {
			@Override
			public void onSelected(int position, int options2, int options3) {
				schoolSelected = true;
				((Button) findViewById(R.id.id_schoolSelect)).setText(schoolList.get(position).getName());
				// Choosing a school switches the server URL at once and saves the address and the
				// name, so this form and LoadingActivity can restore them later.
				String url = schoolList.get(position).getUrl();
				AppSession.getInstance().setServerUrl(url);
				try {
					PrefsUtil.getInstance().putValue("SCHOOL_NET", url);
					PrefsUtil.getInstance().putValue("SCHOOL", schoolList.get(position).getName());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		schoolDialog.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			// Going back to the school type sets the saved school address as the server URL. It
			// marks a school as chosen only when an address is stored.
			case R.id.radioButton1:
				findViewById(R.id.id_schoolLayoutPart).setVisibility(View.VISIBLE);
				findViewById(R.id.id_ipLayoutPart).setVisibility(View.GONE);
				loginType = 728;
				String url = PrefsUtil.getInstance().getString("SCHOOL_NET");

				if (!TextUtils.isEmpty(url)) {
					((Button) findViewById(R.id.id_schoolSelect)).setText(PrefsUtil.getInstance().getString("SCHOOL"));
				}
				AppSession.getInstance().setServerUrl(url);
				if (!TextUtils.isEmpty(url))
					schoolSelected = true;

				break;
			case R.id.radioButton2:
				findViewById(R.id.id_schoolLayoutPart).setVisibility(View.GONE);
				findViewById(R.id.id_ipLayoutPart).setVisibility(View.VISIBLE);
				// The IP type leaves the server URL alone here; the login button sets it from the
				// input.
				loginType = 727;

				break;
		}
		// Every change, including those made from initView, is saved so LoadingActivity restores
		// the same type on the next launch.
		try {
			PrefsUtil.getInstance().putValue("LOGIN_TYPE", loginType);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
