/*
 * Stores the outcome in one volatile static field, so a write on one thread is seen by reads on
 * every other thread.
 */
package data;

/**
 * Whether the permissions the main screen asked for were granted.
 */
public class PermissionFlag {
    private static volatile boolean granted;

    public static void setGranted(boolean granted) {
        PermissionFlag.granted = granted;
    }
}
