/*
 * Wraps the JPush SDK behind a lazily created singleton. init must run first: it sets logging from
 * AppSession's debug flag, starts the SDK and tags the device "Android". stopPush clears the alias
 * and halts delivery. resumeIfStopped and resumePush restart it.
 */
package com.selnovia.common.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.selnovia.common.session.AppSession;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    static PushManager instance;
    public static PushManager getInstance()
    {
        if(instance==null)
            instance=new PushManager();
        return instance;
    }

    public void init(Context context)
    {
        JPushInterface.setDebugMode(AppSession.getInstance().isDebugMode()); 	// 设置是否开启日志
        JPushInterface.init(context);
        Set<String> tags=new HashSet<>();
        tags.add("Android");
        // The null callback means the outcome of tag registration is not reported here.
        JPushInterface.setTags(context, tags, null);
    }

    public void resumeIfStopped(Context context, String alias) {

        // Resumes only when the SDK reports push as stopped, so repeated calls do nothing.
        if (JPushInterface.isPushStopped(context)) {
            resumePush(context);
        }
    }

    public void resumePush(Context context) {
        JPushInterface.resumePush(context);
    }

    public void stopPush(Context context)
    {
        try{
            // Clears the alias before stopping; any exception is only printed, and the caller is
            // not told.
            JPushInterface.setAlias(context, "", null);
            JPushInterface.stopPush(context);
        }catch (Exception ex){
                ex.printStackTrace();
        }
    }

}
