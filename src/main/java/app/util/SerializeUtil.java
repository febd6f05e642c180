/*
 * Turns an object into Base64 text and back, so it can be kept in string preferences.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects as text for preferences: Java serialization, then Base64.
 */
public class SerializeUtil {
    /**
     * Fails with an IOException (NotSerializableException) for an object that is not Serializable.
     */
    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream's buffer into bytes. Reading bytes before this could
        // miss the tail.
        out.close();
        return Base64Util.bytesToString(bytes.toByteArray());
    }

    /**
     * Reads back what serialize wrote; text that does not hold an object fails with
     * IllegalArgumentException.
     */
    public static Object deserialize(String text) {
        try {
            // The constructor already reads the stream header, so text that is not serialized data
            // fails here.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64Util.decodeBase64(text)));
            try {
                return in.readObject();
            } finally {
                // Closes the stream whether readObject returns or throws.
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            // Both I/O faults and unknown classes become one unchecked exception, so callers
            // handle a single type.
            throw new IllegalArgumentException("not a serialized object", e);
        }
    }
}
