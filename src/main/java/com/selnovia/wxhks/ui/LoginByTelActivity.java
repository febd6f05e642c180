/*
 * Runs the phone-number login screen, which supports two ways of reaching a server: a typed IP
 * address (727) or a school chosen from a list fetched from the network (728). initView restores
 * the last login type, school or IP and phone number from preferences and saved data, and Click
 * validates input before sending a verify-code, school-list or login request. Every response comes
 * back through onSuccess, which branches on the request type. A user of type 1 goes to
 * MainActivity, while a user of type 2 must first pick a course, and the SelectCourseRequest that
 * follows opens the teacher Main screen. The chosen server URL is held in AppSession, and the
 * login type, school and IP are saved to PrefsUtil so the next launch can restore them.
 */
package com.selnovia.wxhks.ui;

import app.util.InputValidator;
import app.util.PrefsUtil;
import app.MyApplication;
import app.net.request.SelectCourseRequest;
import app.net.protocol.Request;
import app.timer.CountdownManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.session.AppSession;
import com.selnovia.common.model.School;
import com.selnovia.common.model.UserInfo;
import com.selnovia.teacher.ui.Main;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.HomeWork;
import com.selnovia.wxhks.request.LoginByTelRequest;
import com.selnovia.wxhks.request.VerifyCodeRequest;
import com.selnovia.wxhks.request.SchoolListRequest;
import com.selnovia.wxhks.dialog.TipDialog;
import widget.picker.SchoolPicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginByTelActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private EditText ipEditText;
    private EditText phoneEditText;
    private EditText passwordEditText;
    private Button sendCodeButton;
    /**
     * Int extra this screen was started with, keyed by its class name; it is passed on unchanged
     * to whichever screen opens after login.
     */
    private int entryMode;

    //选择登录类型，727：IP登录，728：学校平台登录
    private int loginType = 728;
    //当选择学校平台登录是，当前是否已经选择学校
    private boolean schoolSelected = false;
    /**
     * Created on first use and reused; showSchoolDialog reloads its data every time it opens.
     */
    private SchoolPicker schoolDialog;
    private UserInfo loginUser;
    /**
     * Empty until a SchoolListRequest succeeds; Click uses an empty list as the cue to fetch
     * schools before opening the picker.
     */
    private ArrayList<School> schoolList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_loginbytel;
    }

    @Override
    public void initView(Bundle icicle) {
        super.initView(icicle);
        setBackResourceId(R.mipmap.arrow_back_arrow_left, -1);

        entryMode = getIntent().getIntExtra(LoginByTelActivity.class.getName(), 0);
        ipEditText = findViewById(R.id.id_sipEditText);
        phoneEditText = findViewById(R.id.id_phoneEditText);
        passwordEditText = findViewById(R.id.id_pawdEditText);
        sendCodeButton = findViewById(R.id.id_codeButton);

        // The radio group listener is set before a button is checked below, so checking a
        // different button runs onCheckedChanged, which switches the visible input part and saves
        // LOGIN_TYPE.
        loginType = PrefsUtil.getInstance().getInt("LOGIN_TYPE");
        ((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
        switch (loginType) {
            case 728:
                ((RadioButton) findViewById(R.id.radioButton1)).setChecked(true);
                ((Button) findViewById(R.id.id_schoolSelect)).setText(PrefsUtil.getInstance().getString("SCHOOL"));
                // Recomputed here because a school only counts as chosen when its URL, not just
                // its name, was saved.
                schoolSelected = !TextUtils.isEmpty(PrefsUtil.getInstance().getString("SCHOOL_NET"));
                break;
            case 727:
                ((RadioButton) findViewById(R.id.radioButton2)).setChecked(true);
                ipEditText.setText(PrefsUtil.getInstance().getString("IP_NET"));
                break;
            // Any saved value other than 727 or 728, including one never saved, falls back to
            // school-platform login.
            default:
                loginType = 728;
                ((RadioButton) findViewById(R.id.radioButton1)).setChecked(true);
                break;
        }

        // The instanceof test also excludes null, so the null check inside never fails; it only
        // prefills the phone and moves focus to the password field.
        if (MyApplication.getInstance().loadData(UserInfo.class.getName()) instanceof UserInfo) {
            UserInfo usr = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());
            if (usr != null) {
                phoneEditText.setText(usr.getTel());
                passwordEditText.requestFocus();
            }
        }
        // countdownHandler is a field initializer, so it already exists when it is handed to the
        // countdown here.
        CountdownManager.getInstance().setHandler(countdownHandler);
    }

    @Override
    public int getTitleResourceId() {
        return R.string.login;
    }

    public void Click(View v) {
        switch (v.getId()) {
            case R.id.id_schoolSelect:
                // Schools are fetched only once per screen; after that the cached list is shown
                // directly.
                if (schoolList.size() == 0) {
                    requestSchoolList();
                } else {
                    showSchoolDialog();
                }
                break;
            case R.id.id_codeButton:
                // Only the code button checks the phone format; login checks only that the field
                // is not empty.
                if (!InputValidator.isPhoneNumber(phoneEditText.getText().toString())) {
                    showToast(getString(R.string.input_phone_please));
                    return;
                }
                execute(new VerifyCodeRequest(phoneEditText.getText().toString(), 2), null, 0);
                break;
            case R.id.id_loginButton:
                if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
                    showToast(R.string.input_phone_please);
                    return;
                }

                if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    showToast(R.string.password_not_null);
                    return;
                }
                // A school login needs a chosen school because its URL was already set in
                // AppSession when it was picked, while an IP login sets the server URL from the
                // field right here, before the request is sent.
                switch (loginType) {
                    case 728:
                        if (!schoolSelected) {
                            showToast(R.string.select_school);
                            return;
                        }
                        break;
                    case 727:
                        if (TextUtils.isEmpty(ipEditText.getText().toString())) {
                            showToast(R.string.tip_input_sip);
                            return;
                        }
                        AppSession.getInstance().setServerUrl(ipEditText.getText().toString());
                        try {
                            // A failed save is only printed; the URL already set in AppSession
                            // still applies to this login.
                            PrefsUtil.getInstance().putValue("IP_NET", ipEditText.getText().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                execute(new LoginByTelRequest(phoneEditText.getText().toString(), passwordEditText.getText().toString(), ""), null, 0);
                break;
            default:
        }
    }

    private void requestSchoolList() {
        execute(new SchoolListRequest(), null, 0);
    }

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);
        if (protocol instanceof LoginByTelRequest) {
            LoginByTelRequest resp = (LoginByTelRequest) protocol;
            loginUser = resp.getUser();
            downloadBackground(resp.getSImg());
            switch (loginUser.getUserType()) {
                // User type 1 saves the account as "tel,password" plus the full user, then either
                // shows a membership tip and stays here (the return skips finish) or opens
                // MainActivity and closes this screen.
                case 1:
                    PrefsUtil.getInstance().putString("ACCOUNT", loginUser.getTel() + "," + loginUser.getPassword());
                    MyApplication.getInstance().saveData(UserInfo.class.getName(), loginUser);
                    // Opening is blocked only when the membership needs opening and its status is
                    // anything other than 1.
                    if (loginUser.getMember().isNeedOpen() && loginUser.getMember().getMemberStatus() != 1) {
                        new TipDialog(this, loginUser.getMember().getContent()).show();
                        return;
                    } else {
                        startActivity(new Intent(this, MainActivity.class).putExtra(LoginByTelActivity.class.getName(), entryMode));
                    }
                    finish();
                    break;
                // User type 2 lists course names in the same order as courses, so the tapped index
                // which picks the matching HomeWork for SelectCourseRequest.
                case 2:
                    List<HomeWork> courses = resp.getCourses();
                    String[] courseNames = new String[courses.size()];
                    for (int i = 0; i < courses.size(); i++) {
                        courseNames[i] = courses.get(i).getName();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("课程选择");
                    builder.setItems(courseNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            execute(new SelectCourseRequest(courses.get(which)), null, 0);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                // Any other user type just closes the screen without saving anything.
                default:
                    finish();
                    break;
            }
        }
        if (protocol instanceof SchoolListRequest) {
            //获取学校列表
            schoolList = ((SchoolListRequest) protocol).getSchools();
            showSchoolDialog();
        }

        if (protocol instanceof SelectCourseRequest) {

            // Reached after a course was picked from the type-2 dialog, so loginUser holds the
            // user from that login response; the course is saved as "id,name" before the teacher
            // Main screen opens.
            HomeWork course = ((SelectCourseRequest) protocol).getCourse();
            PrefsUtil.getInstance().putString("ACCOUNT", loginUser.getTel() + "," + loginUser.getPassword());
            PrefsUtil.getInstance().putString("COURSE", course.getId() + "," + course.getName());
            loginUser.setCourseName(course.getName());
            loginUser.setCourseId(course.getTeacherId());
            MyApplication.getInstance().saveData(UserInfo.class.getName(), loginUser);
            startActivity(new Intent(this, Main.class).putExtra(LoginByTelActivity.class.getName(), entryMode));
            finish();
        }
        if (protocol instanceof VerifyCodeRequest) {
            // Success restarts the countdown, which disables the code button through
            // countdownHandler until it ends.
            passwordEditText.requestFocus();
            CountdownManager.getInstance().restart();
            showToast(R.string.code_sended);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared countdown so it does not keep ticking after the screen is gone.
        CountdownManager.getInstance().cancel();
    }

    Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 carries the remaining time as a String of milliseconds, shown in seconds,
            // e.g. "45000" displays 45; message 2 means it ended and the button is enabled again.
            switch (msg.what) {
                case 1:
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText(getString(R.string.code_sended_hint, Long.valueOf((String) msg.obj) / 1000));
                    break;
                case 2:
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.get_code_again);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler run its own handleMessage as well.
            return false;
        }
    });

    private void showSchoolDialog() {
        if (schoolDialog == null) {
            schoolDialog = new SchoolPicker<>(this);
        }

        // Data is set on every open because schoolList may have been replaced since the picker was
        // built.
        schoolDialog.setData(schoolList);
        schoolDialog.setCyclic(false);
        schoolDialog.setTitle(getString(R.string.select_school));
        schoolDialog.setCancelable(true);
        schoolDialog.setOnSelectedListener(new SchoolPicker.OnSchoolSelectedListener() {
            @Override
            public void onSelected(int position, int options2, int options3) {
                schoolSelected = true;
                ((Button) findViewById(R.id.id_schoolSelect)).setText(schoolList.get(position).getName());
                String schoolUrl = schoolList.get(position).getUrl();
                AppSession.getInstance().setServerUrl(schoolUrl);
                try {
                    PrefsUtil.getInstance().putValue("SCHOOL_NET", schoolUrl);
                    PrefsUtil.getInstance().putValue("SCHOOL", schoolList.get(position).getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        schoolDialog.show();
    }

    //登陆方式选择
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Runs for user taps and for the setChecked calls in initView; it only ever sets
        // schoolSelected to true, never back to false.
        switch (checkedId) {
            case R.id.radioButton2:
                findViewById(R.id.id_ipLayoutPart).setVisibility(View.VISIBLE);
                findViewById(R.id.id_schoolLayoutPart).setVisibility(View.GONE);
                loginType = 727;
                break;
            case R.id.radioButton1:
                findViewById(R.id.id_ipLayoutPart).setVisibility(View.GONE);
                findViewById(R.id.id_schoolLayoutPart).setVisibility(View.VISIBLE);
                loginType = 728;
                String schoolUrl = PrefsUtil.getInstance().getString("SCHOOL_NET");
                if (!TextUtils.isEmpty(schoolUrl)) {
                    //已经选择过学校,直接显示学校信息
                    ((Button) findViewById(R.id.id_schoolSelect)).setText(PrefsUtil.getInstance().getString("SCHOOL"));
                }
                // The server URL is set to the saved school URL even when none was saved, so
                // switching back from IP login drops the typed IP address from the session.
                AppSession.getInstance().setServerUrl(schoolUrl);
                if (!TextUtils.isEmpty(schoolUrl)) {
                    schoolSelected = true;
                }
                break;

            default:
                break;
        }
        try {
            // Saved after every switch so the next launch restores the same login type.
            PrefsUtil.getInstance().putValue("LOGIN_TYPE", loginType);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
