/*
 * Starts the app as the launcher does and saves a picture of whatever screen it ends on. The steps
 * depend on each other in order: the server must be up before launch, the privacy dialog must be
 * accepted before the start delay runs, and follow builds each started activity from its intent.
 * When the account property is set and the login screen is shown, it signs in and follows once
 * more, stopping at either the next activity or a dialog. The server is stopped in finally, so the
 * port is freed even when a step fails.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.SchoolServer;
import support.AppTest;

/**
 * Starts the school-server stand-in and the app as the launcher does, agrees to the privacy
 * dialog, lets the 3 s start run, then prints the screen shown and writes target/screen.png.
 * With -Daccount= and -Dpassword= it signs in on the login screen and shows the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        SchoolServer server = AppTest.serve();
        try {
            LoadingActivity loading = AppTest.launch().get();
            // tv_ok is the agree button of the privacy dialog shown on first start.
            AppTest.dialog().findViewById(R.id.tv_ok).performClick();
            // The clock is advanced 100 ms past the 3 s start delay so that its posted step has
            // run.
            AppTest.idleFor(3100);
            Activity shown = follow(loading);
            String account = System.getProperty("account");
            // Sign-in runs only when an account is given and the screen shown has a login button.
            if (account != null && shown.findViewById(R.id.id_loginButton) != null) {
                shown.findViewById(R.id.id_schoolSelect).performClick();
                AppTest.click(AppTest.awaitDialog(), DialogInterface.BUTTON_POSITIVE);
                ((EditText) shown.findViewById(R.id.id_phoneEditText)).setText(account);
                ((EditText) shown.findViewById(R.id.id_pawdEditText)).setText(System.getProperty("password", ""));
                shown.findViewById(R.id.id_loginButton).performClick();
                Activity login = shown;
                // Login ends either by starting an activity or by showing a dialog other than the
                // progress dialog, for example an error.
                AppTest.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                        || (AppTest.dialog() != null && AppTest.dialog().isShowing() && !(AppTest.dialog() instanceof android.app.ProgressDialog)));
                if (shadowOf(login).peekNextStartedActivity() != null) shown = follow(login);
                else shown = login;
            }
            // A dialog on top is pictured in place of the activity, since it is what the user
            // would see.
            View screen = AppTest.dialog() != null && AppTest.dialog().isShowing()
                    ? AppTest.dialog().getWindow().getDecorView() : shown.getWindow().getDecorView();
            System.out.println("Screen shown: " + shown.getClass().getName() + (screen == shown.getWindow().getDecorView() ? "" : " with a dialog"));
            // Both sizes are at least 1 because a bitmap cannot be created with a zero width or
            // height.
            Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static Activity follow(Activity from) throws ClassNotFoundException {
        AppTest.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target class is known only by name from the intent, so it is loaded and checked to
        // be an Activity before it is built.
        return Robolectric.buildActivity(AppTest.class.getClassLoader().loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}
