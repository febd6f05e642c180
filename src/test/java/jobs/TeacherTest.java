package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.ChapterFragment;
import app.ui.ProfileFragment;
import app.ui.ScoreFragment;

import com.selnovia.teacher.ui.Main;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.LoginActivity;
import com.selnovia.wxhks.ui.MessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

/** Teacher jobs 18 to 22, each from a sign-in as T001 through the login screen and course choice. */
public class TeacherTest extends AppTest {

    /** Signs in as T001, picks the first course (数学) and returns the teacher main screen. */
    static Main signIn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.id_phoneEditText)).setText("T001");
        ((EditText) a.findViewById(R.id.id_pawdEditText)).setText("888888");
        a.findViewById(R.id.id_schoolSelect).performClick();
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.id_loginButton).performClick();
        AlertDialog courses = (AlertDialog) awaitDialog();
        courses.getListView().performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, Main.class);
    }

    @Test
    public void job18_mainTabsMenuAndBack() {
        Main m = signIn();
        TextView title = m.findViewById(R.id.title);
        assertTrue(fragment(m, ScoreFragment.class).isVisible());
        assertEquals("作业", title.getText().toString());
        m.findViewById(R.id.tab_message).performClick();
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
        shadowOf(m).clickMenuItem(menu.getItem(0).getItemId());
        assertEquals(MessageListActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        m.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        return type.cast(a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }
}
