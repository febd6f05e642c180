/*
 * Routes two push-SDK broadcast actions and ignores every other one. Registration ids go out
 * through LocalBroadcastManager, so only receivers in this process see them. Message payloads go
 * straight to the application object.
 */
package com.selnovia.wxhks.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.selnovia.common.Application;

/**
 * Receives the push service's broadcasts. A registration id is passed on as a local broadcast
 * with this class's name as action and the id as "EXTRA" (MainActivity registers it with the
 * server); a message's JSON goes to Application.handlePushMessage.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            // May be null; it is passed on as is.
            String id = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
            Intent local = new Intent(PushMessageReceiver.class.getName());
            local.putExtra("EXTRA", id);
            // The application context keeps the singleton from holding a short-lived context.
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(local);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String json = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            // A missing or empty payload is dropped. The cast below assumes the app's application
            // class is Application.
            if (!TextUtils.isEmpty(json))
                ((Application) context.getApplicationContext()).handlePushMessage(json);
        }
    }
}
