/*
 * Covers how server replies become results or errors. XmlRequest.parse maps the rc attribute to
 * success, ApiException, LoginExpiredException or ParseException. The UI tests drive real
 * activities under Robolectric against AppTest's server: each one signs in or stores an account,
 * changes server or network state, and checks the dialog, toast or started screen that follows.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import app.MyApplication;
import app.util.PasswordEncoder;
import app.util.PrefsUtil;
import com.selnovia.common.model.UserInfo;
import com.selnovia.wxhks.R;
import com.selnovia.common.model.QueryCondition;
import com.selnovia.wxhks.request.HomeworkHisListRequest;
import com.selnovia.wxhks.request.SchoolListRequest;
import com.selnovia.wxhks.request.XmlRequest;
import com.selnovia.wxhks.ui.LoadingActivity;
import com.selnovia.wxhks.ui.LoginActivity;
import com.selnovia.wxhks.ui.MainActivity;
import com.selnovia.wxhks.ui.MessageListActivity;

import core.error.ApiException;
import core.error.LoginExpiredException;
import core.error.ParseException;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParserException;

import support.AppTest;

public class ReplyTest extends AppTest {
    static String message(Dialog d) {
        // Reads the platform message view of an alert dialog, where both the expiry dialog and the
        // no-network dialog put their text.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The exception a reply with this body raises, or null when it parses. */
    static Exception parse(XmlRequest r, String body) {
        try {
            // The XML declaration is prepended so that each case needs only the root element. Any
            // exception, checked or not, is returned rather than thrown, so a single call can test
            // each outcome.
            r.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Test
    public void replyParsing() {
        SchoolListRequest r = new SchoolListRequest();
        assertNull(parse(r, "<resp rc=\"0\"><school id=\"1\" name=\"甲校\" url=\"http://a/\"/></resp>"));
        assertNull(parse(r, "<resp rc=\"2\"><school id=\"2\" name=\"乙校\" url=\"http://b/\"/></resp>"));
        // Rows accumulate across parse calls on the same request. One school from each of the two
        // replies gives 2, with the second reply's school at index 1. Both rc 0 and rc 2 count as
        // success.
        assertEquals(2, r.getSchools().size());
        assertEquals("http://b/", r.getSchools().get(1).getUrl());
        Exception e = parse(r, "<resp rc=\"500\"><des>学校不存在</des></resp>");
        // rc 500 gives a plain ApiException that carries the des text, and it is not the expiry
        // subclass.
        assertTrue(e instanceof ApiException && !(e instanceof LoginExpiredException));
        assertEquals("学校不存在", ((ApiException) e).getErrorMessage());
        // rc 100 is the timeout code that StartTest sees set up at start-up, so it raises
        // LoginExpiredException.
        assertTrue(parse(r, "<resp rc=\"100\"><des>登录已过期</des></resp>") instanceof LoginExpiredException);
        // An rc that is neither success nor a known error ends as ParseException.
        assertTrue(parse(r, "<resp rc=\"7\"><des>?</des></resp>") instanceof ParseException);
        // A body that is not XML surfaces as the parser's own exception, not wrapped in
        // ApiException.
        assertTrue(parse(r, "Bad Gateway") instanceof XmlPullParserException);
        // a row with an empty status keeps the default
        HomeworkHisListRequest h = new HomeworkHisListRequest(new QueryCondition());
        assertNull(parse(h, "<resp rc=\"0\"><work id=\"h9\" name=\"n\" status=\"\"/></resp>"));
        // An empty status attribute parses without error, and the row keeps status 0.
        assertEquals(0, h.getWorks().get(0).getStatus());
    }

    @Test
    public void sessionExpiry() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.id_schoolSelect).performClick();
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        LoginTest.signIn(login, "2023001", "123456");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Sessions are expired only after sign-in has succeeded, so the main screen's first
        // request is the one that gets rc 100.
        server.expireSessions();
        // the host reports the main screen on top of the app's task
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(login, MainActivity.class);
        // The running-task list is faked so that the test chooses which screen is reported on top:
        // first the screen about to start, later the list screen.
        shadowOf((ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        MainActivity main = next(login, MainActivity.class);

        // the main screen's first request gets the timeout reply
        Dialog d = awaitDialog();
        assertEquals("登录已过期，请重新登录", message(d));
        click(d, DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog finishes the screen and starts LoginActivity from the application
        // context. It also clears both the loaded user and the stored ACCOUNT string, so a later
        // start finds no account to sign in with.
        assertTrue(main.isFinishing());
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        UserInfo user = (UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());
        assertTrue(android.text.TextUtils.isEmpty(user.getToken()) && android.text.TextUtils.isEmpty(user.getAccount()));
        assertEquals("", PrefsUtil.getInstance().getString("ACCOUNT"));

        // a list screen's expired reply shows the dialog once too
        top.topActivity = new ComponentName(login, MessageListActivity.class);
        shadowOf((ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // The shown-dialog count is taken before the list screen starts. Exactly one more dialog
        // afterwards shows that its expired reply raises a single dialog. Here d is still the
        // earlier dialog, so the wait asks for a different one.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MessageListActivity.class).setup();
        waitFor(() -> dialog() != d && dialog().isShowing());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void errorReplies() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.radioButton2).performClick();
        ((TextView) login.findViewById(R.id.id_sipEditText)).setText(server.getBaseUrl());
        LoginTest.signIn(login, "2023001", "wrong");
        waitFor(() -> "账号或密码错误".equals(toast()));

        // no network: the login screen toasts it, the start screen asks and closes
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginTest.signIn(login, "2023001", "123456");
        // Asserted with no wait: the no-network toast follows straight from the click.
        assertEquals("网络不可用，请检查网络设置", toast());
        PrefsUtil.getInstance().putValue("PRIVACYPROTOCOL", true);
        // A stored account is the account and the encoded password joined by a comma. With the
        // privacy flag also set, the start screen goes on to sign in and runs into the missing
        // network.
        PrefsUtil.getInstance().putString("ACCOUNT", "2023001," + PasswordEncoder.encode("123456"));
        LoadingActivity start = launch().get();
        Dialog d = awaitDialog();
        assertEquals("网络不可用，请检查网络设置", message(d));
        click(d, DialogInterface.BUTTON_POSITIVE);
        // Confirming the no-network dialog closes the start screen rather than letting it
        // continue.
        assertTrue(start.isFinishing());
    }
}
