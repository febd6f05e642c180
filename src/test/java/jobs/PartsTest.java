/*
 * Checks smaller app parts in a signed-in session from DownloadTest.signedIn: Glide's setup with a
 * rounded avatar on the membership screen, and the homework list requests with the adapter that
 * shows their results. Requests go through one ProtocolHelper whose callbacks append to results.
 * send clears that list, runs a request and waits for the first outcome, which must be the request
 * itself.
 */
package jobs;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.ProtocolHelper;
import app.net.protocol.Request;
import app.util.FileUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.selnovia.common.model.QueryCondition;
import com.selnovia.common.utils.RoundedCornersTransformation;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.WorkStatusAdapter;
import com.selnovia.wxhks.model.Test;
import com.selnovia.wxhks.request.HomeworkHisListRequest;
import com.selnovia.wxhks.request.HomeworkListRequest;
import com.selnovia.wxhks.ui.LoadingActivity;
import com.selnovia.wxhks.ui.i.VipCenterActivity;


import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import support.AppTest;

public class PartsTest extends AppTest {
    /**
     * Outcomes in arrival order: a request on success, a Throwable on failure, or a relogin
     * message string.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Set by signIn, which must run before send.
     */
    private ProtocolHelper helper;

    /** A signed-in screen's request helper whose outcomes land in results. */
    private LoadingActivity signIn() throws Exception {
        LoadingActivity host = DownloadTest.signedIn(server);
        helper = new ProtocolHelper(host, new ProtocolHelper.ProtocolCallback() {
            public void onSuccess(Request r) { results.add(r); }
            public void onFailed(Request r, Throwable e) { results.add(e); }
            public void onRelogin(Throwable e) { results.add("relogin " + e.getMessage()); }
        });
        return host;
    }

    /** Sends the request as the app does (no progress dialog) and waits for its outcome. */
    private void send(Request request) {
        // Cleared first so the wait ends on this request's outcome, not an earlier one; a failure
        // stored instead makes assertSame fail.
        results.clear();
        helper.execute(request, null, -1, 0);
        waitFor(() -> !results.isEmpty());
        assertSame(request, results.get(0));
    }

    /**
     * Work ids in list order, so whole lists can be compared at once.
     */
    private static List<String> ids(List<Test> works) {
        List<String> ids = new ArrayList<>();
        for (Test t : works) ids.add(t.getId());
        return ids;
    }

    /** Glide takes the module's memory size and image cache dir; an avatar shows with rounded corners. */
    @org.junit.Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glideModuleAndRoundedAvatar() throws Exception {
        // Clearing the cached instance makes the next Glide.get build Glide again with the app's
        // configuration.
        Field single = Glide.class.getDeclaredField("glide"); // a fresh process builds Glide anew
        single.setAccessible(true);
        single.set(null, null);
        DownloadTest.signedIn(server);
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        ImageView avatar = (ImageView) vip.findViewById(R.id.avatar_iv);
        // The avatar arrives either wrapped in a cross-fade, whose layer 1 is the loaded image, or
        // as the bitmap drawable itself.
        waitFor(() -> avatar.getDrawable() instanceof TransitionDrawable || avatar.getDrawable() instanceof GlideBitmapDrawable);
        Drawable d = avatar.getDrawable();
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        Bitmap shown = ((GlideBitmapDrawable) d.getCurrent()).getBitmap(); // under its squaring wrapper
        assertTrue(Color.alpha(shown.getPixel(0, 0)) < 255); // the served 2x2 icon is opaque
        Field memory = Glide.class.getDeclaredField("memoryCache");
        memory.setAccessible(true);
        // The memory cache limit is 80 MiB, that is 83886080 bytes.
        assertEquals(80 * 1024 * 1024, ((LruResourceCache) memory.get(Glide.get(vip))).getMaxSize());
        // A journal file in FileUtil.imageCacheDir shows that the disk cache was created there.
        waitFor(() -> new File(FileUtil.imageCacheDir, "journal").isFile());
        // each transformation keeps its own radius
        RoundedCornersTransformation five = new RoundedCornersTransformation(vip, 5), ten = new RoundedCornersTransformation(vip, 10);
        // Differing ids keep Glide from reusing a result made with another radius.
        assertNotEquals(five.getId(), ten.getId());
    }

    /** the history request filters by date; the status adapter shows open and finished work differently. */
    @org.junit.Test
    public void homeworkHistoryParts() throws Exception {
        LoadingActivity host = signIn();
        QueryCondition august = new QueryCondition();
        august.setStartDate("2024-08-01");
        august.setEndDate("2024-08-31");
        HomeworkHisListRequest history = new HomeworkHisListRequest(august);
        send(history);
        // Only h3 and h6 fall within August 2024, and they come back in this order.
        assertEquals(Arrays.asList("h3", "h6"), ids(history.getWorks()));

        QueryCondition math = new QueryCondition();
        math.setCourseId("c1");
        HomeworkListRequest current = new HomeworkListRequest(math);
        send(current);
        // The adapter gets the c1 course works; item 0 is open and item 2 finished.
        WorkStatusAdapter adapter = new WorkStatusAdapter(host, current.getWorks());
        assertEquals(4, adapter.getCount());
        android.view.View open = adapter.getView(0, null, null), done = adapter.getView(2, null, null);
        // An open work shows the start label and no score, while a finished one shows its date and
        // carries its score in the name.
        assertEquals(host.getString(R.string.start_work), ((TextView) open.findViewById(R.id.describe)).getText().toString());
        assertFalse(((TextView) open.findViewById(R.id.name)).getText().toString().contains("得分"));
        assertEquals("2024-08-26", ((TextView) done.findViewById(R.id.describe)).getText().toString());
        assertTrue(((TextView) done.findViewById(R.id.name)).getText().toString().contains("得分：85"));
    }
}
