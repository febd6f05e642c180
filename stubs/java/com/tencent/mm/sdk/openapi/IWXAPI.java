// Stand-in for the WeChat SDK's IWXAPI (billing), as PayManager calls it.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Connection to the WeChat app for one app id.
 */
public interface IWXAPI {

    /** Registers the app id with WeChat; false when it cannot be registered. */
    boolean registerApp(String appId);

    /** True when a WeChat app that can pay is present. */
    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when it was not sent. */
    boolean sendReq(PayReq request);
}
