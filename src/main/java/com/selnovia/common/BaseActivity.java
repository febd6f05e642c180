/*
 * Base activity that adds a toolbar title and back button, login checks against the stored user, a
 * startup background download, and a permission flow for taking or picking photos. Permission
 * requests go through PermissionUtil: checkPermission stores the re-ask flag and two dialog texts
 * in fields, and its callback either re-requests, shows an explanation dialog, or reports the
 * grant to onPermissionGranted, which records per-permission status fields. Denials later reported
 * through onPermissionDenied read those fields, so each checkPermission call replaces the texts
 * used for earlier requests.
 */
package com.selnovia.common;

import core.exception.NotLoggedInException;
import core.permission.PermissionCallback;
import core.permission.PermissionChecker;
import core.permission.PermissionListener;
import core.permission.PermissionUtil;
import app.MyApplication;
import app.Activity.BaseAppCompatFragmentActivity;
import core.util.CameraUtil;
import app.util.FileUtil;
import app.util.PrefsUtil;
import download.DownloadManager;
import download.info.DownloadInfo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selnovia.common.model.UserInfo;
import com.selnovia.common.session.AppSession;

import java.io.IOException;
import java.util.Arrays;

public abstract class BaseActivity extends BaseAppCompatFragmentActivity implements PermissionListener {
    /**
     * CAMERA and ALBUM select the photo source in showCamera and requestExternalStoragePermission;
     * other values do nothing in either switch.
     */
    public static final int CAMERA = 1;
    public static final int ALBUM = 2;

    /**
     * Photo source last passed to showCamera.
     */
    int mPhotoType;

    private static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 110;
    private static final int REQUEST_CAMERA_ACCESS_PERMISSION = 111;
    public static final int REQUEST_PHONE_STATE_ACCESS_PERMISSION = 112;
    /**
     * Path from CameraUtil.getCameraPath, set only when the camera source is chosen.
     */
    public String mPath;
    /**
     * Set by checkPermission; while false, onPermissionDenied does nothing.
     */
    private boolean needReAsk;
    /**
     * Each status field here and below is set to 3 when onPermissionGranted receives its
     * permission; nothing in this class resets them.
     */
    public int mPhonePermissionStatus;
    public int mCallPhonePermissionStatus;
    public int mStoragePermissionStatus;
    public int mCameraPermissionStatus;
    public int mLocationPermissionStatus;
    /**
     * Both description fields keep the texts from the last checkPermission call so
     * onPermissionDenied can show the denied text or pass both to a repeated checkPermission.
     */
    private String mAccessDescription;
    private String mDeniedDescription;


    @Override
    public void initView(Bundle savedInstanceState) {
        // 页面被重建时恢复服务器地址
        if (savedInstanceState != null) {
            // Type 727 restores the address saved under IP_NET and 728 the one under SCHOOL_NET;
            // any other value leaves the session's server address unchanged.
            int loginType = PrefsUtil.getInstance().getInt("LOGIN_TYPE");
            switch (loginType) {
                case 727:
                    AppSession.getInstance().setServerUrl(PrefsUtil.getInstance().getString("IP_NET"));
                    break;
                case 728:
                    AppSession.getInstance().setServerUrl(PrefsUtil.getInstance().getString("SCHOOL_NET"));
                    break;
            }
        }

        super.initView(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setTextColor(getResources().getColor(android.R.color.background_light));
    }

    @Override
    public boolean isUseCustomeFrameLayout() {
        return false;
    }

    @Override
    public void setTitle(int id) {
        ((TextView) findViewById(R.id.title)).setText(id);
    }

    public void setTitle(String str) {
        ((TextView) findViewById(R.id.title)).setText(str);
    }

    /**
     * Replaces the toolbar navigation icon and makes a tap on it call finishSelf.
     */
    public void setBack() {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });
    }

    /**
     * Records under START the local path of the background image; an empty or null URL stores an
     * empty string and returns.
     */
    public void downloadBackground(final String background) {
        if (TextUtils.isEmpty(background)) {
            try {
                PrefsUtil.getInstance().putValue("START", "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // The file name is the text after the last slash, so "img/bg/start.png" becomes
        // downloadDir + "start.png"; a URL with no slash uses the whole string.
        String filename = FileUtil.downloadDir + background.substring(background.lastIndexOf('/') + 1);
        // A download into downloadDir, with no listener, starts only when FileUtil.deleteIfEmpty
        // returns false for that path.
        if (!FileUtil.deleteIfEmpty(filename)) {
            final DownloadInfo info = new DownloadInfo();
            info.setUrl(background);
            info.setPath(FileUtil.downloadDir);
            DownloadManager.getInstance(BaseActivity.this).download(info, null);
        }
        try {
            // The path is stored at once, without waiting for any download to finish.
            PrefsUtil.getInstance().putValue("START", filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True exactly when getUsr returns without throwing.
     */
    public boolean isLogin() {
        try {
            getUsr();
            return true;
        } catch (NotLoggedInException e) {
            return false;
        }
    }

    /**
     * Throws NotLoggedInException when nothing of type UserInfo is stored under the class name, or
     * when its account or token is null or empty.
     */
    public UserInfo getUsr() throws NotLoggedInException {
        Object stored = MyApplication.getInstance().loadData(UserInfo.class.getName());
        if (!(stored instanceof UserInfo))
            throw new NotLoggedInException("");
        if (TextUtils.isEmpty(((UserInfo) stored).getAccount()) || TextUtils.isEmpty(((UserInfo) stored).getToken()))
            throw new NotLoggedInException("");
        return (UserInfo) stored;
    }

    /**
     * The camera source only stores a path in mPath; the album source opens the album with request
     * code 4.
     */
    public void requestExternalStoragePermission(int type) {
        switch (type) {
            case CAMERA: {
                mPath = CameraUtil.getCameraPath(this);
                break;
            }
            case ALBUM: {
                CameraUtil.openAlbum(this, 4);
                break;
            }
        }
    }

    public void showCamera(int type) {
        mPhotoType = type;
        // Without write-storage access only the permission request is made here; the chosen source
        // is acted on only when access is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.request_write_external_access),
                    REQUEST_STORAGE_WRITE_ACCESS_PERMISSION);
        } else {
            switch (type) {
                case CAMERA: {
                    // The camera source goes through a further CAMERA check, while the album
                    // source proceeds directly.
                    checkCameraPermission();
                    break;
                }
                case ALBUM: {
                    requestExternalStoragePermission(mPhotoType);
                    break;
                }
            }
        }

    }

    /**
     * Asks for CAMERA with re-asking on, using the camera access and denied strings as the dialog
     * texts.
     */
    void checkCameraPermission() {
        checkPermission(true, REQUEST_PHONE_STATE_ACCESS_PERMISSION, getString(R.string.access_camera),
                getString(R.string.access_camera_denied), Manifest.permission.CAMERA);
    }

    @TargetApi(23)
    void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { //之前已经禁止，则需要提示用户应该允许权限，否则功能无法使用
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            // OK repeats the request with the same permission and code; cancel only closes the
            // dialog.
            builder.setTitle(R.string.permission_title)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{permission}, requestCode);
                        }
                    }).setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        } else { //第一次请求权限时，或者选中“不在提醒”的时候被禁止，则弹出权限请求对话框。
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to PermissionUtil with this activity as the listener.
        PermissionUtil.onRequestResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted(int requestCode, String... permission) {
        if (Arrays.asList(permission).contains(Manifest.permission.READ_PHONE_STATE))
            mPhonePermissionStatus = 3;
        if (Arrays.asList(permission).contains(Manifest.permission.CALL_PHONE))
            mCallPhonePermissionStatus = 3;
        if (Arrays.asList(permission).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) // 有sdcard权限
            mStoragePermissionStatus = 3;
        if (Arrays.asList(permission).contains(Manifest.permission.CAMERA)) // 有照相权限
            mCameraPermissionStatus = 3;
        if (Arrays.asList(permission).contains(Manifest.permission.ACCESS_COARSE_LOCATION)) // 有定位权限
            mLocationPermissionStatus = 3;
    }

    @Override
    public void onPermissionDenied(int requestCode, String... permission) {
        if (needReAsk) {
            // When PermissionChecker.getDenied returns null, a non-cancellable dialog lists the
            // reported permissions and its only button opens this app's settings page, then calls
            // the no-argument onPermissionDenied hook; otherwise checkPermission runs again with
            // the stored texts.
            if (PermissionChecker.getDenied(this, permission) == null) { // 被拒绝后，应该提示用户来设置权限

                // Labels follow a fixed check order and are joined by the list separator, with the
                // trailing one cut, so CAMERA plus CALL_PHONE gives the call label, then the photo
                // label, whatever the request order.
                String denyInfo = "";
                if (Arrays.asList(permission).contains(Manifest.permission.READ_PHONE_STATE)) {
                    denyInfo += "设备信息、";
                }
                if (Arrays.asList(permission).contains(Manifest.permission.CALL_PHONE)) {
                    denyInfo += "拨打电话、";
                }
                if (Arrays.asList(permission).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    denyInfo += "sdcard文件读写、";
                }
                if (Arrays.asList(permission).contains(Manifest.permission.CAMERA)) {
                    denyInfo += "照片拍摄、";
                }
                if (Arrays.asList(permission).contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    denyInfo += "位置、";
                }
                if (denyInfo.endsWith("、"))
                    denyInfo = denyInfo.substring(0, denyInfo.length() - 1);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(String.format(mDeniedDescription, denyInfo))
                        .setCancelable(false)
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(getAppDetailSettingIntent());
                                onPermissionDenied();
                            }
                        });
                builder.create().show();

            } else { // 第一次被拒绝
                checkPermission(needReAsk, requestCode, mAccessDescription, mDeniedDescription, permission);
            }
        }
    }

    /**
     * Called after the user is sent to the settings page; does nothing here.
     */
    public void onPermissionDenied() {

    }

    /**
     * 返回应用程序详细信息界面的intent
     */
    public Intent getAppDetailSettingIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SDK 9 and above open the app details screen through its settings action and a package
        // URI; older versions name the settings component directly and pass the package name as an
        // extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return intent;
    }

    /**
     * @param needReAsk 当被拒绝后会不会万一弹出对话框提示用户、去打开这个权限
     */
    public void checkPermission(boolean needReAsk, final int requestCode, final String accessDescription, String deniedDescription, final String... permissions) {
        // onPermissionDenied reads these fields later, so they are set before the request is made.
        this.needReAsk = needReAsk;
        this.mAccessDescription = accessDescription;
        this.mDeniedDescription = deniedDescription;
        PermissionUtil.request(this, requestCode, new PermissionCallback() {
            @Override
            public void onGranted(Activity activity, int requestCode, int[] grantResults, String... permission) {
                onPermissionGranted(requestCode, permission);
            }

            @Override
            public void onDenied(Activity activity, int requestCode, boolean withAsk, String... permission) {
                // A denial with withAsk false re-requests at once under code 100; with withAsk
                // true a non-cancellable dialog built from accessDescription and the permission
                // labels appears first, and its OK re-requests under code 100.
                if (!withAsk) {
                    PermissionUtil.reRequest(BaseActivity.this, 100, permission);
                } else { // 第一次被拒绝
                    String denyInfo = "";
                    if (Arrays.asList(permission).contains(Manifest.permission.READ_PHONE_STATE)) {
                        denyInfo += "设备信息、";
                    }
                    if (Arrays.asList(permission).contains(Manifest.permission.CALL_PHONE)) {
                        denyInfo += "拨打电话、";
                    }
                    if (Arrays.asList(permission).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        denyInfo += "sdcard文件读写、";
                    }
                    if (Arrays.asList(permission).contains(Manifest.permission.CAMERA)) {
                        denyInfo += "照片拍摄、";
                    }
                    if (Arrays.asList(permission).contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        denyInfo += "位置、";
                    }
                    if (denyInfo.endsWith("、"))
                        denyInfo = denyInfo.substring(0, denyInfo.length() - 1);
                    // Uses the framework AlertDialog on the activity passed to the callback,
                    // unlike the support-library dialogs elsewhere in this class.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(String.format(accessDescription, denyInfo))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PermissionUtil.reRequest(BaseActivity.this, 100, permission);
                                }
                            });
                    builder.create().show();
                }
            }

            // Errors reported by PermissionUtil are ignored.
            @Override
            public void onError(Activity activity, int requestCode, int[] grantResults, String message, String... permission) {

            }
        }, permissions);
    }
}
