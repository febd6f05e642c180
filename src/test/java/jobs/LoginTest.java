/*
 * Walks the app's login and password-reset screens as a user would, against the test server that
 * AppTest provides. It covers account login for a member-only account, a student and a teacher,
 * phone login with a code, both reset screens, and the order in which each form rejects incomplete
 * input. The helpers chain: loginScreen launches the loading screen and waits for it to open
 * login, signIn fills and submits, opened waits for the next started screen, and chooseCourse
 * answers the teacher's course dialog. Results are checked through toasts, dialogs, started
 * screens, stored preferences and the server's user records.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.PasswordEncoder;
import app.util.PrefsUtil;
import com.selnovia.teacher.ui.ForgetPassword;
import com.selnovia.teacher.ui.Main;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.ForgetPasswordActivity;
import com.selnovia.wxhks.ui.LoadingActivity;
import com.selnovia.wxhks.ui.LoginActivity;
import com.selnovia.wxhks.ui.LoginByTelActivity;
import com.selnovia.wxhks.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

public class LoginTest extends AppTest {
    @Before
    public void agreed() throws Exception {
        // Runs before each test, so every screen starts with PRIVACYPROTOCOL already true in the
        // preferences.
        PrefsUtil.getInstance().putValue("PRIVACYPROTOCOL", true);
    }

    /** Waits until `from` starts a screen, and shows that screen. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Polls until from has started a screen, then lets next open it as the given type.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** The login screen as the app opens it at start with no stored account. */
    static LoginActivity loginScreen() {
        LoadingActivity l = launch().get();
        // Advances the clock 3.1 s so the loading screen's timed steps have run before waiting for
        // it to start the login screen.
        idleFor(3100);
        return opened(l, LoginActivity.class);
    }

    /**
     * Sets an EditText's text directly, without key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills account and password (or code) on a login screen and taps login. */
    static void signIn(Activity a, String account, String password) {
        type(a, R.id.id_phoneEditText, account);
        type(a, R.id.id_pawdEditText, password);
        a.findViewById(R.id.id_loginButton).performClick();
    }

    /** Picks an entry of the teacher's course choice. */
    static void chooseCourse(int which) {
        // The course choice is a list dialog whose first entry is mathematics; clicking entry
        // which selects it, and idleFor(0) runs what the click posted.
        AlertDialog d = (AlertDialog) awaitDialog();
        assertEquals("数学", d.getListView().getAdapter().getItem(0));
        d.getListView().performItemClick(null, which, which);
        idleFor(0);
    }

    @Test
    public void accountLogin() {
        LoginActivity a = loginScreen();
        // Choosing the school and confirming sets both the button's label and SCHOOL_NET to the
        // test server's base URL.
        a.findViewById(R.id.id_schoolSelect).performClick();
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("示范学校", ((Button) a.findViewById(R.id.id_schoolSelect)).getText().toString());
        assertEquals(server.getBaseUrl(), PrefsUtil.getInstance().getString("SCHOOL_NET"));

        // an account that must open membership gets the notice and stays
        signIn(a, "2023002", "654321");
        // The notice comes in a TipDialog; cancelling it leaves the same login screen ready for
        // the next sign-in.
        waitFor(() -> dialog() instanceof com.selnovia.wxhks.dialog.TipDialog && dialog().isShowing());
        assertEquals("开通会员后可使用全部学习功能", ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        assertNull(shadowOf(a).peekNextStartedActivity());
        dialog().findViewById(R.id.tv_cancel).performClick();

        // student -> main screen, account remembered
        signIn(a, "2023001", "123456");
        opened(a, MainActivity.class);
        assertTrue(a.isFinishing());
        // ACCOUNT is stored as the account, a comma, then the encoded password rather than the
        // typed text.
        assertEquals("2023001," + PasswordEncoder.encode("123456"), PrefsUtil.getInstance().getString("ACCOUNT"));

        // teacher on a typed address -> course choice -> teacher main screen
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen fills the account field from that stored ACCOUNT value.
        assertEquals("2023001", ((EditText) a.findViewById(R.id.id_phoneEditText)).getText().toString());
        // radioButton2 switches to a typed server address, so the id_sipEditText value stands in
        // for a chosen school.
        a.findViewById(R.id.radioButton2).performClick();
        type(a, R.id.id_sipEditText, server.getBaseUrl());
        signIn(a, "T001", "888888");
        chooseCourse(1);
        opened(a, Main.class);
        // COURSE stores the chosen list entry as its id, a comma, then its name.
        assertEquals("c2,英语", PrefsUtil.getInstance().getString("COURSE"));
        assertEquals(727, PrefsUtil.getInstance().getInt("LOGIN_TYPE"));
    }

    @Test
    public void phoneLogin() {
        LoginActivity login = loginScreen();
        // The phone-login link opens a separate screen, reached through opened as the app starts
        // it.
        login.findViewById(R.id.id_telLogin).performClick();
        LoginByTelActivity a = opened(login, LoginByTelActivity.class);
        Button send = a.findViewById(R.id.id_codeButton);
        type(a, R.id.id_phoneEditText, "13800000001");
        a.findViewById(R.id.id_schoolSelect).performClick();
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        send.performClick();
        waitFor(() -> "验证码已发送".equals(toast()));
        // After two seconds the send button is disabled and its countdown reads a value in the
        // fifties.
        idleFor(2000);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString(), send.getText().toString().matches("5\\d秒后重新获取"));
        // The server's issued code is read with second argument 2 in this login flow, while the
        // reset flow reads with 1.
        type(a, R.id.id_pawdEditText, server.code("13800000001", 2));
        a.findViewById(R.id.id_loginButton).performClick();
        opened(a, MainActivity.class);
        // The phone number is stored as the account, paired with the password the server holds for
        // 2023001, the user this number belongs to.
        assertEquals("13800000001," + server.user("2023001").get("pwd"), PrefsUtil.getInstance().getString("ACCOUNT"));

        // teacher: same course choice
        a = Robolectric.buildActivity(LoginByTelActivity.class).setup().get();
        type(a, R.id.id_phoneEditText, "13900000001");
        a.findViewById(R.id.id_codeButton).performClick();
        // No toast is awaited here, so the test waits until the server has issued a code for the
        // number.
        waitFor(() -> server.code("13900000001", 2) != null);
        type(a, R.id.id_pawdEditText, server.code("13900000001", 2));
        a.findViewById(R.id.id_loginButton).performClick();
        chooseCourse(0);
        opened(a, Main.class);
        assertEquals("c1,数学", PrefsUtil.getInstance().getString("COURSE"));
    }

    /** Reset screens' account, phone, send-code, code, new password, confirmation and submit views. */
    static final int[] STUDENT = {R.id.edit1, R.id.edit5, R.id.btn1, R.id.edit2, R.id.edit3, R.id.edit4, R.id.btn2},
            TEACHER = {R.id.account, R.id.phone, R.id.send_code_button, R.id.code, R.id.new_password, R.id.confirm_password, R.id.submit};

    /**
     * Runs a password reset screen: send a code, fill the form, submit. No screen or view of the
     * app opens the reset screens, so they are started by an explicit intent.
     */
    void reset(Class<? extends Activity> type, String account, String phone, int[] ids, String newPassword) {
        // Built with an explicit intent naming the screen's own class.
        Activity a = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        type(a, ids[0], account);
        type(a, ids[1], phone);
        Button send = a.findViewById(ids[2]);
        send.performClick();
        waitFor(() -> "验证码已发送".equals(toast()));
        // One second in, the countdown has started: the button is disabled and shows a count in
        // the fifties.
        idleFor(1000);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().matches("5\\d秒后重新获取"));
        // Uses the code the server issued for this phone under the reset flow's argument 1.
        type(a, ids[3], server.code(phone, 1));
        type(a, ids[4], newPassword);
        type(a, ids[5], newPassword);
        a.findViewById(ids[6]).performClick();
        waitFor(() -> "密码重置成功".equals(toast()));
        // A successful reset shows its toast and closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void studentPasswordReset() {
        reset(ForgetPasswordActivity.class, "2023001", "13800000001", STUDENT, "abc123");
        // The server now stores the encoded new password for the account.
        assertEquals(PasswordEncoder.encode("abc123"), server.user("2023001").get("pwd"));
    }

    @Test
    public void teacherPasswordReset() {
        reset(ForgetPassword.class, "T001", "13900000001", TEACHER, "xyz789");
        assertEquals(PasswordEncoder.encode("xyz789"), server.user("T001").get("pwd"));
    }

    /** Taps a button and returns the toast it showed (null for none). */
    static String tap(Activity a, int id) {
        // Clearing recorded toasts first makes toast() report only what this tap showed.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return toast();
    }

    /** On a reset screen (ids as in reset()), fills the form step by step; each tap fails on the next check. */
    static void resetChecks(Class<? extends Activity> type, int[] ids, String... toasts) {
        // Each step fills one more field, so the toast names the first check that still fails; the
        // order of the asserts is the order of the screen's checks.
        Activity a = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        int submit = ids[6];
        assertEquals(toasts[0], tap(a, submit));
        type(a, ids[0], "2023001");
        assertEquals(toasts[1], tap(a, submit));
        // 12345 has too few digits to pass as a phone number.
        type(a, ids[1], "12345");
        assertEquals(toasts[2], tap(a, submit));
        type(a, ids[1], "13800000001");
        assertEquals(toasts[3], tap(a, submit));
        // A code typed before any was requested is rejected with toasts[4].
        type(a, ids[3], "000000");
        assertEquals(toasts[4], tap(a, submit));
        a.findViewById(ids[2]).performClick(); // the code goes to the phone field's number
        waitFor(() -> "验证码已发送".equals(toast()));
        type(a, ids[1], "13800000002"); // another phone than the code went to
        // A phone other than the one the code went to gets the same message as a malformed number.
        assertEquals(toasts[2], tap(a, submit));
        type(a, ids[1], "13800000001");
        type(a, ids[4], "abc");
        // Three characters fall below the six-character minimum.
        assertEquals(toasts[5], tap(a, submit));
        type(a, ids[4], "abcdef");
        type(a, ids[5], "abcdeg");
        // abcdeg differs from abcdef only in its last letter, so the confirmation check is the one
        // left to fail.
        assertEquals(toasts[6], tap(a, submit));
    }

    @Test
    public void checksInOrder() {
        LoginActivity a = loginScreen();
        // The login form checks account, then password, then school, and asks for a server address
        // instead once the typed-address option is picked.
        assertEquals("账号不能为空", tap(a, R.id.id_loginButton));
        type(a, R.id.id_phoneEditText, "2023001");
        assertEquals("请输入密码", tap(a, R.id.id_loginButton));
        type(a, R.id.id_pawdEditText, "123456");
        assertEquals("请选择学校", tap(a, R.id.id_loginButton));
        a.findViewById(R.id.radioButton2).performClick();
        assertEquals("请输入服务器地址", tap(a, R.id.id_loginButton));

        resetChecks(ForgetPasswordActivity.class, STUDENT, "请输入账号", "请输入手机号", "请输入正确的手机号",
                "请输入验证码", "请先获取验证码", "密码长度应为6-18位", "两次输入的密码不一致");
        resetChecks(ForgetPassword.class, TEACHER, "账号不能为空", "手机号不能为空", "请输入正确的手机号",
                "验证码不能为空", "请先获取验证码", "密码长度应为6-18位", "两次输入的密码不一致");
        // The server still holds this same value as 2023001's password, so none of the rejected
        // submissions reset it.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", server.user("2023001").get("pwd"));
    }
}
