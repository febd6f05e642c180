/*
 * Drives the teacher screens end to end under Robolectric, checking both what the screens show and
 * what the server recorded. Each test signs in through AppTest.signIn as T001, which answers the
 * course-choice dialog, then clicks views and calls waitFor or idleFor so that server replies
 * delivered on the main looper take effect before asserting. Server state read back through
 * server.works and server.user confirms that a click reached the server. The static helpers at the
 * end open ScoreDetail and PublishInfo, set date-picker wheels and read list rows. Rows are read
 * through the adapter shifted by one, because position 0 is a header and the last position is the
 * paging footer.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.MyApplication;
import app.model.Exam;
import app.ui.ChapterFragment;
import app.ui.ProfileFragment;
import app.ui.ScoreFragment;
import app.util.FileUtil;
import app.util.PasswordEncoder;
import app.util.PrefsUtil;

import com.selnovia.common.model.UserInfo;
import com.selnovia.common.session.AppSession;
import com.selnovia.teacher.ui.IBrower;
import com.selnovia.teacher.ui.Main;
import com.selnovia.teacher.ui.i.ChangePassword;
import com.selnovia.teacher.ui.publish.PublishInfo;
import com.selnovia.teacher.ui.worklist.ScoreDetail;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.LoginActivity;
import com.selnovia.wxhks.ui.MessageListActivity;
import com.selnovia.wxhks.ui.i.AboutActivity;

import core.model.BaseModel;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.AppTest;

/** Teacher screens, each from a sign-in as T001 through the login screen and course choice. */
public class TeacherTest extends AppTest {

    @Test
    public void mainTabsMenuAndBack() {
        Main m = signIn("T001", "888888", Main.class);
        TextView title = m.findViewById(R.id.title);
        assertTrue(fragment(m, ScoreFragment.class).isVisible());
        assertEquals("作业", title.getText().toString());
        m.findViewById(R.id.tab_message).performClick();
        // Runs the posted fragment switch so that the visibility and the toolbar title asserted
        // below are already updated.
        idleFor(0);
        assertTrue(fragment(m, ChapterFragment.class).isVisible());
        assertFalse(fragment(m, ScoreFragment.class).isVisible());
        assertEquals("章节", title.getText().toString());
        m.findViewById(R.id.tab_mine).performClick();
        idleFor(0);
        assertTrue(fragment(m, ProfileFragment.class).isVisible());
        assertFalse(fragment(m, ChapterFragment.class).isVisible());
        assertEquals("我的", title.getText().toString());

        Menu menu = ((Toolbar) m.findViewById(R.id.toolbar)).getMenu();
        assertEquals("消息", menu.getItem(0).getTitle().toString());
        // The click starts MessageListActivity; getNextStartedActivity then takes that intent off
        // the queue, so it can be read only once.
        shadowOf(m).clickMenuItem(menu.getItem(0).getItemId());
        assertEquals(MessageListActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // Exit needs two presses: the first only shows the hint toast and leaves the activity
        // running, and the second finishes it.
        m.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void worksJoinPagingDetail() throws Exception {
        Main m = signIn("T001", "888888", Main.class);
        ScoreFragment f = fragment(m, ScoreFragment.class);
        ListView list = f.getView().findViewById(R.id.list_layout);
        // rows counts only the wrapped adapter, so header and footer are excluded; 3 is the number
        // of works the server returns for T001 at the start.
        waitFor(() -> rows(list) == 3);
        assertEquals("函数练习一", text(row(list, 0), R.id.title_view));
        assertEquals("2024-08-20 08:00:00", text(row(list, 1), R.id.start_view));
        assertEquals("张明", text(row(list, 1), R.id.student_view));
        assertEquals("已发布", text(row(list, 0), R.id.status_view));
        // A work that is already published hides its join box; the not-started work in row 2 still
        // shows one, which is clicked below.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.check_box).getVisibility());

        // ScoreDetail of 集合测验: its figures, a student opens IBrower 1, the menu IBrower 2.
        ScoreDetail d = openDetail(m, 1);
        View dv = d.getWindow().getDecorView();
        assertEquals("集合测验", text(dv, R.id.name));
        assertEquals("试卷数：10", text(dv, R.id.summary));
        assertEquals("学生人数：1", text(dv, R.id.time));
        assertEquals("提交人数：1", text(dv, R.id.className));
        assertEquals("平均分：85", text(dv, R.id.status));
        ViewGroup students = d.findViewById(R.id.tagLayout);
        assertEquals("张明", ((TextView) students.getChildAt(0)).getText().toString());

        // Join 数列综合 (not started): confirm, the server takes it, a toast, the list reloads.
        row(list, 2).findViewById(R.id.check_box).performClick();
        Dialog confirm = awaitDialog();
        assertEquals("确定执行作业《数列综合》吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "操作成功".equals(toast()));
        // Index 2 of the server's list is the same work as row 2, so the status change there
        // proves the confirm reached the server.
        assertEquals("1", server.works("T001").get(2).get("status"));
        // The list reloads after the toast; once the row's status has changed, its join box is
        // hidden.
        waitFor(() -> row(list, 2).findViewById(R.id.check_box).getVisibility() == View.GONE);

        // Paging: 21 more works; a page holds 20, the footer loads the rest, then none are left.
        for (int n = 0; n < 21; n++) publish("练习" + n, "2025-01-01 08:00:00", "2025-01-02 08:00:00");
        // The first check_box in the fragment view acts as the query button; clicking it reloads
        // from page one, so the count drops to one page of 20.
        f.getView().findViewById(R.id.check_box).performClick();
        waitFor(() -> rows(list) == 20);
        footer(list).performClick();
        // The footer asks for the next page, which appends the remaining 4: 20 + 4 = 24.
        waitFor(() -> rows(list) == 24);
        footer(list).performClick();
        // A third request finds nothing more, so the app only toasts, and the count stays at 24.
        waitFor(() -> "没有更多数据了".equals(toast()));
        assertEquals(24, rows(list));
    }

    /** Date range of the work list: days are picked from this year on, and a start date filters the works. */
    @Test
    public void workListDateRangeRules() throws Exception {
        Main m = signIn("T001", "888888", Main.class);
        View v = fragment(m, ScoreFragment.class).getView();
        ListView list = v.findViewById(R.id.list_layout);
        waitFor(() -> rows(list) == 3);
        // Dates are set in next year so that they lie past now and inside the picker, whose year
        // wheel starts at the current year.
        int now = Calendar.getInstance().get(Calendar.YEAR), y = now + 1;
        publish("三月作业", y + "-03-10 08:00:00", y + "-03-12 08:00:00");

        v.findViewById(R.id.layout_start).performClick();
        assertEquals(now, wheels(dialog()).get(0).getMinValue());
        // Only three values are passed, so just the year, month and day wheels are set before
        // confirming.
        pick(y, 3, 10);
        // The chosen start date is echoed in the filter bar as yyyy-MM-dd.
        assertEquals(y + "-03-10", text(v, R.id.title_view));
        v.findViewById(R.id.check_box).performClick();
        // With the start date as filter, only the work published above for 03-10 of next year is
        // left; the seeded works start earlier, as the 2024 date in the first test shows.
        waitFor(() -> rows(list) == 1);
        assertEquals("三月作业", text(row(list, 0), R.id.title_view));
    }

    @Test
    public void chapterTreeAndPublish() {
        Main m = signIn("T001", "888888", Main.class);
        PublishInfo p = openPublish(m);
        View v = p.getWindow().getDecorView();
        assertEquals("将《第一章 函数》布置给以下班级", text(v, R.id.name));
        assertEquals("共18套试卷", text(v, R.id.summary));
        assertEquals("第一章 函数", text(v, R.id.firstInput));
        ViewGroup classes = p.findViewById(R.id.tagLayout);
        // The chapter's classes arrive from the server; openPublish has already waited for both of
        // them.
        assertEquals(2, classes.getChildCount());
        CheckedTextView k2 = (CheckedTextView) classes.getChildAt(1);
        assertEquals("高一(2)班", k2.getText().toString());
        // Class 2 starts checked, and unchecking it leaves only k1, which is why the server record
        // below lists only k1.
        assertTrue(k2.isChecked());
        k2.performClick();
        assertFalse(k2.isChecked());
        ((Spinner) p.findViewById(R.id.grade)).setSelection(1);
        ((EditText) p.findViewById(R.id.secondInput)).setText("45");
        int y = Calendar.getInstance().get(Calendar.YEAR) + 1;
        p.findViewById(R.id.layoutStartTime).performClick();
        // Five values set year, month, day, hour and minute; the start is 05-06 08:30 of next
        // year.
        pick(y, 5, 6, 8, 30);
        p.findViewById(R.id.layoutEndTime).performClick();
        pick(y, 5, 8, 20, 0);
        assertEquals(y + "-05-06 08:30:00", text(v, R.id.startTime));
        p.findViewById(R.id.submit).performClick();
        Dialog done = awaitDialog();
        assertEquals("作业已布置", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The new work is read at index 0, so the server lists the newest work first.
        Map<String, String> w = server.works("T001").get(0);
        // The fields are joined with bars so that one assertion compares them all. Spinner
        // position 1 is recorded as sj "2", 18 is the chapter's paper count and 45 the answer time
        // typed above.
        assertEquals("第一章 函数|k1|2|18|45|" + y + "-05-06 08:30:00|" + y + "-05-08 20:00:00", String.join("|",
                w.get("name"), w.get("classes"), w.get("sj"), w.get("testCount"), w.get("testtime"), w.get("testtime1"), w.get("testtime2")));
        click(done, DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog closes the publish screen.
        assertTrue(p.isFinishing());
    }

    /** PublishInfo checks title, answer time, start, end, classes in that order; the first failing one is shown. */
    @Test
    public void publishFieldChecksInOrder() {
        PublishInfo p = openPublish(signIn("T001", "888888", Main.class));
        ((EditText) p.findViewById(R.id.firstInput)).setText("");
        ViewGroup classes = p.findViewById(R.id.tagLayout);
        // Each click toggles one class; the final submit expects no class left selected.
        for (int i = 0; i < classes.getChildCount(); i++) classes.getChildAt(i).performClick();
        View submit = p.findViewById(R.id.submit);
        submit.performClick();
        assertEquals("请输入作业名称", toast());
        ((EditText) p.findViewById(R.id.firstInput)).setText("周测");
        submit.performClick();
        assertEquals("请输入答题时长", toast());
        ((EditText) p.findViewById(R.id.secondInput)).setText("30");
        submit.performClick();
        assertEquals("请选择开始时间", toast());
        p.findViewById(R.id.layoutStartTime).performClick();
        // With no values the picker is confirmed as shown, which is enough to fill the field.
        pick();
        submit.performClick();
        assertEquals("请选择结束时间", toast());
        p.findViewById(R.id.layoutEndTime).performClick();
        pick();
        submit.performClick();
        assertEquals("请选择班级", toast());
        assertEquals(4, server.works("T001").size());
    }

    @Test
    public void profile() throws Exception {
        Main m = signIn("T001", "888888", Main.class);
        // 2 << 20 is 2,097,152 bytes, exactly 2 MiB, which the profile shows as 2.00MB.
        Files.write(new File(FileUtil.imageCacheDir, "a.png").toPath(), new byte[2 << 20]);
        m.findViewById(R.id.tab_mine).performClick();
        idleFor(0);
        View v = fragment(m, ProfileFragment.class).getView();
        assertEquals("王老师\nT001", text(v, R.id.status_view));
        assertEquals("2.00MB", text(v, R.id.title_view));
        v.findViewById(R.id.layout_clear_cache).performClick();
        // What remains is at most Glide's few bytes for the avatar.
        waitFor(() -> text(v, R.id.title_view).matches("[0-9.]+B"));
        assertFalse(new File(FileUtil.imageCacheDir, "a.png").exists());

        v.findViewById(R.id.layout_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        v.findViewById(R.id.layout_version).performClick();
        // The first check finds no newer version and only toasts; after setVersions the same click
        // shows the update dialog with its notes, and the negative button dismisses it.
        waitFor(() -> "当前已是最新版本".equals(toast()));
        server.setVersions("1.1.0", "0.5.0");
        v.findViewById(R.id.layout_version).performClick();
        Dialog up = awaitDialog();
        assertEquals("修复已知问题\n提升稳定性", ((TextView) up.findViewById(android.R.id.message)).getText().toString());
        click(up, DialogInterface.BUTTON_NEGATIVE);

        // Change password: the server takes the new one, the remembered account follows.
        v.findViewById(R.id.check_box).performClick();
        ChangePassword c = next(m, ChangePassword.class);
        ((EditText) c.findViewById(R.id.firstInput)).setText("888888");
        ((EditText) c.findViewById(R.id.secondInput)).setText("666666");
        ((EditText) c.findViewById(R.id.confirmPassword)).setText("666666");
        ((ViewGroup) c.findViewById(R.id.firstInput).getParent()).getChildAt(3).performClick();
        waitFor(c::isFinishing);
        assertEquals("密码修改成功", toast());
        // The server stores the encoded form, so it is compared with PasswordEncoder's output and
        // not with the typed text.
        assertEquals(PasswordEncoder.encode("666666"), server.user("T001").get("pwd"));
        assertEquals("T001," + PasswordEncoder.encode("666666"), PrefsUtil.getInstance().getString("ACCOUNT"));

        // Log out: back to the login screen, the remembered account and the stored user cleared.
        v.findViewById(R.id.layout_logout).performClick();
        // The login screen is started through the application context, so its intent is queued on
        // the application's shadow, not on the activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(m.isFinishing());
        assertEquals("", PrefsUtil.getInstance().getString("ACCOUNT"));
        // Logging out keeps a stored UserInfo, but its token is empty.
        assertTrue(TextUtils.isEmpty(((UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName())).getToken()));
    }

    @Test
    public void iBrowerPages() {
        ScoreDetail d = openDetail(signIn("T001", "888888", Main.class), 1);
        // Every page URL carries this session query first; the work's own parameters follow it.
        String q = "?sid=" + AppSession.getInstance().getSid() + "&c_s=" + AppSession.getInstance().getClientSystem();
        ((ViewGroup) d.findViewById(R.id.tagLayout)).getChildAt(0).performClick();
        IBrower b = next(d, IBrower.class);
        assertEquals("学生作业", text(b.getWindow().getDecorView(), R.id.title));
        WebView web = b.findViewById(R.id.webview);
        // class_id comes from the clicked student, while testCount and id come from the opened
        // work w2.
        assertEquals(server.getBaseUrl() + "teacher/page/yh_user_work_detail_1_0.html" + q + "&class_id=u1&testCount=1&id=w2",
                shadowOf(web).getLastLoadedUrl());
        // ReturnBack walks the page history first, then closes the page.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl()); // the page, then a link followed in it
        shadowOf(web).pushEntryToHistory(server.getBaseUrl() + "teacher/page/other.html");
        // JLT is the name under which IBrower registers its bridge with the page.
        IBrower.JsBridge js = (IBrower.JsBridge) shadowOf(web).getJavascriptInterface("JLT");
        // With two history entries, the first ReturnBack only goes back a page; the second finds
        // no history and finishes the activity.
        js.ReturnBack();
        assertFalse(b.isFinishing());
        js.ReturnBack();
        assertTrue(b.isFinishing());

        // Menu item 0 of ScoreDetail opens the statistics page in another IBrower.
        shadowOf(d).clickMenuItem(0);
        // The controller is kept so that a new intent can be delivered to the same activity later.
        ActivityController<IBrower> sc = Robolectric.buildActivity(IBrower.class, shadowOf(d).getNextStartedActivity()).setup();
        IBrower s = sc.get();
        assertEquals("作业统计", text(s.getWindow().getDecorView(), R.id.title));
        assertEquals(server.getBaseUrl() + "teacher/page/yh_user_work_st_detail_1_0.html" + q + "&id=w2&testCount=1",
                shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl());
        // a new intent shows its own work and class
        Exam other = new Exam();
        other.setId("w9");
        other.setTestCount(3);
        // Extra 1 under IBrower's simple name selects the student detail page, the Exam travels
        // under BaseModel's simple name, and EXTRA carries the class id.
        sc.newIntent(new Intent(s, IBrower.class).putExtra(IBrower.class.getSimpleName(), 1)
                .putExtra(BaseModel.class.getSimpleName(), other).putExtra("EXTRA", "u9"));
        // The new intent reloads the same WebView with the new work's id, test count and class.
        assertEquals(server.getBaseUrl() + "teacher/page/yh_user_work_detail_1_0.html" + q + "&class_id=u9&testCount=3&id=w9",
                shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Opens the ScoreDetail of a row of the work list. */
    static ScoreDetail openDetail(Main m, int row) {
        ListView list = fragment(m, ScoreFragment.class).getView().findViewById(R.id.list_layout);
        waitFor(() -> rows(list) > row);
        // The item position is row + 1 because of the header at position 0.
        list.performItemClick(row(list, row), row + 1, 0);
        return next(m, ScoreDetail.class);
    }

    /** Opens the chapter tab, checks the tree of 数学 and opens publishing for its first chapter. */
    static PublishInfo openPublish(Main m) {
        m.findViewById(R.id.tab_message).performClick();
        idleFor(0);
        ExpandableListView list = fragment(m, ChapterFragment.class).getView().findViewById(R.id.list_layout);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // The chapters load asynchronously; the two groups are waited for before any view is
        // built.
        waitFor(() -> a.getGroupCount() == 2);
        // A null convertView makes the adapter build a fresh group view, whose check box is
        // clicked below.
        View group = a.getGroupView(0, false, null, list);
        assertEquals("第一章 函数 （18）", text(group, R.id.title_view));
        list.expandGroup(0);
        assertEquals("1.2 函数性质 （8）", text(a.getChildView(0, 1, true, null, list), R.id.title_view));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a device used by touch
        group.findViewById(R.id.check_box).performClick();
        PublishInfo p = next(m, PublishInfo.class);
        // The class list of PublishInfo is filled after a server reply, so callers receive it
        // already populated.
        waitFor(() -> ((ViewGroup) p.findViewById(R.id.tagLayout)).getChildCount() == 2);
        return p;
    }

    /** Sets the wheels of the shown date picker in order (year, month, day, hour, minute) and confirms. */
    static void pick(int... values) {
        List<NumberPicker> w = wheels(dialog());
        // Only as many wheels as values given are set, in layout order; the rest keep what the
        // picker shows.
        for (int i = 0; i < values.length; i++) w.get(i).setValue(values[i]);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    static List<NumberPicker> wheels(Dialog d) {
        List<NumberPicker> found = new ArrayList<>();
        collect(d.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<NumberPicker> found) {
        // The walk is depth first, so wheels come back in layout order: year first, then month,
        // day, hour and minute.
        if (v instanceof NumberPicker) found.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
    }

    /** Publishes a work on chapter ch1 for class k1 straight to the server, as another device would. */
    void publish(String name, String from, String to) throws Exception {
        // The request uses the signed-in session's sid, so the work appears in T001's list, for
        // chapter ch1 and class k1.
        String body = "<req sid=\"" + AppSession.getInstance().getSid() + "\"><work id=\"ch1\" papercount=\"1\" testnum=\"1\" class_id=\"k1\""
                + " testtime=\"30\" testtime1=\"" + from + "\" testtime2=\"" + to + "\" name=\"" + name + "\"/></req>";
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "teacher/yh_user_work_publish_1_0.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // rc="0" in the reply marks the publish as accepted.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("rc=\"0\""));
    }

    static int rows(ListView list) {
        // The list is wrapped for its header and footer, so the inner adapter's count is the
        // number of real rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static View row(ListView list, int i) {
        // Position i + 1 skips the header; a null convertView always builds a new row view.
        return list.getAdapter().getView(i + 1, null, list);
    }

    static View footer(ListView list) {
        // The last adapter position is the footer that loads the next page.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Fragments are found by their tag, which Main sets to the class's simple name; a missing
        // fragment gives null.
        return type.cast(a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }
}
