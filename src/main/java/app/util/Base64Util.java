package app.util;

public class Base64Util {
    /**
     * Both directions convert between String and bytes with the platform default charset.
     */
    public static byte[] decodeBase64(String input){
        return f.a.a.a_2.c(input.getBytes());
    }
    public static String bytesToString(byte[] value){
        return new String(f.a.a.a_2.e(value));
    }
}
