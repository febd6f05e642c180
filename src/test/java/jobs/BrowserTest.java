/*
 * Robolectric tests of the in-app web page screen. They reach the page's JavaScript bridge through
 * the shadow WebView, drive the toolbar's first menu item, and check started activities, result
 * codes, toasts and the stub server's stored state. browser follows one signed-in student through
 * a homework submitted by hand, a page-driven auto-submit, a document opened from the page and a
 * question's collect mark toggled on and off. The other tests cover a new intent with a file
 * input, the video player and the document reader.
 */
package jobs;

import static jobs.StudentListsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.VideoView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ListView;

import com.selnovia.wxhks.R;
import core.model.BaseModel;
import com.selnovia.wxhks.ui.H5BrowerActivity;
import com.selnovia.wxhks.ui.MainActivity;
import com.selnovia.wxhks.ui.knowledge.VideoPlayer;
import com.selnovia.wxhks.ui.knowledge.WordPdfReader;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.selnovia.wxhks.ui.question.KnowledgeList;
import com.selnovia.wxhks.ui.work.WorkList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.RuntimeEnvironment;

import support.AppTest;

public class BrowserTest extends AppTest {
    /** The object the page's JavaScript reaches as "JLT". */
    static H5BrowerActivity.JsBridge page(H5BrowerActivity h) {
        // Returns the object the activity registered on its WebView under that name, cast to the
        // bridge type, so the test can call the page's callbacks directly.
        return (H5BrowerActivity.JsBridge) shadowOf((WebView) h.findViewById(R.id.custom_webview)).getJavascriptInterface("JLT");
    }

    static MenuItem menuItem(Activity a) {
        // The tests read and tap only the first item of the toolbar menu.
        return ((Toolbar) a.findViewById(R.id.id_toolbar)).getMenu().getItem(0);
    }

    static void tapMenu(Activity a) {
        Toolbar bar = a.findViewById(R.id.id_toolbar);
        bar.getMenu().performIdentifierAction(menuItem(a).getItemId(), 0);
        idleFor(0);
    }

    String status(int work) {
        // Reads the status field of the given work, by index, from the stub server's records for
        // this student; a submitted work reads "3".
        return server.works("2023001").get(work).get("status");
    }

    @Test
    public void browser() {
        // Granted before any screen opens; the document later in this test is downloaded before it
        // is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity m = signIn("2023001", "123456", MainActivity.class);
        WorkList w = workList(m);
        ListView works = w.findViewById(R.id.listView);
        // h2 is taken: page 7 with a submit menu; submitting by hand closes it with 573
        row(works, 2).findViewById(R.id.button_ok).performClick();
        H5BrowerActivity h = next(w, H5BrowerActivity.class);
        // The session and c_s parameters may be any word or digits, while the id must name the h2
        // homework for this user.
        assertTrue(shadowOf((WebView) h.findViewById(R.id.custom_webview)).getLastLoadedUrl()
                .matches(server.getBaseUrl() + "html/page/yh_user_homework_detail_1_0.html\\?sid=\\w+&c_s=\\d+&id=h2-u1"));
        // A page message sent through the bridge appears as a toast.
        page(h).onMessageReceived("已保存");
        assertEquals("已保存", toast());
        tapMenu(h);
        // Confirms the submit dialog that the menu opens.
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(h::isFinishing);
        assertEquals(h.getString(R.string.tip_submit_work), toast());
        // Submitting by hand finishes the activity with result code 573, and the server then
        // records work 1 (h2) as "3".
        assertEquals(573, shadowOf(h).getResultCode());
        assertEquals("3", status(1));
        // h1 is new: taken and opened; the page submits it itself and stays
        row(works, 1).findViewById(R.id.button_ok).performClick();
        // Taking h1 goes through the server first, so the page starts only after that reply.
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        H5BrowerActivity p = next(w, H5BrowerActivity.class);
        page(p).AutoSubmit();
        waitFor(() -> "3".equals(status(0)));
        // Allows time for the activity to finish if auto-submit were to close it; the page should
        // stay open.
        idleFor(100);
        assertFalse(p.isFinishing());
        // a document is downloaded, then opened; a video opens in the player
        page(p).openDoc(server.getBaseUrl() + "files/guide.pdf", "guide");
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        // The downloaded file is opened through a VIEW intent typed as PDF.
        Intent doc = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, doc.getAction());
        assertEquals("application/pdf", doc.getType());
        // ReturnBack finishes the page with the same 573 result as a manual submit.
        page(p).ReturnBack();
        assertTrue(p.isFinishing());
        assertEquals(573, shadowOf(p).getResultCode());
        // question page of point 值域 (k112): the page reports question q3 uncollected; the icon toggles it
        KnowledgeList k = questionPoint(questionChoice(m));
        H5BrowerActivity qp = next(k, H5BrowerActivity.class);
        // The collect icon stays hidden until the page reports which question it shows.
        assertFalse(menuItem(qp).isVisible());
        page(qp).onOpen("q3", false);
        assertTrue(menuItem(qp).isVisible());
        tapMenu(qp);
        // Collecting adds q3 to the student's marks list 2 on the server, and a second tap removes
        // it.
        waitFor(() -> server.marks("2023001", 2).contains("q3"));
        waitFor(() -> qp.getString(R.string.tip_collect).equals(toast()));
        assertFalse(dialog().isShowing()); // no submit question on a question page
        tapMenu(qp);
        waitFor(() -> !server.marks("2023001", 2).contains("q3"));
        waitFor(() -> qp.getString(R.string.tip_cancel).equals(toast()));
    }

    /** Rules: a new intent loads its own type, title and item; a page's file input gets the file picked in the chooser. */
    @Test
    public void newIntentAndFileInput() {
        // Set up with no extras first, so the new intent alone decides what loads.
        ActivityController<H5BrowerActivity> c = Robolectric.buildActivity(H5BrowerActivity.class).setup();
        H5BrowerActivity h = c.get();
        WebView web = h.findViewById(R.id.custom_webview);
        com.selnovia.wxhks.model.Test test = new com.selnovia.wxhks.model.Test();
        test.setId("t7");
        // Type 9 with a Test item should load the test history detail page for t7 and set the
        // title.
        c.newIntent(new Intent(h, H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(), 9)
                .putExtra(BaseModel.class.getSimpleName(), test));
        assertEquals("测试详情", ((TextView) h.findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(".*yh_user_test_his_detail_1_0.html\\?.*&id=t7"));

        List<Uri[]> answered = new ArrayList<>();
        // answered::add collects every value the chooser callback receives.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answered::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        Uri file = Uri.parse("content://media/external/images/1");
        // Returns the intent the chooser started as a RESULT_OK with the picked file, as the
        // picker app would.
        shadowOf(h).receiveResult(shadowOf(h).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, answered.size());
        // The file goes back to the page exactly once, as a one-element array.
        assertArrayEquals(new Uri[]{file}, answered.get(0));
    }

    @Test
    public void videoPlayer() {
        H5BrowerActivity h = Robolectric.buildActivity(H5BrowerActivity.class).setup().get();
        String url = server.getBaseUrl() + "files/lesson.mp4";
        page(h).openVideo(url);
        VideoPlayer v = next(h, VideoPlayer.class);
        StandardGSYVideoPlayer player = v.findViewById(R.id.video_player);
        // The test reads the player's first child as the VideoView whose state it checks.
        ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, player.getBackButton().getVisibility());
        player.getBackButton().performClick();
        // The back button stops playback and finishes the player.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(v.isFinishing());
    }

    @Test
    public void wordPdfReader() {
        // The document URL is passed in the "EXTRA" extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WordPdfReader.class).putExtra("EXTRA", server.getBaseUrl() + "files/guide.pdf");
        WordPdfReader r = Robolectric.buildActivity(WordPdfReader.class, open).setup().get();
        assertFalse(r.isFinishing());
        // the page it shows frames the document it was given
        String page = shadowOf((WebView) r.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // The page must be an iframe whose src carries the document URL after "&url=", closed by a
        // single quote.
        assertTrue(page.startsWith("<iframe") && page.contains("&url=" + server.getBaseUrl() + "files/guide.pdf'"));
    }
}
