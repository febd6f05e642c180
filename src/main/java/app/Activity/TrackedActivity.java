/*
 * Empty marker type for the activities that MyApplication tracks by class name.
 */
package app.Activity;

public interface TrackedActivity {
}
