/*
 * Splash screen that waits for two separate events before it leaves: a three-second countdown and
 * a check of the stored account. The countdown posts message 10000 to handler, which sets
 * timerFinished. The account check either ends at once or runs a LoginRequest, and for user type 2
 * possibly a SelectCourseRequest; their callbacks set accountChecked. Each event calls
 * navigateNext, which does nothing until both flags are set. When a server address was restored,
 * the first pass runs an upgrade check instead, and every upgrade outcome sets needLogin so that a
 * second pass opens the main, teacher or login screen.
 */
package com.selnovia.wxhks.ui;

import core.error.NetworkException;
import core.util.log.AppLogger;
import app.MyApplication;
import app.net.protocol.Request;
import app.net.request.SelectCourseRequest;
import app.notify.NotificationBase;
import app.timer.CountdownTimer;
import app.util.FileUtil;
import app.util.PrefsUtil;
import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.UserInfo;
import com.selnovia.common.session.AppSession;
import com.selnovia.common.utils.UpgradeHelper;
import com.selnovia.teacher.ui.Main;
import com.selnovia.wxhks.model.HomeWork;
import com.selnovia.wxhks.request.LoginRequest;
import com.selnovia.wxhks.request.UpgradeRequest;
import com.selnovia.wxhks.dialog.PrivacyDialog;
import com.selnovia.wxhks.dialog.TipDialog;
import com.selnovia.wxhks.R;
import image.loader.core.ImageLoader;
import image.loader.core.ImageRequest;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.List;

public class LoadingActivity extends BaseActivity {


	@Override
	public int getTitleResourceId() {
		return 0;
	}

	@Override
	public void initView(Bundle savedinstance) {
		setContentView(R.layout.activity_loading);
		PrefsUtil.getInstance().getBoolean("First");
	
		loadStartImage();
		intent = new Intent();
		upgradeHelper = new UpgradeHelper();
		// The stored login type picks which saved address becomes the server URL. With any other
		// value no URL is restored and needLogin starts true, so navigateNext skips the upgrade
		// check.
		int type = PrefsUtil.getInstance().getInt("LOGIN_TYPE");
		switch (type)
		{
			case 727:
				AppSession.getInstance().setServerUrl(PrefsUtil.getInstance().getString("IP_NET"));
				break;
			case 728:
				AppSession.getInstance().setServerUrl(PrefsUtil.getInstance().getString("SCHOOL_NET"));
				break;
			default:
				needLogin = true;
		}
		intent.setClass(this,MainActivity.class);
		// Forwards the notification extra from the launching intent, so the next screen receives
		// it whatever class navigateNext later assigns.
		intent.putExtra(NotificationBase.class.getName(), getIntent().getSerializableExtra(NotificationBase.class.getName()));
		// Fires once after 3000 ms with what = 10000, which matches the timer case in handler;
		// ticks are ignored.
		new CountDownHandler(3000, 1000, handler, 10000).start();

		// Auto-login only starts once the privacy agreement is accepted, either stored earlier or
		// through the dialog, so accountChecked stays false until then.
		if(!PrefsUtil.getInstance().getBoolean("PRIVACYPROTOCOL")) {
			PrivacyDialog privacyDialog = new PrivacyDialog(LoadingActivity.this);
			privacyDialog.setListener(new PrivacyDialog.PrivacyListener() {
				@Override
				public void onAgreed() {
					onPrivacyAccepted();
				}
			});
			privacyDialog.show();
		} else {
			onPrivacyAccepted();
		}


	}

	//用户同意隐私协议后的回调方法
	private void onPrivacyAccepted() {
		autoLogin();
	}

	private boolean needLogin = false;
	private boolean accountChecked = false;
	private boolean timerFinished = false;
	private UpgradeHelper upgradeHelper;

	/**
	 * Any exception while loading drops the "START" key, so a failing value is not retried on the
	 * next launch. The image is only loaded when FileUtil.deleteIfEmpty returns true.
	 */
	private void loadStartImage() {
		try {
			String img = (String) PrefsUtil.getInstance().getValue("START", "");
			if (TextUtils.isEmpty(img)) {
				return;
			}
			if (FileUtil.deleteIfEmpty(img)) {
				AppLogger.getInstance().log(img);
				ImageRequest request=ImageLoader.with(this).load(img);
				request.centerCrop();
				request.placeholder(R.drawable.start_default);
				request.animate(true);
				request.into((ImageView)findViewById(R.id.image));
			}
		}catch (Exception e){
			e.printStackTrace();
			PrefsUtil.getInstance().removeKey("START");
		}
	}

	/**
	 * Called by every event; the two guards let it run only after both the timer and the account
	 * check have finished. With needLogin false it starts the upgrade check and returns, and the
	 * upgrade result sets needLogin and calls back here. A logged-in user of type 1 goes to
	 * MainActivity and type 2 goes to Main; other types keep the intent's earlier class. Without a
	 * user it goes to LoginActivity.
	 */
	private void navigateNext() {
		if (!timerFinished)return;
		if (!accountChecked)return;
		if (!needLogin) {
			checkUpgrade();
		} else {
			if (user != null) {
				switch (user.getUserType()) {
					case 1:
						intent.setClass(LoadingActivity.this, MainActivity.class);
						break;
					case 2:
						intent.setClass(LoadingActivity.this, Main.class);
						break;
				}
				// A pending membership notice keeps the splash open without starting the next
				// screen.
				if(showAccountNotice())return;
			}
			else intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finishSelf();
		}
	}


	Intent intent;


	String selectedCourse = "";

	/**
	 * "ACCOUNT" holds "account,password" split at the first comma, so "u,p,q" gives account "u"
	 * and password "p,q". "COURSE" holds "id,name"; for "12,Math" selectedCourse becomes "12". A
	 * missing or comma-less account ends the check with no user.
	 */
	private void autoLogin() {
		String savedAccount = PrefsUtil.getInstance().getString("ACCOUNT");
		String course = PrefsUtil.getInstance().getString("COURSE");

		if (TextUtils.isEmpty(savedAccount)) {
			markAccountChecked();
			return;
		}
		int i = savedAccount.indexOf(",");
		if (i == -1) {
			markAccountChecked();
			return;
		}
		String account = savedAccount.substring(0, i);
		String password = savedAccount.substring(i + 1);
		if (!TextUtils.isEmpty(course)) {
			i = course.indexOf(",");
			if (i != -1)
				selectedCourse = course.substring(0, i);
		}
		execute(new LoginRequest(account, password, selectedCourse), null, -1);
	}

	private void markAccountChecked() {
		accountChecked = true;
		navigateNext();
	}

	@Override
	public void onSuccess(Request protocol) {
		if (protocol instanceof LoginRequest) {
			// Only login results pass through the superclass handler here.
			super.onSuccess(protocol);
			LoginRequest loginRequest = (LoginRequest) protocol;
			user = loginRequest.getUser();
			downloadBackground(loginRequest.getSImg());
			MyApplication.getInstance().saveData(UserInfo.class.getName(), user);
			List<HomeWork> courses;
			switch (user.getUserType()) {
				case 2:
					// Without a stored course a type-2 user must pick one. Returning here leaves
					// accountChecked false, so navigation waits for the SelectCourseRequest
					// callbacks.
					if (TextUtils.isEmpty(selectedCourse)) {
						courses = loginRequest.getCourses();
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

					break;
				case 1:
					PrefsUtil.getInstance().removeKey("COURSE");
					break;
			}
			accountChecked = true;
			navigateNext();
		}
		if (protocol instanceof UpgradeRequest) {
			// The helper reports its outcome through handler messages -1, 0 or 3; each of these
			// sets needLogin and retries navigation.
			upgradeHelper.handleResponse((UpgradeRequest) protocol, this, false, handler);
		}
		if (protocol instanceof SelectCourseRequest) {
			HomeWork course = ((SelectCourseRequest) protocol).getCourse();
			user.setCourseName(course.getName());
			user.setCourseId(course.getTeacherId());
			MyApplication.getInstance().saveData(UserInfo.class.getName(), user);
			accountChecked = true;
			navigateNext();
		}
	}

	UserInfo user;

	/**
	 * Back is swallowed so the splash cannot be left before routing.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Returns true after showing the member content when membership needs opening and the status
	 * is not 1.
	 */
	private boolean showAccountNotice(){
        if(user.getMember().isNeedOpen()&&user.getMember().getMemberStatus()!=1){
			TipDialog dialog = new TipDialog(this, user.getMember().getContent());
			dialog.show();
			return true;
		}
		return false;
	}

	//判断网络问题错误弹窗是否出现过
	private boolean errorDialogShown = false;

	/**
	 * A network error only shows the dialog and sets no flag, so navigation stops there; the
	 * dialog's button closes the activity. Other login or course failures clear the cached user
	 * and course, so routing falls through to LoginActivity. A failed upgrade check just sets
	 * needLogin.
	 */
	@Override
	public void onFailed(Request protocol, Throwable e) {
		AppLogger.getInstance().error(e);
		if(e instanceof NetworkException){
			showNetworkError();
			return;
		}
		if (protocol instanceof LoginRequest) {
			accountChecked = true;
			user = null;
			MyApplication.getInstance().removeData(UserInfo.class.getName());
			PrefsUtil.getInstance().removeKey("COURSE");
			navigateNext();
		}
		if (protocol instanceof UpgradeRequest) {
			needLogin = true;
			navigateNext();
		}
		if (protocol instanceof SelectCourseRequest) {
			MyApplication.getInstance().removeData(UserInfo.class.getName());
			PrefsUtil.getInstance().removeKey("COURSE");
			accountChecked = true;
			user = null;
			navigateNext();
		}
	}

	private void showNetworkError(){
		// Several requests can fail together; the flag keeps it to one dialog.
		if(errorDialogShown)return;
		errorDialogShown = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.network_error_title);
		builder.setMessage(R.string.no_internet);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}



	private void checkUpgrade() {

		execute(new UpgradeRequest(), null, -1);

	}

	class CountDownHandler extends CountdownTimer {
		int messageWhat;

		Handler handler;

		public CountDownHandler(long timeLengthInMill,
								long timesInterval, Handler handler, int what) {
			super(timeLengthInMill, timesInterval);
			this.handler = handler;
			messageWhat = what;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(messageWhat);
		}
	}

	/**
	 * If the permission is refused, the upgrade still starts, with false. Once it is granted,
	 * external directories are prepared first and the upgrade starts with true.
	 */
	@Override
	public void onPermissionDenied(int requestCode, String... permission) {
		upgradeHelper.startUpgrade(false);
	}

	@Override
	public void onPermissionGranted(int requestCode, String... permission) {
		super.onPermissionGranted(requestCode, permission);
		FileUtil.initExternalDirs();
		upgradeHelper.startUpgrade(true);
	}

	/**
	 * The no-argument denial closes the splash.
	 */
	@Override
	public void onPermissionDenied() {
		super.onPermissionDenied();
		finish();
	}

	/**
	 * Built at field initialization, so it exists before initView hands it to the countdown.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case -1: {
					showToast(R.string.upgrade_failed);
					needLogin = true;
					navigateNext();
				}
				break;
				case 0:
					needLogin = true;
					navigateNext();
					break;
				case 3:
					needLogin = true;
					navigateNext();
					break;
				case 10000:
					timerFinished = true;
					navigateNext();
					break;
			}
			return false;
		}
	});

}
