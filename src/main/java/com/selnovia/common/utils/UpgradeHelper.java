/*
 * Acts on an upgrade response. Status 0 means up to date, status 1 offers an optional upgrade, and
 * status 2 forces one. Accepting a dialog checks storage permission and then runs AppUpdater,
 * whose callbacks land here: onComplete opens the package installer and kills the app, and onError
 * either blocks a forced upgrade or reports to the handler. handleResponse must run first, because
 * it stores the context, handler and response that later calls use. Handler message codes: 0
 * latest, 1 accepted, 3 declined, -1 failed.
 */
package com.selnovia.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import app.MyApplication;
import app.util.FileUtil;

import com.selnovia.common.BaseActivity;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.request.UpgradeRequest;

import download.info.DownloadInfo;

import download.upgrade.AppUpdater;

import java.io.File;

public class UpgradeHelper implements AppUpdater.UpdateListener{


    Context context;
    UpgradeRequest response;
    Handler handler;//处理升级后续事务



    /**
     * The context must be a BaseActivity when autoTip is set and for permission checks below API
     * 24.
     */
    public void  handleResponse(UpgradeRequest resp, Context context, boolean autoTip, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        this.response = resp;

        // A non-numeric status throws NumberFormatException, and a status outside 0 to 2 does
        // nothing.
        if (Integer.parseInt(resp.status) == 0) {

            if (autoTip)
                ((BaseActivity) context).showToast(R.string.latest_version);

            if(handler!=null)
                handler.obtainMessage(0,resp).sendToTarget();
        }
        else if(Integer.parseInt(resp.status) == 1)
        {
            showUpgradeDialog(context,resp.getUpgradeInfo(),resp);
        }

        else if(Integer.parseInt(resp.status)==2){

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.upgrade);
            // The server separates lines with "&&&", which become line breaks.
            builder.setMessage(resp.getUpgradeInfo().getDescription().replace("&&&","\n"));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Marks the upgrade as forced so a later onError ends in the kill-app dialog
                    // rather than a handler message.
                    upgradeType=2;

                    requestStoragePermission();

                }
            });
            // Not cancelable, so back or an outside tap cannot skip the forced upgrade.
            builder.setCancelable(false);
            builder.create().show();

        }
    }






    public void showUpgradeDialog(Context context, final DownloadInfo info, final UpgradeRequest resp) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.upgrade);
        builder.setMessage(resp.getUpgradeInfo().getDescription().replace("&&&","\n"));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                upgradeType=1;
                requestStoragePermission();


                // Message 1 is sent as soon as OK is tapped, before any download result.
                if(handler!=null)
                    handler.obtainMessage(1,resp).sendToTarget();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining leaves upgradeType unchanged and only notifies the handler with code
                // 3.
                if(handler!=null)
                    handler.obtainMessage(3,resp).sendToTarget();
            }
        });
        builder.setCancelable(false);
        builder.create().show();

    }





    /**
     * Stays 0 until an OK tap sets 1 (optional) or 2 (forced).
     */
    private int upgradeType;

    private void requestStoragePermission() {

        // Below API 24 the request goes through BaseActivity with request code 1; from API 24 the
        // download starts at once.
        if(Build.VERSION.SDK_INT<24)
        {
            ((BaseActivity)context).checkPermission(false,1,"下载APP需要使用外部存储，请允许","",Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else{
            startUpgrade(true);
        }
    }




    /**
     * Public so a permission outcome can be passed in; false goes straight to onError(null).
     */
    public void startUpgrade(boolean permissionGranted) {

        if(permissionGranted  ) {
            //重新初始化外部存储目录
            FileUtil.initExternalDirs();

            AppUpdater appUpdater = new AppUpdater(context);
            appUpdater.setUpdateListener(this);
            // Downloads what the stored response describes, so handleResponse must have run.
            appUpdater.setDownloadInfo(response.getUpgradeInfo());
            appUpdater.start();
        }
        else
            onError(null);
    }

    @Override
    public void onComplete(int state, String path) {

        //通知系统安装软件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider",
                    new File(path));
            i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION| Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.parse("file://" + path);
        }
        i.setDataAndType(fileUri,
                "application/vnd.android.package-archive");
        context.startActivity(i);
        // The app exits right after launching the installer.
        MyApplication.getInstance().killApp();
    }

    @Override
    public void onError(Object error) {

        // A forced upgrade that fails leaves only an OK button that kills the app.
        if(upgradeType==2)
        {
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setMessage(R.string.upgrade_failed);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.getInstance().killApp();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
        else{
            if(handler!=null)
                handler.obtainMessage(-1,response).sendToTarget();
        }
    }
}
