package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.LoginActivity;
import com.selnovia.wxhks.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class LoginTest extends AppTest {
    @Test
    public void studentPicksSchoolAndSignsIn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.id_phoneEditText)).setText("2023001");
        ((EditText) a.findViewById(R.id.id_pawdEditText)).setText("123456");
        a.findViewById(R.id.id_loginButton).performClick();
        assertEquals(a.getString(R.string.select_school), toast());
        a.findViewById(R.id.id_schoolSelect).performClick();
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.id_loginButton).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
