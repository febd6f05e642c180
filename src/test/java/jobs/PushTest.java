/*
 * Checks the push path under Robolectric. PushManager.init must pass the push service's
 * registration id to a local broadcast whose action is PushMessageReceiver's class name. A
 * received push message must start LoadingActivity in a new task, but only when the app's process
 * is reported as not in the foreground. The local receiver is registered before init so that the
 * id broadcast cannot be missed.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.selnovia.common.utils.PushManager;
import com.selnovia.wxhks.service.PushMessageReceiver;
import com.selnovia.wxhks.ui.LoadingActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import support.AppTest;

public class PushTest extends AppTest {
    /** the push service's registration id reaches the app's local listeners; a message opens the app only from the background. */
    @Test
    public void pushPassesIdAndOpensAppFromBackground() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals yet must hand back the id it reads.
        final String[] id = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                id[0] = intent.getStringExtra("EXTRA");
            }
        }, new IntentFilter(PushMessageReceiver.class.getName()));
        PushManager.getInstance().init(app);
        waitFor(() -> id[0] != null);

        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"m1\"}");
        // No process list has been set yet, so this first delivery must start nothing.
        app.sendBroadcast(message); // the app is in the foreground: nothing opens
        idleFor(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        // IMPORTANCE_CACHED reports the app's process as in the background, which is the case that
        // must open the app.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        app.sendBroadcast(message);
        idleFor(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is needed because the activity is started from a broadcast receiver's context,
        // not from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
