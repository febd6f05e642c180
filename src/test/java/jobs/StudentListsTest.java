/*
 * Walks a signed-in student through the main screen's tabs and the screens they open, and checks
 * the paging rules the lists share. The helpers read lists whose adapter puts a header at position
 * 0 and a load-more footer at the last position, so data row k sits at position k. Rows are built
 * with getView and tapped with performItemClick rather than scrolled into view. Chapter trees hold
 * a nested ExpandableListView and are walked by flat positions in point(). The test server's data
 * fixes the row counts, titles and ids asserted.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.screen.*;
import com.selnovia.wxhks.ui.H5BrowerActivity;
import com.selnovia.wxhks.ui.MainActivity;
import com.selnovia.wxhks.ui.MessageListActivity;
import com.selnovia.wxhks.ui.knowledge.Knowledges;
import com.selnovia.wxhks.ui.knowledge.ReSourceList;
import com.selnovia.wxhks.ui.question.*;
import com.selnovia.wxhks.ui.test.TestList;
import com.selnovia.wxhks.ui.work.WorkList;

import app.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import support.AppTest;

/** Student screens reached from the main screen's tabs, and the paging rules. */
public class StudentListsTest extends AppTest {

    /** The list of the main screen's page behind a tab, once that tab is chosen. */
    static ListView tab(MainActivity m, int tab, Class<? extends Fragment> page) {
        m.findViewById(tab).performClick();
        idleFor(0);
        // Pages are fragments tagged with their class's simple name. Idling first lets the chosen
        // tab's page be in place before the lookup.
        return m.getSupportFragmentManager().findFragmentByTag(page.getSimpleName()).getView().findViewById(R.id.listView);
    }

    /** Data rows of a list with a header and a footer row. */
    static int rows(ListView lv) {
        // Subtracts the header and the footer: an adapter count of 22 means 20 data rows.
        return lv.getAdapter().getCount() - 2;
    }

    static View row(ListView lv, int position) {
        // A null convertView makes the adapter build a fresh row, so each read reflects the
        // current data rather than a reused view.
        return lv.getAdapter().getView(position, null, lv);
    }

    static String text(ListView lv, int position, int id) {
        return ((TextView) row(lv, position).findViewById(id)).getText().toString();
    }

    static void tap(ListView lv, int position) {
        // The position counts the header, so data row k is tapped at position k.
        lv.performItemClick(row(lv, position), position, 0);
    }

    /** Taps the load-more footer. */
    static void more(ListView lv) {
        // The footer is the adapter's last item; clicking its view asks for the next page.
        row(lv, lv.getAdapter().getCount() - 1).performClick();
    }

    /** Pulls the list down past the header and lets go. */
    static void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // A down at y = 10, a move to y = 300 and an up there make a 290-pixel drag past the
        // header. All events share time t.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}})
            lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
    }

    /** Opens the browser screen that from started and returns the address it loads. */
    static String h5(Activity from) {
        H5BrowerActivity h = next(from, H5BrowerActivity.class);
        return shadowOf((WebView) h.findViewById(R.id.custom_webview)).getLastLoadedUrl();
    }

    /** The nested list of parts shown in a chapter tree. */
    static ExpandableListView parts(ExpandableListView tree) {
        // Searches the tree's child views for the nested part list; returns null when none is
        // among them.
        for (int i = 0; i < tree.getChildCount(); i++)
            if (tree.getChildAt(i) instanceof ExpandableListView) return (ExpandableListView) tree.getChildAt(i);
        return null;
    }

    /** Taps point p of part 0 in chapter 0 of a chapter tree; opening chapter 1 on the way keeps part 0 open. */
    static void point(ExpandableListView tree, int p) {
        // Expands chapter 0; the short idles let the nested list be laid out before it is searched
        // for.
        tree.performItemClick(null, 0, 0);
        idleFor(100);
        parts(tree).performItemClick(null, 0, 0);
        // With chapter 0 open, its single child row is the nested part list at flat position 1, so
        // chapter 1 sits at flat position 2.
        tree.performItemClick(null, 2, 0);
        idleFor(100);
        assertTrue(parts(tree).isGroupExpanded(0));
        // In the nested list, part 0 is flat position 0 and its points follow, so point p is at 1
        // + p; for example, p = 1 taps position 2.
        parts(tree).performItemClick(null, 1 + p, 0);
    }

    @Test
    public void mainScreen() {
        MainActivity m = signIn("2023001", "123456", MainActivity.class);
        // the push client's registration id reaches the server with RegisterRequest
        waitFor(() -> server.pushIds().containsKey("2023001"));
        // The id the server received must equal the one the app stored under CID.
        assertEquals(PrefsUtil.getInstance().getString("CID"), server.pushIds().get("2023001"));
        int[] tabs = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4, R.id.radioButton5};
        Class<?>[] pages = {WorkPage.class, KnowledgeList2.class, QuestionList.class, SettingsPage.class, TestListPage.class};
        int[] labels = {R.string.home_work, R.string.my_course, R.string.dislog, R.string.me, R.string.module};
        for (int i = 0; i < 5; i++) {
            m.findViewById(tabs[i]).performClick();
            idleFor(0);
            assertEquals(m.getString(labels[i]), ((TextView) m.findViewById(R.id.pageLabel)).getText().toString());
            // Only pages 0..i are looked up, the ones whose tabs have been chosen so far, and
            // exactly page i must be visible.
            for (int j = 0; j <= i; j++)
                assertEquals(i == j, m.getSupportFragmentManager().findFragmentByTag(pages[j].getSimpleName()).isVisible());
        }
        Toolbar bar = m.findViewById(R.id.toolbar);
        // The toolbar's first menu item opens the message list.
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        assertEquals(MessageListActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.onBackPressed();
        // The first back only toasts exit_hit and keeps the screen; the second back finishes it.
        assertEquals(m.getString(R.string.exit_hit), toast());
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    /** Homework tab -> 数学 (two works to do): its homework list, loaded (h1 new, h2 taken, h3 finished, h4 not started). */
    static WorkList workList(MainActivity m) {
        ListView courses = tab(m, R.id.radioButton1, WorkPage.class);
        waitFor(() -> rows(courses) == 2);
        // Row 1 is the first course, and its title carries its count of two works.
        assertEquals("数学：2", text(courses, 1, R.id.title));
        tap(courses, 1);
        WorkList w = next(m, WorkList.class);
        ListView works = w.findViewById(R.id.listView);
        waitFor(() -> rows(works) == 4);
        return w;
    }

    @Test
    public void homework() {
        WorkList w = workList(signIn("2023001", "123456", MainActivity.class));
        ListView works = w.findViewById(R.id.listView);
        // h1 is new: taking it marks it taken on the server and opens it as page 7, in progress (submit menu)
        row(works, 1).findViewById(R.id.button_ok).performClick();
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        // Works are listed h1 to h4, so index 0 is h1; status "2" is what taking it stores on the
        // server.
        assertEquals("2", server.works("2023001").get(0).get("status"));
        H5BrowerActivity h = next(w, H5BrowerActivity.class);
        assertTrue(shadowOf((WebView) h.findViewById(R.id.custom_webview)).getLastLoadedUrl().matches(".*yh_user_homework_detail_1_0.html\\?.*&id=h1-u1"));
        assertEquals(h.getString(R.string.title_submit2), BrowserTest.menuItem(h).getTitle().toString());
        // h3 is finished: it opens as page 8
        row(works, 3).findViewById(R.id.button_ok).performClick();
        assertTrue(h5(w).matches(".*yh_user_homework_his_detail_1_0.html\\?.*&id=h3-u1"));
        // h4 has not started: in a row recycled from h1 it shows no action, and a tap takes nothing
        TextView action = works.getAdapter().getView(4, row(works, 1), works).findViewById(R.id.button_ok);
        assertEquals("", action.getText().toString());
        action.performClick();
        idleFor(100);
        assertNull(shadowOf(w).peekNextStartedActivity());
        // Index 3 is h4, whose server status stays "0" because the tap took nothing.
        assertEquals("0", server.works("2023001").get(3).get("status"));
    }

    /** Tab 3, first course: the question bank's choice screen. */
    static QuestionsChoose questionChoice(MainActivity m) {
        ListView courses = tab(m, R.id.radioButton3, QuestionList.class);
        waitFor(() -> rows(courses) == 2);
        tap(courses, 1);
        return next(m, QuestionsChoose.class);
    }

    /** The knowledge tree of the choice screen, with point 值域 (k112) tapped. */
    static KnowledgeList questionPoint(QuestionsChoose q) {
        q.findViewById(R.id.button).performClick();
        KnowledgeList k = next(q, KnowledgeList.class);
        ExpandableListView tree = k.findViewById(R.id.listView);
        waitFor(() -> tree.getExpandableListAdapter().getGroupCount() == 2);
        // Point 1 of part 0 in chapter 0 is k112 in the server's data.
        point(tree, 1);
        return k;
    }

    /** Course knowledge tab -> 数学 -> chapter tree -> point 定义域: its resource list (22 resources). */
    static ReSourceList resources(MainActivity m) {
        ListView courses = tab(m, R.id.radioButton2, KnowledgeList2.class);
        waitFor(() -> rows(courses) == 2);
        tap(courses, 1);
        Knowledges k = next(m, Knowledges.class);
        ExpandableListView tree = k.findViewById(R.id.listView);
        waitFor(() -> tree.getExpandableListAdapter().getGroupCount() == 2);
        // Point 0 on the same path is the one whose 22 resources follow.
        point(tree, 0);
        return next(k, ReSourceList.class);
    }

    /** Whether the list's footer offers more rows. */
    static boolean loadsMore(ListView lv) {
        // Footer child 0 is the load-more prompt and child 1 the spinner; each one's visibility
        // tells the footer's state.
        return ((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** Whether the list's footer spins while a page loads. */
    static boolean loading(ListView lv) {
        return ((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void courseKnowledge() {
        ReSourceList r = resources(signIn("2023001", "123456", MainActivity.class));
        ListView res = r.findViewById(R.id.listView);
        // 22 resources in pages of 20: the first page fills 20 rows.
        waitFor(() -> rows(res) == 20);
        assertEquals("定义域讲解 1", text(res, 1, R.id.title));
        tap(res, 1);
        assertTrue(h5(r).matches(".*yh_user_knowledge_1_0.html\\?.*&id=r1"));
    }

    @Test
    public void pagingLoadsOnFromTheNextRowAndRefreshStartsOver() {
        ReSourceList r = resources(signIn("2023001", "123456", MainActivity.class));
        ListView res = r.findViewById(R.id.listView);
        waitFor(() -> rows(res) == 20);
        // a full first page leaves load-more on; the next page starts at row 21 and is appended
        assertTrue(loadsMore(res));
        more(res);
        // The second page holds the remaining 2, appended after row 20. Row 21 is therefore the
        // 21st resource, and row 1 is unchanged.
        waitFor(() -> rows(res) == 22);
        assertEquals("定义域讲解 1", text(res, 1, R.id.title));
        assertEquals("定义域练习 9", text(res, 21, R.id.title));
        // an empty page adds nothing and says so
        more(res);
        // The third request returns nothing, which gives a no_more_data toast and leaves 22 rows.
        waitFor(() -> r.getString(R.string.no_more_data).equals(toast()));
        assertEquals(22, rows(res));
        // pulling down reloads the first page only
        pull(res);
        // Pull-down replaces the rows with page 1 instead of appending, so the count drops back
        // from 22 to 20.
        waitFor(() -> rows(res) == 20);
        assertEquals("定义域讲解 1", text(res, 1, R.id.title));
        // a failed page stops the footer's spinner
        shadowOf((ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        more(res);
        // Checked with no wait: with no network the page request fails at once and the spinner is
        // already off.
        assertFalse(loading(res));
    }

    @Test
    public void questionBank() {
        MainActivity m = signIn("2023001", "123456", MainActivity.class);
        QuestionsChoose q = questionChoice(m);
        KnowledgeList k = questionPoint(q);
        // The point's question page carries course id c1 and point id k112.
        assertTrue(h5(k).matches(".*yh_user_question_detail_1_0.html\\?.*mCourseId=c1.*&point_id=k112"));
        int[] buttons = {R.id.button2, R.id.button3};
        String[] pages = {"table", "favorites"};
        // Type 1 pairs button2 with ErrorList and the table page; type 2 pairs button3 with
        // CollectList and the favorites page. The same number selects which server marks are
        // counted.
        for (int type = 1; type <= 2; type++) {
            q.findViewById(buttons[type - 1]).performClick();
            Class<? extends Activity> screen = type == 1 ? ErrorList.class : CollectList.class;
            Activity list = next(q, screen);
            ListView points = list.findViewById(R.id.listView);
            waitFor(() -> rows(points) == 2);
            tap(points, 1);
            assertTrue(h5(list).matches(".*yh_user_" + pages[type - 1] + "_detail_1_0.html\\?.*mCourseId=c1.*&point_id=k1.*"));
            list.findViewById(R.id.btn_clear).performClick();
            waitFor(() -> rows(points) == 0);
            // Clearing empties the list and hides the clear button.
            assertEquals(View.GONE, list.findViewById(R.id.btn_clear).getVisibility());
            // only the other course's marks stay
            assertEquals(type == 1 ? 1 : 0, server.marks("2023001", type).size());
        }
    }

    @Test
    public void testList() {
        MainActivity m = signIn("2023001", "123456", MainActivity.class);
        ListView courses = tab(m, R.id.radioButton5, TestListPage.class);
        waitFor(() -> rows(courses) == 2);
        tap(courses, 1);
        TestList t = next(m, TestList.class);
        ListView tests = t.findViewById(R.id.listView);
        waitFor(() -> rows(tests) == 3);
        // a first page shorter than a page turns load-more off
        assertFalse(loadsMore(tests));
        tap(tests, 3);
        // Row 3's test cannot be opened: a toast is shown and no screen starts.
        assertEquals(t.getString(R.string.operate_not_support), toast());
        assertNull(shadowOf(t).peekNextStartedActivity());
        tap(tests, 1);
        assertTrue(h5(t).matches(".*yh_user_test_his_detail_1_0.html\\?.*&id=e1"));
        // from today on there is no test
        t.findViewById(R.id.startTime).performClick();
        // Confirming the date dialog without changes sets the start field to today, in yyyy-MM-dd
        // form.
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) t.findViewById(R.id.editText)).getText().toString());
        t.findViewById(R.id.button).performClick();
        // The server's data has no test from today on, so the search empties the list.
        waitFor(() -> rows(tests) == 0);
    }

    @Test
    public void messages() {
        MainActivity m = signIn("2023001", "123456", MainActivity.class);
        Toolbar bar = m.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        MessageListActivity a = next(m, MessageListActivity.class);
        ListView list = a.findViewById(R.id.id_messageList);
        waitFor(() -> rows(list) == 3);
        assertEquals("开学通知", text(list, 1, R.id.name));
        assertEquals("新学期9月2日开始上课。", text(list, 1, R.id.summary));
        // the next page (from row 4) is empty: load-more turns off, until a pull-down starts again from page 1
        assertTrue(loadsMore(list));
        more(list);
        waitFor(() -> !loadsMore(list) && !loading(list));
        assertEquals(3, rows(list));
        pull(list);
        // A pull-down starts again from page 1 and turns load-more back on.
        waitFor(() -> loadsMore(list));
    }
}
