/*
 * Shows the member's avatar, name and membership state, and lets the user choose a one-month or
 * six-month plan and pay with one of two buttons. A BuyMemberRequest returns a pre-order id that
 * PayManager turns into a payment. The result comes back either through payHandler or through a
 * local broadcast. On success either path sends a MemberRequest whose member data replaces the
 * user's, is saved and is redrawn. In finishSelf, that saved status decides which screen follows
 * when the page closes.
 */
package com.selnovia.wxhks.ui.i;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;
import app.util.ToastUtil;
import app.net.protocol.Request;

import core.exception.NotLoggedInException;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.UserInfo;
import com.selnovia.common.utils.RoundedCornersTransformation;
import com.selnovia.common.utils.SpanTagHandler;
import com.selnovia.common.utils.pay.PayManager;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.request.BuyMemberRequest;
import com.selnovia.wxhks.request.MemberRequest;
import com.selnovia.wxhks.ui.H5BrowerActivity;
import com.selnovia.wxhks.ui.LoginActivity;
import com.selnovia.wxhks.ui.MainActivity;

import image.loader.core.ImageLoader;
import image.loader.core.ImageRequest;

public class VipCenterActivity extends BaseActivity implements View.OnClickListener {
	private UserInfo user;
	private Drawable vipIcon;
	/**
	 * fromLogin comes from the plain EXTRA flag and openedByLogin from an extra keyed by
	 * LoginActivity's class name; finishSelf treats the two differently.
	 */
	private boolean fromLogin, openedByLogin;
	private TextView monthPriceText, yearPriceText;
	private LinearLayout monthTab, yearTab;
	private ImageView monthCheck, yearCheck;

	@Override
	public int getLayoutId() {
		return R.layout.activity_mei;
	}

	@Override
	public int getTitleResourceId() {
		return R.string.vip_center;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setBackResourceId(R.drawable.abc_ic_ab_back_material, -1);
		fromLogin = getIntent().getBooleanExtra("EXTRA", false);
		openedByLogin = getIntent().getBooleanExtra(LoginActivity.class.getName(), false);
		try {
			// getUsr throws NotLoggedInException when no user is signed in; the early return keeps
			// the rest of setup from using a null user.
			user = getUsr();
		} catch (NotLoggedInException e) {
			e.printStackTrace();
			// No signed-in user to show: the screen closes.
			finish();
			return;
		}

		vipIcon = getResources().getDrawable(R.drawable.vip_icon);
		// setCompoundDrawables only draws a drawable whose bounds are set, so the intrinsic size
		// is applied once here before updateVipStatus attaches the icon.
		vipIcon.setBounds(0, 0, vipIcon.getIntrinsicWidth(), vipIcon.getIntrinsicHeight());

		ImageRequest loader = ImageLoader.with(this).load(user.getImage());
		loader.placeholder(R.drawable.icon_avatar);
		loader.transform(new RoundedCornersTransformation(VipCenterActivity.this, 5)); // 圆角
		loader.into((ImageView) findViewById(R.id.avatar_iv));
		((TextView) findViewById(R.id.nick_name_tv)).setText(user.getName());
		updateVipStatus();

		monthPriceText = (TextView) findViewById(R.id.tv_monthpack_price);
		yearPriceText = (TextView) findViewById(R.id.tv_quarterpack_price);

		monthTab = (LinearLayout) findViewById(R.id.tv_tab_month);
		yearTab = (LinearLayout) findViewById(R.id.tv_tab_quarter);
		monthCheck = (ImageView) findViewById(R.id.iv_month);
		yearCheck = (ImageView) findViewById(R.id.iv_quarter);

		// Starts with the one-month plan selected; this needs the six views found above, and
		// submitOrder later reads the month tab's selected state.
		selectPlan(true);

		findViewById(R.id.btn_pay_ali).setOnClickListener(this);
		findViewById(R.id.btn_pay_wx).setOnClickListener(this);

		IntentFilter filter = new IntentFilter("com.selnovia.wxhks.wx.pay.action");
		// Payment results can also arrive as a local broadcast with this action; onDestroy
		// unregisters the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
	}

	/**
	 * Redraws the name icon, state text and tips from the member status. Status 0 clears the icon,
	 * takes the state text from the vip_status array at index 0 and hides the tips. Status 1 shows
	 * the VIP icon, the renewal tip and the state with the expiry date. Status 2 clears the icon
	 * and shows the overdue state with the expiry date and a reopen tip. Any other status leaves
	 * the views as they were.
	 */
	private void updateVipStatus() {
		switch (user.getMember().getMemberStatus()) {
			case 0:
				((TextView) findViewById(R.id.nick_name_tv)).setCompoundDrawables(null, null, null, null);
				((TextView) findViewById(R.id.member_state)).setText(getResources().getStringArray(R.array.vip_status)[user.getMember().getMemberStatus()]);
				findViewById(R.id.member_tips).setVisibility(View.GONE);
				break;
			case 1: // 会员有效
				((TextView) findViewById(R.id.nick_name_tv)).setCompoundDrawables(null, null, vipIcon, null);
				findViewById(R.id.member_tips).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.member_tips)).setText("您可以续费，延长您的会员有效期哦！");
				((TextView) findViewById(R.id.member_state)).setText(getString(R.string.marshal_vip_state, user.getMember().getExpireDate()));
				break;
			case 2: // 会员已过期
				((TextView) findViewById(R.id.nick_name_tv)).setCompoundDrawables(null, null, null, null);
				findViewById(R.id.member_tips).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.member_state)).setText(getString(R.string.overdue_vip_state, user.getMember().getExpireDate()));
				((TextView) findViewById(R.id.member_tips)).setText("您可以重新开通会员，继续使用app。");
				break;
		}
	}

	/**
	 * Marks the month views selected when one is true and the six-month views otherwise. Each
	 * price view keeps its own label and price (1个月 with getOneMonth, 6个月 with getSixMonth), but
	 * the format string follows the selection. The selected plan is formatted with
	 * tv_monthpack_price and the other with tv_quarterpack_price. For example, choosing six months
	 * formats the six-month text with tv_monthpack_price.
	 */
	private void selectPlan(boolean one) {
		monthPriceText.setSelected(one);
		monthTab.setSelected(one);
		monthCheck.setSelected(one);
		yearPriceText.setSelected(!one);
		yearTab.setSelected(!one);
		yearCheck.setSelected(!one);
		monthPriceText.setText(Html.fromHtml(getString(one ? R.string.tv_monthpack_price : R.string.tv_quarterpack_price,
				"1个月", user.getMember().getOneMonth()), null, new SpanTagHandler(1.3f)));
		yearPriceText.setText(Html.fromHtml(getString(!one ? R.string.tv_monthpack_price : R.string.tv_quarterpack_price,
				"6个月", user.getMember().getSixMonth()), null, new SpanTagHandler(1.3f)));
	}

	public void Click(View view) {
		// Tab click handler: the month tab selects the one-month plan, and any other view that
		// calls it selects six months.
		selectPlan(view.getId() == R.id.tv_tab_month);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add("开通说明");
		// The item carries an intent to H5 page 11, so selecting it opens that page unless
		// onOptionsItemSelected handles the item first.
		item.setIntent(new Intent(this, H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(), 11));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The ali button orders with pay type 2 and the wx button with type 1;
			// BuyMemberRequest hands that type back to PayManager in onSuccess.
			case R.id.btn_pay_ali:
				submitOrder(2);
				break;
			case R.id.btn_pay_wx:
				submitOrder(1);
				break;
		}
	}

	private void submitOrder(int type) {
		// A selected month tab orders 1 month, otherwise 6, matching the two plans selectPlan can
		// show.
		int month = monthTab.isSelected() ? 1 : 6; // 转换成月份
		execute(new BuyMemberRequest(month, type), null, 0);
	}


	@Override
	public void finishSelf() {
		// Redirects before closing. When opened with EXTRA, the page goes to MainActivity if the
		// member is now active (status 1) and back to LoginActivity otherwise. When opened from
		// login, it goes to MainActivity only if the member is active. With both flags set and an
		// active member, both branches start MainActivity.
		if (fromLogin)
			startActivity(new Intent(this, user.getMember().getMemberStatus() == 1 ? MainActivity.class : LoginActivity.class));
		if (openedByLogin && user.getMember().getMemberStatus() == 1)
			startActivity(new Intent(this, MainActivity.class));
		super.finishSelf();
	}

	@Override
	public void onBackPressed() {
		// Back goes through finishSelf, so the same redirects apply to the back key.
		finishSelf();
	}

	@Override
	public void onSuccess(Request protocol) {
		super.onSuccess(protocol);
		if (protocol instanceof BuyMemberRequest) {
			// The buy result carries the pay type and the pre-order id; PayManager reports the
			// outcome to payHandler.
			PayManager.getInstance().pay(((BuyMemberRequest) protocol).getType(), this,
					((BuyMemberRequest) protocol).getPreId(), payHandler);
		}
		if (protocol instanceof MemberRequest) {
			// The refreshed member replaces the old one and is stored under the UserInfo key
			// before redrawing, so finishSelf sees the new status.
			user.setMember(((MemberRequest) protocol).getMember());
			MyApplication.getInstance().saveData(UserInfo.class.getName(), user);
			updateVipStatus();
		}
	}

	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 9000 counts as paid and refreshes the member data, 8000 only shows a
			// pending-confirmation toast, and any other code shows a failure toast.
			switch (msg.what) {
				case 9000:
					fetchUserInfo();
					break;
				case 8000:
					ToastUtil.getInstance().showShort(VipCenterActivity.this, "支付结果确认中");
					break;
				default:
					ToastUtil.getInstance().showShort(VipCenterActivity.this, "支付失败");
					break;
			}
		}
	};

	BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The data extra defaults to 1, which no case handles, so a broadcast without it does
			// nothing; 0 refreshes the member data, 3 shows a failure toast and 2 a cancel toast.
			switch (intent.getIntExtra("data", 1)) {
				case 0:  //支付成功返回
					fetchUserInfo();
					break;
				case 3: //支付失败返回
					ToastUtil.getInstance().showShort(VipCenterActivity.this, "支付失败");
					break;
				case 2: //支付取消
					ToastUtil.getInstance().showShort(VipCenterActivity.this, "用户取消");
					break;
			}
		}
	};

	private void fetchUserInfo() {
		// The result of this request is applied in onSuccess, which stores and redraws the member
		// state.
		execute(new MemberRequest(), null, 0);
	}
}
