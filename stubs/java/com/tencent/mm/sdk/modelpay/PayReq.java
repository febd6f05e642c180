// Stand-in for the WeChat SDK's PayReq (billing): the fields of one payment request.
package com.tencent.mm.sdk.modelpay;

/**
 * One payment request, signed by the caller.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
