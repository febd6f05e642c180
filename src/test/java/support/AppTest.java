/*
 * Base for the app tests and shared helpers that drive the app the way a user would. Each test
 * gets its own SchoolServer on port 18080, started before and stopped after it, while startServer
 * also clears state that would otherwise survive between tests in the same JVM. Server replies are
 * delivered on the main looper, so waitFor repeatedly idles the looper and polls a condition, and
 * idleFor advances the clock for posted delays. signIn chains the other helpers: it picks the
 * school, types the account, answers any dialog, and hands the started intent to next, which
 * builds the activity. toast, dialog and awaitDialog read the latest shadow toast or dialog,
 * skipping the request progress dialog.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.LoadingActivity;
import com.selnovia.wxhks.ui.LoginActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.SchoolServer;

/**
 * Base of the app tests: a fresh school-server stand-in on the port the app's server setting
 * names, and helpers to drive the main looper while replies arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A fresh server is assigned before every test and stopped after it, so no data is shared
     * between tests.
     */
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // -Dlog=true sends the app's log output to standard out.
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        server = serve();
        // Touch mode, as on a phone used by finger: ListView then selects no row, so a pull-down
        // starts with the header at the top whenever the rows arrive.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Each test is a fresh app process: no download left from an earlier one, and FileProvider
        // reads this run's folders again.
        download.DownloadManager.instance.tasks.clear();
        // The provider's cache of roots is static, so it is cleared through reflection to make
        // FileProvider read this run's folders again.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The stand-in on the app's setting port; waits while another run on this machine holds it. */
    public static SchoolServer serve() throws Exception {
        // Binding is retried every 200 ms for up to 600 retries, about 120 s, before the
        // BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new SchoolServer().start(18080);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs main-looper work until the condition holds (replies arrive on pool threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Each wait gives up after 10 s with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before every check, so replies already queued are handled before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The short sleep gives the pool threads time to queue their replies.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static void idleFor(long millis) {
        // Runs the main-looper tasks that are due within the given time; 0 runs only those due
        // now.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts the app as the launcher does it. */
    public static ActivityController<LoadingActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup();
    }

    /**
     * Signs in on a new login screen with the listed school and returns the screen it opens; a
     * dialog on the way is answered: the teacher's course choice with the first course, the
     * membership notice with its offer.
     */
    public static <T extends Activity> T signIn(String account, String password, Class<T> screen) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.id_schoolSelect).performClick();
        // Confirming the school dialog keeps its default choice.
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        ((EditText) a.findViewById(R.id.id_phoneEditText)).setText(account);
        ((EditText) a.findViewById(R.id.id_pawdEditText)).setText(password);
        a.findViewById(R.id.id_loginButton).performClick();
        // After login there is either a started activity or a dialog that must be answered first.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || shown());
        if (shadowOf(a).peekNextStartedActivity() == null) {
            // The support AlertDialog is the course list, answered with item 0; any other dialog
            // is the membership notice, answered with tv_ok.
            if (dialog() instanceof android.support.v7.app.AlertDialog)
                ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
            else
                dialog().findViewById(R.id.tv_ok).performClick();
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        }
        return next(a, screen);
    }

    /** The activity that the given one started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong or missing intent fails here, and the message includes the intent that was
        // actually started.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getName() + " but got " + intent);
        // The intent is taken off the queue, so a later call sees only activities started after
        // it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Text of the latest toast; ToastUtil shows it in its own layout. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // A toast without a custom view falls back to the shadow's plain text.
        if (t == null || t.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) t.getView().findViewById(com.selnovia.wxhks.R.id.progress_message)).getText().toString();
    }

    /** Waits for a dialog other than the request progress dialog, and returns it. */
    public static Dialog awaitDialog() {
        waitFor(AppTest::shown);
        return dialog();
    }

    private static boolean shown() {
        // The progress dialog shown during requests does not count as a shown dialog.
        return dialog() != null && dialog().isShowing() && !(dialog() instanceof android.app.ProgressDialog);
    }

    /** Clicks a button of a platform or support alert dialog and lets its handler run. */
    public static void click(Dialog d, int which) {
        // Platform and support alert dialogs have separate button lookups, so the cast follows the
        // dialog's type.
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(which).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        // Idling once lets the button's handler and anything it posts run before the caller
        // continues.
        idleFor(0);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
