/*
 * Holds three public, mutable static strings (wxAppId, merchantId, signKey) that the whole process
 * shares.
 */
package com.selnovia.common.utils.credentials;

public final class AppCredentials {

    public static String wxAppId = "YOUR_WX_APP_ID";
    public static String merchantId = "YOUR_MERCHANT_ID";
    public static String signKey = "YOUR_SIGN_KEY";

}
