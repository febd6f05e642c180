// Stand-in for the WeChat SDK's WXAPIFactory (billing). No WeChat app is reachable: the API it
// makes reports WeChat not installed and sends nothing, unless a test says WeChat is present.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Makes the {@link IWXAPI} for an app id.
 */
public class WXAPIFactory {

    /** Whether WeChat counts as installed; set only by a test. */
    private static volatile boolean testInstalled;

    private WXAPIFactory() {
    }

    /** Test hook: makes WeChat count as installed, so registered, complete requests are sent. */
    public static void setTestInstalled(boolean installed) {
        testInstalled = installed;
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registeredId;

            @Override
            public boolean registerApp(String id) {
                if (!testInstalled || TextUtils.isEmpty(id) || (appId != null && !appId.equals(id)))
                    return false;
                registeredId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return testInstalled;
            }

            @Override
            public boolean sendReq(PayReq request) {
                return testInstalled && registeredId != null && request != null
                        && registeredId.equals(request.appId) && request.checkArgs();
            }
        };
    }
}
