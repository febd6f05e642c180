/*
 * Exercises the student settings tab reached through settings(): the cache size label and
 * clearing, password change, the feedback, about and policy pages, the upgrade check with optional
 * and forced updates, and log-off. settingsPage runs its steps in order on one signed-in
 * MainActivity. Later steps rely on what earlier ones leave, such as the changed password on the
 * server and the versions set for the upgrade check.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.MyApplication;
import app.util.FileUtil;
import app.util.PasswordEncoder;
import app.util.PrefsUtil;

import com.selnovia.common.model.UserInfo;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.H5BrowerActivity;
import com.selnovia.wxhks.ui.LoginActivity;
import com.selnovia.wxhks.ui.MainActivity;
import com.selnovia.wxhks.ui.i.AboutActivity;
import com.selnovia.wxhks.ui.i.ChangePasswordActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import support.AppTest;

public class SettingsTest extends AppTest {
    /** The student main screen after sign-in (2023001), on its settings tab. */
    static MainActivity settings() {
        MainActivity m = signIn("2023001", "123456", MainActivity.class);
        // radioButton4 is the settings tab (SettingsPage in StudentListsTest). Idling lets the tab
        // switch happen before any views are read.
        m.findViewById(R.id.radioButton4).performClick();
        idleFor(0);
        return m;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsPage() throws Exception {
        File img = new File(FileUtil.imageCacheDir, "a.png");
        // 2048 zero bytes, so the cache label reads 2048 / 1024 = 2.00 in the two-decimal KB form
        // checked below.
        Files.write(img.toPath(), new byte[2048]);
        MainActivity m = settings();
        // The info line starts with the student's name, three spaces, then the account.
        assertTrue(text(m, R.id.info).startsWith("张明   2023001"));
        assertEquals(View.GONE, m.findViewById(R.id.vipUpgrade).getVisibility());
        // cache: measured, then cleared and measured again
        assertEquals("2.00KB", text(m, R.id.cache));
        m.findViewById(R.id.clearcache).performClick();
        // The test waits for both the file's deletion and a changed label; the label need only
        // differ from 2.00KB.
        waitFor(() -> !img.exists() && !"2.00KB".equals(text(m, R.id.cache)));
        // change password
        m.findViewById(R.id.clearpassword).performClick();
        ChangePasswordActivity cp = next(m, ChangePasswordActivity.class);
        ((EditText) cp.findViewById(R.id.login_password)).setText("123456");
        ((EditText) cp.findViewById(R.id.login_new_password)).setText("abcdef");
        ((EditText) cp.findViewById(R.id.login_new_password_two)).setText("abcdef");
        ((ViewGroup) cp.findViewById(R.id.login_password).getParent()).getChildAt(3).performClick();
        waitFor(cp::isFinishing);
        // The server keeps the encoded form of the password, so the new one is compared through
        // PasswordEncoder, not as plain text.
        assertEquals(PasswordEncoder.encode("abcdef"), server.user("2023001").get("pwd"));
        // feedback page, about and its privacy policy row
        m.findViewById(R.id.scanmessage).performClick();
        assertEquals("意见反馈", text(next(m, H5BrowerActivity.class), R.id.title));
        m.findViewById(R.id.about).performClick();
        AboutActivity about = next(m, AboutActivity.class);
        about.findViewById(R.id.aboutpolicy).performClick();
        // Each about row opens the browser with the row's own text as its title.
        assertEquals(text(about, R.id.aboutpolicy), text(next(about, H5BrowerActivity.class), R.id.title));
        about.findViewById(R.id.useragreement).performClick();
        assertEquals(text(about, R.id.useragreement), text(next(about, H5BrowerActivity.class), R.id.title));
        // upgrade check: no update
        m.findViewById(R.id.updata).performClick();
        waitFor(() -> m.getString(R.string.latest_version).equals(toast()));
        // upgrade check: update dialog -> download -> install
        server.setVersions("9.9.9", "0.0.1");
        m.findViewById(R.id.updata).performClick();
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent install = shadowOf(m).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the APK MIME type and a content URI rather than a file path.
        assertEquals("content", install.getData().getScheme());
        // log off
        m.findViewById(R.id.logoff).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Log-off starts LoginActivity from the application context and empties both the loaded
        // user's account and the stored ACCOUNT string.
        assertTrue(((UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName())).getAccount().isEmpty());
        assertEquals("", PrefsUtil.getInstance().getString("ACCOUNT"));
    }

    @Test
    public void forcedUpgradeCannotBeDeclinedAndQuitsWhenTheDownloadFails() {
        MainActivity m = settings();
        // Raising the second version as well makes the upgrade forced, which hides the decline
        // button.
        server.setVersions("9.9.9", "9.9.9");
        m.findViewById(R.id.updata).performClick();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) awaitDialog();
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Stopping the server before confirming makes the download fail.
        server.stop();
        click(d, DialogInterface.BUTTON_POSITIVE);
        Dialog failed = awaitDialog();
        assertEquals(m.getString(R.string.upgrade_failed), ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        click(failed, DialogInterface.BUTTON_POSITIVE);
        // Time is idled before the check, so the screen need only be finishing some time after the
        // failure dialog is confirmed.
        idleFor(200);
        assertTrue(m.isFinishing());
    }
}
