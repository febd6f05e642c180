/*
 * Checks the default uncaught-exception handler the app installs at launch. The handler writes a
 * daily log file naming the thread and every message in the cause chain. It schedules an RTC alarm
 * whose intent reopens LoadingActivity, and it kills the process.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.util.FileUtil;

import com.selnovia.wxhks.ui.LoadingActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import support.AppTest;

public class CrashTest extends AppTest {
    /** an uncaught exception on a screen is logged with its cause chain and an alarm relaunches the app. */
    @Test
    public void crashLogsChainAndSchedulesRestart() throws Exception {
        // Saved and restored in finally so the handler installed by launch does not carry over
        // into other tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            launch();
            // The thread is never started; only its name needs to reach the log.
            Thread worker = new Thread("worker-7");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker,
                    new RuntimeException("outer failure", new IllegalStateException("inner cause")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The log file is named after the day in yyyy-MM-dd form; the US locale keeps the digits
        // ASCII.
        File log = new File(FileUtil.logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("worker-7"));
        // Each message in the chain, the outer one included, is logged with a "Caused by" prefix.
        assertTrue(text.contains("Caused by outer failure"));
        assertTrue(text.contains("Caused by inner cause"));

        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // RTC fires at a wall-clock time without waking the device.
        assertEquals(AlarmManager.RTC, alarm.type);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), relaunch.getComponent().getClassName());
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
