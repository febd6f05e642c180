/*
 * Wraps Commons Codec's MD5, which gives 32 lower-case hex characters, and upper-cases them.
 */
package com.selnovia.common.utils.credentials;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.Locale;

/**
 * MD5 digest as hex text.
 */
public class Md5Util {

    /**
     * Upper-case hex MD5 of the bytes, the form the payment sign takes.
     */
    public static String md5(byte[] data) {
        // A fixed locale keeps the case mapping independent of device settings.
        return DigestUtils.md5Hex(data).toUpperCase(Locale.US);
    }
}
