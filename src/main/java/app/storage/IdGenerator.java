/*
 * Hands out ids in the range 0 to 32766 that step forward from a value kept in SharedPreferences,
 * so successive calls follow one sequence across restarts. nextId reads the last id, moves it on
 * with advance and commits it back before returning it.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public final class IdGenerator {

    private static final String keys[];
    private static SharedPreferences preferences;

    static {
        // each entry is XOR-masked with a repeating five-value key
        String[] encoded = {"", ""};
        String[] decoded = new String[2];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        keys = decoded;
    }

    // steps to the next value, wrapping at 32767
    private static long advance(long value) {
        // Even values gain 1 and odd values gain 2: 4 becomes 5 and 5 becomes 7, while 32766
        // becomes 32767, which the modulo turns into 0.
        if(value % 2L == 0L)
            value += 1L;
        else
            value += 2L;
        value %= 0x7fffL;
        return value;
    }

    public static void init(Context context) {
        // Only the first context is used; mode 0 keeps the file private to the app.
        if(preferences == null)
            preferences = context.getSharedPreferences(keys[1], 0);
    }

    // the stored id advances on every call; a random start is used when none is stored
    public static synchronized long nextId() {
        long id;
        // Until init runs, nothing is read or stored, so every call takes the random branch.
        if(preferences == null) {
            id = -1L;
        } else {
            id = preferences.getLong(keys[0], -1L);
            // -1 is the default for an absent entry; advance never returns -1, so a saved id is
            // never mistaken for an absent one.
            if(id != -1L) {
                id = advance(id);
                preferences.edit().putLong(keys[0], id).commit();
            }
        }
        if(id == -1L) {
            // nextInt(32767) yields 0 to 32766, which advance moves one step further.
            id = Math.abs((new Random()).nextInt(32767));
            id = advance(id);
            if(preferences != null)
                preferences.edit().putLong(keys[0], id).commit();
        }
        return id;
    }
}
