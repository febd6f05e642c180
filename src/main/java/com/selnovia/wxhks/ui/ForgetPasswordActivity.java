package com.selnovia.wxhks.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.MyApplication;
import app.net.protocol.Request;
import app.timer.CountdownManager;
import app.util.InputValidator;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.UserInfo;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.request.RetrievePwdRequest;
import com.selnovia.wxhks.request.VerifyCodeRequest;

/**
 * Password reset: the user requests a code first, then submits account, phone, new password and
 * code together.
 */
public class ForgetPasswordActivity extends BaseActivity {
    EditText account;
    EditText code;
    EditText newPassword;
    EditText confirmPassword;
    EditText phone;
    Button codeButton;
    String sentPhone;

    @Override
    public int getTitleResourceId() {
        return R.string.title_forget;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setBackResourceId(R.mipmap.btn_logo_back, -1);
        account = (EditText) findViewById(R.id.edit1);
        code = (EditText) findViewById(R.id.edit2);
        newPassword = (EditText) findViewById(R.id.edit3);
        confirmPassword = (EditText) findViewById(R.id.edit4);
        phone = (EditText) findViewById(R.id.edit5);
        codeButton = (Button) findViewById(R.id.btn1);
        // Prefills the account from the cached UserInfo and moves focus to the phone field.
        if (MyApplication.getInstance().loadData(UserInfo.class.getName()) instanceof UserInfo) {
            UserInfo usr = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());
            if (usr != null) {
                account.setText(usr.getAccount());
                phone.requestFocus();
            }
        }
        // The shared countdown reports through this handler: what=1 while counting, what=2 when
        // finished.
        CountdownManager.getInstance().setHandler(handler);
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    codeButton.setEnabled(false);
                    // obj is the remaining milliseconds as text; "59000" shows as 59 seconds.
                    codeButton.setText(getString(R.string.tip_resent, Long.valueOf((String) msg.obj) / 1000));
                    break;
                case 2:
                    codeButton.setEnabled(true);
                    codeButton.setText(R.string.btn_sendcode);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    public void Click(View v) {
        switch (v.getId()) {
            // Checks run in a fixed order, and the first failing one shows its toast and stops the
            // submit.
            case R.id.btn2:
                if (TextUtils.isEmpty(account.getText().toString())) {
                    showToast(getString(R.string.tip_hint_sign2));
                    return;
                }
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    showToast(getString(R.string.tip_hint_sign4));
                    return;
                }
                if (!InputValidator.isPhoneNumber(phone.getText().toString())) {
                    showToast(getString(R.string.tip_check_sign4));
                    return;
                }
                if (TextUtils.isEmpty(code.getText().toString())) {
                    showToast(getString(R.string.tip_hint_forget3));
                    return;
                }
                // sentPhone is set only by pressing the send-code button with a valid phone, so a
                // code must have been requested on this screen first.
                if (TextUtils.isEmpty(sentPhone)) {
                    showToast(getString(R.string.tip_hint_sign8));
                    return;
                }
                if (!(TextUtils.isEmpty(sentPhone)) && !sentPhone.equals(phone.getText().toString())) {
                    showToast(getString(R.string.tip_check_sign4));
                    return;
                }
                if (!InputValidator.isLengthInRange(newPassword.getText().toString(), 6, 18)) {
                    showToast(getString(R.string.tip_check_sign2));
                    return;
                }
                if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                    showToast(getString(R.string.tip_check_sign6));
                    return;
                }
                execute(new RetrievePwdRequest(account.getText().toString(), phone.getText().toString(), newPassword.getText().toString(), code.getText().toString()), null, 0);
                break;
            case R.id.btn1:
                if (!InputValidator.isPhoneNumber(phone.getText().toString())) {
                    showToast(getString(R.string.tip_check_sign4));
                    return;
                }
                // Recorded before the request is sent, so it stays set even if sending the code
                // fails.
                sentPhone = phone.getText().toString();
                execute(new VerifyCodeRequest(phone.getText().toString(), 1), null, 0);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared countdown when this screen goes away.
        CountdownManager.getInstance().cancel();
    }

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);
        if (protocol instanceof VerifyCodeRequest) {
            code.requestFocus();
            // The countdown starts only once the server has accepted the code request.
            CountdownManager.getInstance().restart();
            showToast(R.string.tip_hint_sign9);
        }
        if (protocol instanceof RetrievePwdRequest) {

            // A successful reset shows its toast and closes the screen.
            showToast(R.string.tip_retrieve);
            finish();
        }
    }
}
