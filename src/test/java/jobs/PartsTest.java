package jobs;

import static org.junit.Assert.*;

import android.content.Intent;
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
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.WorkStatusAdapter;
import com.selnovia.wxhks.model.Test;
import com.selnovia.wxhks.request.HomeworkHisListRequest;
import com.selnovia.wxhks.request.HomeworkListRequest;
import com.selnovia.wxhks.ui.LoadingActivity;
import com.selnovia.wxhks.ui.i.VipCenterActivity;

import core.error.ApiException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParserException;

import support.AppTest;

public class PartsTest extends AppTest {
    private final List<Object> results = new ArrayList<>();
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
        results.clear();
        helper.execute(request, null, -1, 0);
        waitFor(() -> !results.isEmpty());
        assertSame(request, results.get(0));
    }

    private static List<String> ids(List<Test> works) {
        List<String> ids = new ArrayList<>();
        for (Test t : works) ids.add(t.getId());
        return ids;
    }

    /** Job 33: Glide takes the module's memory size and image cache dir; an avatar shows with rounded corners. */
    @org.junit.Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glideModuleAndRoundedAvatar() throws Exception {
        Field single = Glide.class.getDeclaredField("glide"); // a fresh process builds Glide anew
        single.setAccessible(true);
        single.set(null, null);
        DownloadTest.signedIn(server);
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        ImageView avatar = (ImageView) vip.findViewById(R.id.avatar_iv);
        waitFor(() -> avatar.getDrawable() instanceof TransitionDrawable || avatar.getDrawable() instanceof GlideBitmapDrawable);
        Drawable d = avatar.getDrawable();
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        Bitmap shown = ((GlideBitmapDrawable) d.getCurrent()).getBitmap(); // under its squaring wrapper
        assertTrue(Color.alpha(shown.getPixel(0, 0)) < 255); // the served 2x2 icon is opaque
        Field memory = Glide.class.getDeclaredField("memoryCache");
        memory.setAccessible(true);
        assertEquals(80 * 1024 * 1024, ((LruResourceCache) memory.get(Glide.get(vip))).getMaxSize());
        waitFor(() -> new File(FileUtil.imageCacheDir, "journal").isFile());
    }

    /** Job 34: the history request filters by date and pages; the status adapter shows open and finished work differently. */
    @org.junit.Test
    public void homeworkHistoryParts() throws Exception {
        LoadingActivity host = signIn();
        QueryCondition august = new QueryCondition();
        august.setStartDate("2024-08-01");
        august.setEndDate("2024-08-31");
        HomeworkHisListRequest page1 = new HomeworkHisListRequest(august);
        send(page1);
        assertEquals(Arrays.asList("h3", "h6"), ids(page1.getWorks()));
        august.setStart("2");
        HomeworkHisListRequest page2 = new HomeworkHisListRequest(august);
        send(page2);
        assertEquals(Arrays.asList("h6"), ids(page2.getWorks()));
        august.resetPage();
        august.setStartDate("2024-08-27");
        HomeworkHisListRequest late = new HomeworkHisListRequest(august);
        send(late);
        assertEquals(Arrays.asList("h6"), ids(late.getWorks()));

        QueryCondition math = new QueryCondition();
        math.setCourseId("c1");
        HomeworkListRequest current = new HomeworkListRequest(math);
        send(current);
        WorkStatusAdapter adapter = new WorkStatusAdapter(host, current.getWorks());
        assertEquals(4, adapter.getCount());
        android.view.View open = adapter.getView(0, null, null), done = adapter.getView(2, null, null);
        assertEquals(host.getString(R.string.start_work), ((TextView) open.findViewById(R.id.describe)).getText().toString());
        assertFalse(((TextView) open.findViewById(R.id.name)).getText().toString().contains("得分"));
        assertEquals("2024-08-26", ((TextView) done.findViewById(R.id.describe)).getText().toString());
        assertTrue(((TextView) done.findViewById(R.id.name)).getText().toString().contains("得分：85"));
    }

    /** Rule: reply edge cases - a row with an empty status keeps the default, a body that is not a reply, a timeout without text, an error after rows. */
    @org.junit.Test
    public void replyParsingEdgeCases() throws Exception {
        signIn();
        String[] replies = {"<resp rc=\"0\"><work id=\"h9\" name=\"n\" status=\"\"/></resp>", "Bad Gateway",
                "<resp rc=\"100\"><des></des></resp>", "<resp rc=\"500\"><work id=\"h9\"/><des>服务繁忙</des></resp>"};
        List<Object> got = new ArrayList<>();
        for (String reply : replies) {
            results.clear();
            HomeworkHisListRequest r = new HomeworkHisListRequest(new QueryCondition());
            helper.new ResponseHandler(r).onSuccess(200, null, reply.getBytes("UTF-8"));
            got.add(results.get(0));
            if (results.get(0) == r) assertEquals(0, r.getWorks().get(0).getStatus());
        }
        assertTrue(got.get(0) instanceof HomeworkHisListRequest);
        assertTrue(got.get(1) instanceof XmlPullParserException);
        assertEquals("relogin session time out,try relogin", got.get(2));
        assertEquals("服务繁忙", ((ApiException) got.get(3)).getMessage());
    }
}
