/*
 * Thin wrappers over Apache Commons Codec Base64 that convert between strings and bytes using the
 * platform default charset.
 */
package app.util;

public class Base64Util {
    public static byte[] decodeBase64(String input){
        return org.apache.commons.codec.binary.Base64.decodeBase64(input.getBytes());
    }
    public static String bytesToString(byte[] value){
        return new String(org.apache.commons.codec.binary.Base64.encodeBase64(value));
    }
}
