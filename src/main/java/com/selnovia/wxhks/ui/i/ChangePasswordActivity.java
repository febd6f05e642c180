/*
 * Lets the signed-in user change the password. Click checks the three fields against each other
 * and against the encoded password kept in the application data store, then sends a
 * modify-password request. onSuccess writes the new encoded password back to that store and to the
 * saved ACCOUNT preference before closing, so later old-password checks compare against the new
 * value.
 */
package com.selnovia.wxhks.ui.i;

import app.MyApplication;
import app.net.protocol.Request;
import app.util.InputValidator;
import app.util.PasswordEncoder;
import app.util.PrefsUtil;
import app.util.ToastUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.UserInfo;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.request.ModifyPwdRequest;

public class ChangePasswordActivity extends BaseActivity {
	private EditText etOldPassword, etNewPassword, etConfirmPassword;

	@Override
	public int getLayoutId() {
		return R.layout.activity_change_pwd;
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_activity_change_pwd;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setBackResourceId(R.drawable.abc_ic_ab_back_material, -1);
		etOldPassword = (EditText) findViewById(R.id.login_password);
		etNewPassword = (EditText) findViewById(R.id.login_new_password);
		etConfirmPassword = (EditText) findViewById(R.id.login_new_password_two);
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its toast and stops: old password
	 * empty, old password encoding to something other than the stored one, new password outside 6
	 * to 18 characters, new password encoding to the stored one, confirmation empty, and
	 * confirmation differing from the new password. Comparisons go through PasswordEncoder because
	 * the store holds only the encoded form.
	 */
	public void Click(View view) {
		UserInfo usr = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());
		if (TextUtils.isEmpty(etOldPassword.getText().toString())) {
			showToast(getString(R.string.input_old_pwd));
		} else if (!usr.getPassword().equals(PasswordEncoder.encode(etOldPassword.getText().toString()))) {
			showToast(getString(R.string.password_wrong));
		} else if (!InputValidator.isLengthInRange(etNewPassword.getText().toString(), 6, 18)) {
			showToast(getString(R.string.password_format_wrong));
		} else if (usr.getPassword().equals(PasswordEncoder.encode(etNewPassword.getText().toString()))) {
			showToast(getString(R.string.password_old_new_same));
		} else if (TextUtils.isEmpty(etConfirmPassword.getText().toString())) {
			showToast(getString(R.string.input_confirm_pwd));
		} else if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
			showToast(getString(R.string.password_inconsist));
		} else {
			// The request carries the typed new and old passwords as text; its result is handled
			// in onSuccess.
			execute(new ModifyPwdRequest(etNewPassword.getText().toString(), etOldPassword.getText().toString()), null, 0);
		}
	}

	@Override
	public void onSuccess(Request protocol) {
		super.onSuccess(protocol);
		UserInfo usr = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());
		// The new password is read again from the field, so what gets saved is the validated value
		// only while the field is left unchanged during the request.
		usr.setPassword(PasswordEncoder.encode(etNewPassword.getText().toString())); // 保存到Application
		MyApplication.getInstance().saveData(UserInfo.class.getName(), usr);
		ToastUtil.getInstance().showShortRes(this, R.string.pwd_modify_ok);
		// The preference holds the account and the encoded password joined by a comma; for
		// example, account user1 is stored as user1, followed by the encoded string.
		PrefsUtil.getInstance().putString("ACCOUNT", usr.getAccount() + "," + usr.getPassword());
		finish();
	}
}
