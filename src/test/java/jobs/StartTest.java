/*
 * Drives LoadingActivity through its start-up choices. These are the first-run privacy dialog, the
 * 3 s timer that leads to login or to a main screen, the stored start image and an optional
 * upgrade. The privacy links and PrivacyProtocolActivity are also tested. Which screen follows the
 * timer depends on the stored account, course and sign-in result. State carries from one launch to
 * the next through PrefsUtil, so each block in appStart relies on what the blocks before it
 * stored.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FileUtil;
import app.util.PasswordEncoder;
import app.util.PrefsUtil;
import com.selnovia.common.session.AppSession;
import com.selnovia.teacher.ui.Main;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.H5BrowerActivity;
import com.selnovia.wxhks.ui.LoadingActivity;
import com.selnovia.wxhks.ui.LoginActivity;
import com.selnovia.wxhks.ui.MainActivity;
import com.selnovia.wxhks.ui.PrivacyProtocolActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import support.AppTest;

public class StartTest extends AppTest {
    /** Lets the 3 s start timer run out and returns the screen the start screen opened. */
    static String after3s(Activity a) {
        // 3100 ms is 100 ms past the 3 s timer, so the timer has fired. The wait then covers a
        // sign-in reply that starts the next screen later.
        idleFor(3100);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Consumes the started intent, so a later call sees only its own launch's screen.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void appStart() throws Exception {
        // setup by Application.onCreate: reply codes, directories, the default server
        assertEquals("100", http.ResponseConfig.timeoutCode);
        assertTrue(new File(FileUtil.downloadDir).isDirectory());
        assertEquals(server.getBaseUrl(), AppSession.getInstance().getServerUrl());

        // first run: privacy dialog; exit quits
        LoadingActivity a = launch().get();
        dialog().findViewById(R.id.tv_exit).performClick();
        idleFor(200);
        assertTrue(a.isFinishing());
        // Exit finishes the screen and kills the process, and it leaves the privacy flag unset, so
        // the dialog shows again on the next launch.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(PrefsUtil.getInstance().getBoolean("PRIVACYPROTOCOL"));

        // agree stores it; no account -> login screen
        a = launch().get();
        dialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(PrefsUtil.getInstance().getBoolean("PRIVACYPROTOCOL"));
        assertEquals(LoginActivity.class.getName(), after3s(a));

        // stored account and address, a stored start image, an upgrade on offer
        File img = new File(FileUtil.downloadDir, "start.png");
        // The image is copied from the server's data files, and START points at it so the start
        // screen can show it instead of start_default.
        Files.copy(new File("stubs/server-data/files/start.png").toPath(), img.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PrefsUtil.getInstance().putValue("START", img.getPath());
        PrefsUtil.getInstance().putValue("LOGIN_TYPE", 727);
        PrefsUtil.getInstance().putValue("IP_NET", server.getBaseUrl());
        PrefsUtil.getInstance().putString("ACCOUNT", "2023001," + PasswordEncoder.encode("123456"));
        // An upgrade is on offer but not forced. The privacy flag stored above keeps the privacy
        // dialog hidden.
        server.setVersions("9.0.0", "0.1.0");
        a = launch().get();
        assertFalse(dialog().isShowing());
        ImageView image = a.findViewById(R.id.image);
        // The stored image counts as shown once the drawable no longer comes from the
        // start_default resource.
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.start_default);
        idleFor(3100);
        Dialog up = awaitDialog();
        // Declining the optional upgrade lets the start go on to the stored student's main screen.
        click(up, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), after3s(a));

        // a teacher with a stored course goes to the teacher main screen
        PrefsUtil.getInstance().putString("ACCOUNT", "T001," + PasswordEncoder.encode("888888"));
        // COURSE holds the course id and name joined by a comma. With a teacher account it leads
        // to the teacher's Main screen.
        PrefsUtil.getInstance().putString("COURSE", "c1,数学");
        server.setVersions("1.0", "0.1.0");
        assertEquals(Main.class.getName(), after3s(launch().get()));

        // a failed sign-in goes to the login screen
        PrefsUtil.getInstance().putString("ACCOUNT", "T001,wrong");
        // The stored password is not an encoded one, so sign-in fails: the start falls back to
        // login and clears COURSE.
        assertEquals(LoginActivity.class.getName(), after3s(launch().get()));
        assertEquals("", PrefsUtil.getInstance().getString("COURSE"));
    }

    /** Clicks the link span over the given title's n-th occurrence in the text view. */
    static void clickLink(TextView tv, String title, int n) {
        Spanned text = (Spanned) tv.getText();
        int at = -1;
        // Finds the n-th occurrence by searching on from just after the previous hit. For example,
        // with n = 1 and hits at 5 and 20, at goes -1, then 5, then 20.
        for (int i = 0; i <= n; i++) at = text.toString().indexOf(title, at + 1);
        // Clicks the span that covers the occurrence's first character. If no span covers it,
        // indexing the empty array throws and the test fails.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(tv);
    }

    /** The protocol page the started browser loads, and the browser's title. */
    static String protocolPage(Activity from) {
        H5BrowerActivity h5 = next(from, H5BrowerActivity.class);
        // Title and loaded address are joined with a space, so one assertEquals checks both.
        return ((TextView) h5.findViewById(R.id.title)).getText() + " "
                + shadowOf((android.webkit.WebView) h5.findViewById(R.id.custom_webview)).getLastLoadedUrl();
    }

    @Test
    public void privacyProtocol() {
        // Both links load the same page and differ only in the type parameter: 1 for the user
        // agreement, 2 for the privacy policy.
        String page = server.getBaseUrl() + "html/page/yh_user_protocol_1_0.html?type=";
        LoadingActivity a = launch().get();
        TextView tip = dialog().findViewById(R.id.tv_content);
        clickLink(tip, "《用户协议》", 0);
        assertEquals("用户协议 " + page + "1", protocolPage(a));
        // In the dialog text, the link for this title is its second occurrence, hence n = 1; on
        // the protocol screen it is the first.
        clickLink(tip, "《隐私政策》", 1);
        assertEquals("隐私政策 " + page + "2", protocolPage(a));

        // the protocol screen (nothing in the app opens it; started as the app would)
        PrivacyProtocolActivity p = Robolectric.buildActivity(PrivacyProtocolActivity.class).setup().get();
        TextView service = p.findViewById(R.id.id_service);
        clickLink(service, "《用户协议》", 0);
        assertEquals("用户协议 " + page + "1", protocolPage(p));
        clickLink(service, "《隐私政策》", 0);
        assertEquals("隐私政策 " + page + "2", protocolPage(p));
        // Back is ignored: the screen stays until the user agrees or disagrees.
        p.onBackPressed();
        assertFalse(p.isFinishing());
        p.findViewById(R.id.id_protocalagree).performClick();
        assertTrue(p.isFinishing());
        assertTrue(PrefsUtil.getInstance().getBoolean("PRIVACYPROTOCOL"));
        p = Robolectric.buildActivity(PrivacyProtocolActivity.class).setup().get();
        // Disagreeing kills the process, as exit does on the first-run dialog.
        p.findViewById(R.id.id_protocoldisagree).performClick();
        idleFor(200);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
