/*
 * Static shortcut to AppSession's user agent, which is empty until init runs.
 */
package config;

import com.selnovia.common.session.AppSession;

public class AppInfo {
    /**
     * The client's user agent, the one AppSession sends in requests.
     */
    public static String getUserAgent() {
        return AppSession.getInstance().getUserAgent();
    }
}
