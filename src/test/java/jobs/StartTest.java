package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.LoadingActivity;
import com.selnovia.wxhks.ui.LoginActivity;

import org.junit.Test;

import support.AppTest;

public class StartTest extends AppTest {
    @Test
    public void firstStartShowsPrivacyThenLogin() {
        LoadingActivity a = launch().get();
        Dialog d = dialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.tv_ok).performClick();
        idleFor(3100);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
    }
}
