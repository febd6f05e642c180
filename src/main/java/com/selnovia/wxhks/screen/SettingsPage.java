/*
 * Builds the settings screen. It reads the saved UserInfo, sends each row's click to a screen, a
 * request or an action, and shows the image cache size. Clearing the cache runs on a worker
 * thread, which posts message codes to the handler field. The handler shows a progress dialog,
 * then dismisses it and rereads the size. The same handler is passed to UpgradeHelper when an
 * UpgradeRequest succeeds.
 */
package com.selnovia.wxhks.screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.MyApplication;
import app.net.protocol.Request;
import app.ui.BaseFragment;
import app.util.FileUtil;
import app.util.ProgressHelper;

import com.selnovia.common.model.UserInfo;
import com.selnovia.common.utils.RoundedCornersTransformation;
import com.selnovia.common.utils.UpgradeHelper;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.request.UpgradeRequest;
import com.selnovia.wxhks.ui.H5BrowerActivity;
import com.selnovia.wxhks.ui.i.AboutActivity;
import com.selnovia.wxhks.ui.i.ChangePasswordActivity;
import com.selnovia.wxhks.ui.i.VipCenterActivity;

import image.loader.core.ImageLoader;
import image.loader.core.ImageRequest;

import java.io.File;

/**
 * 设置界面
 */
public class SettingsPage extends BaseFragment implements View.OnClickListener {

    private UserInfo user;

    public UpgradeHelper updateChecker;

    @Override
    public int getLayoutId() {
        return R.layout.screen_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // This can be null when no user is saved. initView then stops before filling the profile
        // section.
        user = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());

        getView().findViewById(R.id.clearpassword).setOnClickListener(this);
        getView().findViewById(R.id.clearcache).setOnClickListener(this);
        getView().findViewById(R.id.scanmessage).setOnClickListener(this);
        getView().findViewById(R.id.updata).setOnClickListener(this);
        getView().findViewById(R.id.about).setOnClickListener(this);
        getView().findViewById(R.id.logoff).setOnClickListener(this);

        getView().findViewById(R.id.vipUpgrade).setOnClickListener(this);
        getView().findViewById(R.id.vipTips).setOnClickListener(this);

        File file = new File(FileUtil.imageCacheDir);
        // If the cache directory is absent, the label shows "0M" instead of measuring a path that
        // does not exist.
        if (file.exists()) {
            ((TextView) getView().findViewById(R.id.cache)).setText(FileUtil.FileSizeUtil.getFormattedSize(
                    FileUtil.imageCacheDir));
        } else {
            ((TextView) getView().findViewById(R.id.cache)).setText("0M");
        }

        // It is created before the null-user return, so the update button still works when no user
        // is loaded.
        updateChecker = new UpgradeHelper();

        if (null == user) {
            return;
        }
        ImageRequest request = ImageLoader.with(getActivity()).load(user.getImage());
        request.placeholder(R.drawable.icon_default);
        request.transform(new RoundedCornersTransformation(getActivity(), 5));
        request.into((ImageView) getView().findViewById(R.id.icon));
        ((TextView) getView().findViewById(R.id.info)).setText(user.getName() + "   " + user.getAccount() + "\n" + user.getTerm() + " " + user.getClassName() + "\n" + user.getCollege());

        // When isNeedOpen is false, both the VIP tips row and the upgrade row are hidden.
        // Otherwise they keep their layout visibility.
        if (!user.getMember().isNeedOpen()) {
            getView().findViewById(R.id.vipTips).setVisibility(View.GONE);
            getView().findViewById(R.id.vipUpgrade).setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logoff:
                MyApplication.getInstance().onSessionExpired();
                break;
            case R.id.clearcache:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        // Order matters here. 741 shows the progress dialog before the reset, and
                        // 169 dismisses it and refreshes the size afterwards. Both go through the
                        // handler, so this thread never touches views.
                        handler.sendEmptyMessage(741);
                        FileUtil.resetCacheDirs();
                        handler.sendEmptyMessage(169);
                    }
                }).start();
                break;
            case R.id.clearpassword:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.scanmessage:
                startActivity(new Intent(getActivity(), H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(), 1));
                break;
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.updata:
                // The reply arrives in onSuccess, which hands it to updateChecker.
                sendRequest(new UpgradeRequest(), null, 0);

                break;
            case R.id.vipTips:
                startActivity(new Intent(getActivity(), H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(), 12));
                break;
            case R.id.vipUpgrade:
                startActivity(new Intent(getActivity(), VipCenterActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 使用Handler同步方法
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler runs on the looper of the thread that constructed the fragment, so that
            // must be the UI thread for these view updates. Codes 169 and 741 come from the cache
            // thread. No code in this class sends -1, but UpgradeHelper also receives this
            // handler.
            switch (msg.what) {
                case 169:
                    // After the reset, the size is recomputed so the label reflects the emptied
                    // cache.
                    ProgressHelper.getInstance().dismiss();
                    ((TextView) getView().findViewById(R.id.cache)).setText(FileUtil.FileSizeUtil.getFormattedSize(
                            FileUtil.imageCacheDir));
                    break;
                case 741:
                    ProgressHelper.getInstance().showIfNeeded(getActivity(), true);
                    break;
                case -1:
                    showToast(R.string.lastversion_hint);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing on
            // a plain Handler.
            return false;
        }
    });

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);
        if (protocol instanceof UpgradeRequest) {
            // Passes the handler so the helper can post messages that handleMessage then
            // processes.
            updateChecker.handleResponse((UpgradeRequest) protocol, getActivity(), true, handler);
        }
    }
}
