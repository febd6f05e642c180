/*
 * Encrypts and decrypts byte arrays with DES in ECB mode with PKCS5 padding. Both directions go
 * through one private routine that differs only in the cipher mode.
 */
package core.util;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of request and reply bodies. The key is the UTF-8 bytes of a string of at least
 * 8 bytes (the first 8 are used); a shorter key raises InvalidKeyException.
 */
public class CryptoUtil {
    private static final String ALGORITHM = "DES";
    /**
     * PKCS5 padding pads up to the next multiple of 8 bytes and always adds at least one byte: 5
     * bytes encrypt to 8, and 16 bytes to 24.
     */
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(int mode, byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        // The key string is re-encoded and a new key and cipher are built on every call; nothing
        // is cached, so calls on different threads share no state.
        SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM)
                .generateSecret(new DESKeySpec(key.getBytes(Charset.forName("UTF-8"))));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey);
        // On decrypt, input whose length is not a multiple of 8 raises IllegalBlockSizeException
        // and a bad final block raises BadPaddingException; every checked exception passes
        // straight to the caller.
        return cipher.doFinal(data);
    }
}
