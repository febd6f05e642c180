/*
 * Turns a password into the fixed text form the app sends and compares.
 */
package app.util;

import com.selnovia.common.utils.credentials.Md5Util;

import java.nio.charset.Charset;

/**
 * One-way encoding of passwords before they are sent or compared: hex MD5 of the UTF-8 text.
 */
public class PasswordEncoder {
    public static String encode(String password) {
        // Fixing UTF-8 keeps the bytes the same on every device. Md5Util returns upper-case hex,
        // and a null password throws NullPointerException.
        return Md5Util.md5(password.getBytes(Charset.forName("UTF-8")));
    }
}
