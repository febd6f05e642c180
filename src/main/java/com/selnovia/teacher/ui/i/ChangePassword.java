/*
 * Lets a teacher change the account password. Click checks the form in a fixed order and stops at
 * the first failure with a toast; only when every check passes does it send a
 * ModifyPasswordRequest. When that request succeeds, onSuccess stores the encoded new password in
 * the saved UserInfo and in the "ACCOUNT" preference, then closes the screen. The stored password
 * is kept in encoded form, so both comparisons against it encode the typed text first.
 */
package com.selnovia.teacher.ui.i;

import app.util.InputValidator;
import app.util.PasswordEncoder;
import app.util.PrefsUtil;
import app.util.ToastUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.MyApplication;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.UserInfo;
import com.selnovia.teacher.R;

import app.net.request.ModifyPasswordRequest;

import app.net.protocol.Request;

public class ChangePassword extends BaseActivity {
    private EditText oldPassword, newPassword, confirmPassword;

    @Override
    public int getLayoutId() {
        return R.layout.i_change_password;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.change_password;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setBackResourceId(R.drawable.back_blue, -1);
        oldPassword = (EditText) findViewById(R.id.firstInput);
        newPassword = (EditText) findViewById(R.id.secondInput);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
    }

    /**
     * The checks run old password, old-password match, length, new-versus-current, confirmation
     * present, confirmation match; the request carries the plain typed new and old passwords, not
     * their encoded forms.
     */
    public void Click(View view) {
        UserInfo usr = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());
        if (TextUtils.isEmpty(oldPassword.getText().toString())) {
            showToast(getString(R.string.oldPassword_hint));
            return;
        }
        if (!usr.getPassword().equals(PasswordEncoder.encode(oldPassword.getText().toString()))) {
            showToast(getString(R.string.original_password_error));
            return;
        }
        // The new password's length is checked against the bounds 6 and 18 through
        // InputValidator.isLengthInRange.
        if (!InputValidator.isLengthInRange(newPassword.getText().toString(), 6, 18)) {
            showToast(getString(R.string.password_length_error));
            return;
        }
        // Rejects a new password whose encoding equals the stored one, so the new password must
        // differ from the current one.
        if (usr.getPassword().equals(PasswordEncoder.encode(newPassword.getText().toString()))) {
            showToast(getString(R.string.new_current_pwd));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword.getText().toString())) {
            showToast(getString(R.string.affirm_password));
            return;
        }
        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            showToast(getString(R.string.pwd_not_consistent));
            return;
        }
        execute(new ModifyPasswordRequest(newPassword.getText().toString(), oldPassword.getText().toString()), null, 0);
    }

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);
        UserInfo usr = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());
        // Reads the field's text at the moment the response arrives and encodes it, matching the
        // form that the comparisons in Click expect.
        usr.setPassword(PasswordEncoder.encode(newPassword.getText().toString()));
        //修改密码后，本地账户密码同步
        MyApplication.getInstance().saveData(UserInfo.class.getName(), usr);
        ToastUtil.getInstance().showShortRes(this, R.string.change_success_and_retry);
        // Saved as account and encoded password joined by a comma, e.g. account t01 with encoded
        // password abc gives "t01,abc".
        PrefsUtil.getInstance().putString("ACCOUNT", usr.getAccount() + "," + usr.getPassword());
        finish();
    }
}
