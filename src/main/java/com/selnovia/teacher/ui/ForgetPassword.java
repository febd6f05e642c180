/*
 * Lets a user reset a forgotten password in two steps: request a verification code for a phone
 * number, then submit the account, phone, code and a confirmed new password. Click handles both
 * buttons. The send button fires GetVerifyCodeRequest and stores the number in sentPhone, and
 * submit validates the form before it fires RetrievePasswordRequest. Responses arrive in
 * onSuccess, which starts the shared CountdownManager after a code is sent and closes the screen
 * after a reset. The countdown reports through the handler that initView registers, and onDestroy
 * cancels it.
 */
package com.selnovia.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.MyApplication;
import app.util.InputValidator;
import app.net.request.GetVerifyCodeRequest;
import app.net.request.RetrievePasswordRequest;
import app.timer.CountdownManager;
import app.net.protocol.Request;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.UserInfo;
import com.selnovia.teacher.R;

public class ForgetPassword extends BaseActivity {
	
    EditText accountEdit;
    EditText codeEdit;
    EditText newPasswordEdit;
    EditText confirmPasswordEdit;
    EditText phoneEdit;
    Button sendCodeButton;
    /**
     * Phone number the last code request went to; submit requires it to be set and to equal the
     * current phone field.
     */
    String sentPhone;


    /**
     * Receives CountdownManager messages. For what 1, obj is the remaining time as a String of
     * milliseconds, shown in whole seconds ("59000" shows 59) while the button stays disabled. For
     * what 2, the button is enabled again and its label restored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText(getString(R.string.send_code_count, Long.valueOf((String) message.obj) / 1000));
                    break;
                case 2:
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.send_code);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.retrieve_layout;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.forget_password;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setBackResourceId(R.drawable.icon_back, -1);
        accountEdit=(EditText) findViewById(R.id.account);
        codeEdit=(EditText)findViewById(R.id.code);
        newPasswordEdit=(EditText)findViewById(R.id.new_password);
        confirmPasswordEdit=(EditText)findViewById(R.id.confirm_password);
        phoneEdit = (EditText) findViewById(R.id.phone);
        sendCodeButton = (Button) findViewById(R.id.send_code_button);
        // When a UserInfo is cached, the account field is prefilled from it and focus moves
        // straight to the phone field.
        if (MyApplication.getInstance().loadData(UserInfo.class.getName()) instanceof UserInfo) {
            UserInfo usr = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());
            if (usr != null) {
                accountEdit.setText(usr.getAccount());
                phoneEdit.requestFocus();
            }
        }
        // Registering here sends countdown ticks to this screen's button; the restart in onSuccess
        // is what starts them.
        CountdownManager.getInstance().setHandler(handler);
    }
    
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.send_code_button:
                // A code can only be requested for a valid phone number; the number is captured
                // now so submit can check it was not edited afterwards.
                if (!InputValidator.isPhoneNumber(phoneEdit.getText().toString())) {
                    showToast(getString(R.string.phone_vali));
                    return;
                } else {
                    sentPhone = phoneEdit.getText().toString();
                    execute(new GetVerifyCodeRequest(phoneEdit.getText().toString(), 1), null, 0);
                }
                break;
            case R.id.submit:
                // The checks run in this order, and the first failure shows its toast and stops,
                // so each tap shows at most one message.
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    showToast(getString(R.string.username_is_empty));
                    return;
                }
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    showToast(getString(R.string.phone_is_empty));
                    return;
                }
                if (!InputValidator.isPhoneNumber(phoneEdit.getText().toString())) {
                    showToast(getString(R.string.phone_vali));
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    showToast(getString(R.string.code_is_empty));
                    return;
                }
                // A code must have been requested on this screen, and for the same number now in
                // the phone field. For example, sending to one number and then editing the field
                // makes submit fail with the phone message.
                if (TextUtils.isEmpty(sentPhone)) {
                    showToast(getString(R.string.phone_vali_send_vali_code));
                    return;
                }
                if (!TextUtils.isEmpty(sentPhone) && !sentPhone.equals(phoneEdit.getText().toString())) {
                    showToast(getString(R.string.phone_vali));
                    return;
                }
                // The new password must pass isLengthInRange with bounds 6 and 18 before it is
                // compared with the confirmation.
                if (!InputValidator.isLengthInRange(newPasswordEdit.getText().toString(), 6, 18)) {
                    showToast(getString(R.string.password_is_error));
                    return;
                }
                if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    showToast(getString(R.string.password_is_difference));
                    return;
                }
                execute(new RetrievePasswordRequest(accountEdit.getText().toString(),
                                phoneEdit.getText().toString(),
                                newPasswordEdit.getText().toString(),
                                codeEdit.getText().toString()), null, 0);
                break;
        }
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared countdown so it no longer posts ticks for a screen being destroyed.
		CountdownManager.getInstance().cancel();
	}

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);
        // After a code is sent, focus moves to the code field and the countdown restarts, which
        // keeps the send button disabled until it ends.
        if (protocol instanceof GetVerifyCodeRequest) {
            codeEdit.requestFocus();
            CountdownManager.getInstance().restart();
            showToast(R.string.send_code_success);
        }
        // A successful reset shows its toast and closes the screen.
        if (protocol instanceof RetrievePasswordRequest) {
            showToast(R.string.password_retrieve_success);
            finish();
        }
    }


}
