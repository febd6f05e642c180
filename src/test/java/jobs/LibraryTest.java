/*
 * Drives library classes directly under Robolectric, the way their callers would, and checks their
 * results. The parts covered are a WebVTT parser's cue timing and merging, the disk and memory
 * source caches, a text view's icon tap and an animator property, the HTTP client and an encrypted
 * XML request against a local HttpServer, the id sequence, a reference-counted database helper and
 * the settings stores. Each test builds its own inputs on the application context. The two network
 * tests bind a server on a free loopback port and stop it in finally.
 */
package jobs;

import static org.junit.Assert.*;
import static support.AppTest.idleFor;
import static support.AppTest.waitFor;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;

import app.ProtocolHelper;
import app.animation.IntProperty;
import app.net.HttpClient;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.net.protocol.Request;
import app.storage.AppSettings;
import app.storage.IdGenerator;
import app.storage.RefCountedDbHelper;
import app.util.Base64Util;
import app.util.PrefsUtil;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.webvtt.WebvttParser;
import com.google.android.exoplayer.text.webvtt.WebvttSubtitle;
import com.selnovia.wxhks.request.XmlRequest;
import com.sun.net.httpserver.HttpServer;

import core.util.CryptoUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import media.cache.CacheFactory;
import media.cache.SourceCache;
import module.media.source.SourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import ui.textView.ClickTextView;

/** Library parts with no screen of their own, driven as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The Robolectric application, passed to every store, cache and client here that needs a
     * context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pads the text with two ASCII bytes on each side and parses only the middle slice, offset 2
     * and length total minus 4, so a parse that read outside its range would meet the padding; all
     * cue times below are in microseconds.
     */
    private static WebvttSubtitle vtt(String text) throws Exception {
        byte[] bytes = ("##" + text + "##").getBytes(StandardCharsets.UTF_8);
        return new WebvttParser().parse(bytes, 2, bytes.length - 4);
    }

    /**
     * Renders cues as [text][text] in list order, so one assertion checks both texts and order; a
     * merged cue shows its lines joined by a newline.
     */
    private static String texts(List<Cue> cues) {
        StringBuilder sb = new StringBuilder();
        for (Cue c : cues) sb.append('[').append(c.text).append(']');
        return sb.toString();
    }

    /** event times, active cues and merged normal cues of a parsed file. */
    @Test
    public void webvttParse() throws Exception {
        WebvttSubtitle s = vtt("WEBVTT\n\n00:00.000 --> 00:02.000\nHello world\n\n"
                + "00:01.000 --> 00:03.000 line:10% position:20%\nTop\n\n00:01.500 --> 01:00:04.000\nSecond\n");
        // Three cues give six distinct boundaries, sorted: 0, 1, 1.5, 2 and 3 s and 1 h 0 min 4 s;
        // index 2 is 1.5 s and the last is 3604 s, that is 3604000000 µs.
        assertEquals(6, s.getEventTimeCount());
        assertEquals(1500000L, s.getEventTime(2));
        assertEquals(3604000000L, s.getEventTime(5));
        // The next-event index is the first event strictly after the given time: at 1.5 s that is
        // index 3, the 2 s boundary.
        assertEquals(3, s.getNextEventTimeIndex(1500000L));
        // At 1.6 s the positioned cue comes first, and the two normal cues (0–2 s and 1.5 s
        // onward) merge into one in start order.
        assertEquals("[Top][Hello world\nSecond]", texts(s.getCues(1600000L)));
        assertEquals("[Hello world]", texts(s.getCues(500000L)));
        // At the last boundary every cue has ended and no later event exists, hence an empty list
        // and -1.
        assertTrue(s.getCues(3604000000L).isEmpty());
        assertEquals(-1, s.getNextEventTimeIndex(3604000000L));
    }

    /** Rule: positioned cues stay apart in input order before the merged normal cue; a cue's end is exclusive. */
    @Test
    public void webvttMergingEdgeCases() throws Exception {
        WebvttSubtitle s = vtt("WEBVTT\n\n00:00.000 --> 00:10.000 position:50%\nP1\n\n00:00.000 --> 00:05.000\nA\n\n"
                + "00:02.000 --> 00:10.000 line:0\nP2\n\n00:05.000 --> 00:10.000\nB\n\n00:05.000 --> 00:10.000\nC\n");
        // At 3 s P1, A and P2 are live; A is the only normal cue, so it comes last, after both
        // positioned cues in their input order.
        List<Cue> at3 = s.getCues(3000000L);
        assertEquals("[P1][P2][A]", texts(at3));
        assertSame(s.getCues(1000000L).get(1), at3.get(2)); // a lone normal cue is passed as it is
        // At 5 s A has ended because its end is exclusive, and B and C, which start there, merge
        // in input order.
        assertEquals("[P1][P2][B\nC]", texts(s.getCues(5000000L)));
        // At 10 s every cue reaches its end, so none remains.
        assertTrue(s.getCues(10000000L).isEmpty());
    }

    /** the disk cache finds a stored source by URL after release and in a new cache; the memory cache keeps nothing. */
    @Test
    public void sourceCache() {
        // The disk cache is built on the app context, so a second instance from the factory reads
        // what the first stored.
        SourceCache disk = CacheFactory.createDiskCache(app);
        disk.store("http://127.0.0.1/v/a.mp4", new SourceInfo());
        disk.release();
        // A lookup after release still finds the entry, so release does not drop what was stored.
        assertNotNull(disk.lookup("http://127.0.0.1/v/a.mp4"));
        assertNotNull(CacheFactory.createDiskCache(app).lookup("http://127.0.0.1/v/a.mp4"));
        assertNull(disk.lookup("http://127.0.0.1/v/b.mp4"));
        // The memory cache accepts a store, yet a lookup straight after returns null.
        SourceCache memory = CacheFactory.createMemoryCache();
        memory.store("http://127.0.0.1/v/a.mp4", new SourceInfo());
        assertNull(memory.lookup("http://127.0.0.1/v/a.mp4"));
    }

    /** a tap on the right icon reaches the listener, a tap on the text does not; IntProperty drives an animator. */
    @Test
    public void clickTextViewAndIntProperty() {
        // The drawableRight attribute gives the view a right-hand icon, which the second tap aims
        // at.
        ClickTextView view = new ClickTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableRight, "@android:drawable/ic_delete").build());
        final List<View> clicked = new ArrayList<>();
        view.setListener(clicked::add);
        // Exact 300×60 measure and layout fix the icon's bounds: a tap at x=150 lands on the text
        // and one at x=299 on the icon at the right edge.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);
        // Only ACTION_UP events are sent, so the listener fires from the up event alone, and it
        // receives the view itself.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 30, 0));
        assertTrue(clicked.isEmpty());
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 299, 30, 0));
        assertEquals(1, clicked.size());
        assertSame(view, clicked.get(0));

        // A one-element array holds the animated value, giving the property a mutable target it
        // can write and read back.
        final int[] level = new int[1];
        ObjectAnimator.ofInt(level, new IntProperty<int[]>("level") {
            @Override
            public void setValue(int[] object, int value) {
                object[0] = value;
            }

            @Override
            public Integer get(int[] object) {
                return object[0];
            }
        }, 0, 40).setDuration(100).start();
        // Animates 0 to 40 over 100 ms; advancing the clock 200 ms, past the duration, lets the
        // animator write its end value.
        idleFor(200);
        assertEquals(40, level[0]);
    }

    /**
     * Helper over counted.db at schema version 3, used to check that open handles follow the
     * acquire and release counts.
     */
    static class Db extends RefCountedDbHelper {
        Db() {
            super(RuntimeEnvironment.getApplication(), "counted.db", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates the one table the schema needs when the file is first opened.
            db.execSQL("CREATE TABLE t (v INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** HttpClient GET/POST as written (hidden strings), the id sequence, counted database use, settings stores. */
    @Test
    public void httpClientAndStorage() throws Exception {
        final List<String> seen = new ArrayList<>();
        // Port 0 asks for a free port; the handler records each request's method and X-Client
        // header and answers 200 with a two-byte body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Client"));
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            // try-with-resources closes the response body, which ends the exchange.
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/a.txt";
            HttpRequest get = new HttpRequest(url);
            get.getHeaders().put("X-Client", "t5");
            // the hidden charset and method names are empty as written: the GET is sent and its
            // body read, then decoding fails; the POST stops before sending (both code 2998)
            HttpResponse r = HttpClient.get(app, get);
            assertEquals("[GET t5]", seen.toString());
            assertEquals(2998, r.getCode());
            HttpRequest post = new HttpRequest(url);
            post.setBody("a=1".getBytes(StandardCharsets.UTF_8));
            assertEquals(2998, HttpClient.post(app, post).getCode());
            // The list still holds one entry, so the POST never reached the server.
            assertEquals(1, seen.size());
            // A URL with no scheme or host gives a different code, 3004, so callers can tell it
            // from the 2998 failures.
            assertEquals(3004, HttpClient.get(app, new HttpRequest("nowhere")).getCode());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }

        // Each id is the previous one plus 1 if even or plus 2 if odd, modulo 0x7fff: 4 gives 5
        // then 7, and 32765 gives 32767 % 32767 = 0, then 1.
        IdGenerator.init(app);
        long a = IdGenerator.nextId(), b = IdGenerator.nextId(), c = IdGenerator.nextId();
        assertEquals((a % 2 == 0 ? a + 1 : a + 2) % 0x7fff, b);
        assertEquals((b % 2 == 0 ? b + 1 : b + 2) % 0x7fff, c);

        Db db = new Db();
        // Two write acquires raise the count to two; the first release leaves the shared database
        // open and the second closes it.
        assertTrue(db.acquireDatabase(true));
        assertTrue(db.acquireDatabase(true));
        SQLiteDatabase w = db.getWritableDatabase();
        db.releaseDatabase(true);
        assertTrue(w.isOpen());
        db.releaseDatabase(true);
        assertFalse(w.isOpen());
        // A read acquire hands out a read-only database, which its single release closes again.
        assertTrue(db.acquireDatabase(false));
        SQLiteDatabase r = db.getReadableDatabase();
        assertTrue(r.isReadOnly());
        db.releaseDatabase(false);
        assertFalse(r.isOpen());

        // Values written through the static setters are read straight back through the matching
        // getters.
        AppSettings.setup(app);
        assertTrue(AppSettings.isPrivacyAccepted());
        AppSettings.setAccount("2023001");
        AppSettings.setRegistrationId("rid-1");
        assertEquals("2023001", AppSettings.getAccount());
        assertEquals("rid-1", AppSettings.getRegistrationId());
        assertEquals(5, PrefsUtil.getInstance().getValue("missing", 5)); // the caller's default
    }

    /** A request that encrypts its body with a key and reads its reply decrypted with the same key. */
    static class SecretRequest extends XmlRequest {
        /**
         * Target URL, returned unchanged by getUrl.
         */
        final String url;
        /**
         * Filled by parseBody from the reply's user element; stays null if no such element
         * arrives.
         */
        String name;

        SecretRequest(String url) {
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getSecretKey() {
            // The key the body is encrypted with and the reply decrypted with; the test server
            // uses the same literal.
            return "k3y-2023";
        }

        @Override
        public String getBodyString() {
            return "k3y-2023";
        }

        @Override
        protected void writeBody(XmlSerializer serializer) throws IOException {
            // Adds the no attribute to the element the base class has opened, which the server
            // then sees as the start of a req element.
            serializer.attribute(null, "no", "2023001");
        }

        @Override
        public void parseBody(XmlPullParser parser) {
            // Called per element while the reply is read; only a user element is used, and its
            // name attribute is kept.
            if (parser.getName().equals("user")) name = parser.getAttributeValue(null, "name");
        }
    }

    /** the body goes out encrypted with the request's key; the encrypted reply is decrypted and parsed. */
    @Test
    public void encryptedRequest() throws Exception {
        final List<String> plain = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler Base64-decodes and decrypts the body with the shared key and records the
        // plain text. It then answers with an encrypted, Base64-encoded XML reply whose rc is 0;
        // any exception becomes a 500 with no body.
        server.createContext("/", ex -> {
            try {
                String sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                plain.add(new String(CryptoUtil.decrypt(Base64Util.decodeBase64(sent), "k3y-2023"), StandardCharsets.UTF_8));
                byte[] reply = Base64Util.bytesToString(CryptoUtil.encrypt(
                        "<resp rc=\"0\"><user name=\"张明\"/></resp>".getBytes(StandardCharsets.UTF_8), "k3y-2023")).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, reply.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(reply); }
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            }
        });
        server.start();
        final List<Request> done = new ArrayList<>();
        try {
            SecretRequest request = new SecretRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/x.do");
            // Success records the request, while a failure or a relogin fails the test at once;
            // execute gets no progress dialog, -1 and 0, as PartsTest.send also passes.
            new ProtocolHelper(app, new ProtocolHelper.ProtocolCallback() {
                public void onSuccess(Request r) { done.add(r); }
                public void onFailed(Request r, Throwable e) { fail(String.valueOf(e)); }
                public void onRelogin(Throwable e) { fail(); }
            }).execute(request, null, -1, 0);
            // The callback arrives asynchronously, so the test waits until it has run.
            waitFor(() -> !done.isEmpty());
            // The recorded plain text shows that the body left encrypted with the key and carried
            // what writeBody wrote.
            assertTrue(plain.get(0).contains("<req no=\"2023001\""));
            assertEquals("张明", request.name);
        } finally {
            server.stop(0);
        }
    }
}
