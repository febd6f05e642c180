/*
 * Stands in for the school server the app talks to (test code only).
 * It answers the app's XML calls (POST of <req a=".."/>, reply <resp rc="..">..</resp>) from state
 * seeded by stubs/server-data/school.xml and changed by the calls, and serves plain GET files from
 * stubs/server-data/files/ and a small HTML page for any *.html path.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchoolServer {

    /** A call's failure, answered with its code (500 error, 100 session timeout) and message. */
    static final class Fail extends RuntimeException {
        final String rc;

        Fail(String rc, String message) {
            super(message);
            this.rc = rc;
        }
    }

    static Fail error(String message) {
        return new Fail("500", message);
    }

    private static final String[] WORK_KEYS = {"id", "name", "testtime1", "testtime2", "date", "score", "test_id", "testnum", "status"};
    private static final String[] TWORK_KEYS = {"id", "name", "testtime1", "testtime2", "sj", "xss", "sjrs", "bjgs", "score", "test_id", "testCount", "status"};

    private final File dir;
    private final SecureRandom random = new SecureRandom();
    /** Seed root: schools, payment keys, membership prices and the courses with their trees stay read-only. */
    private Element data;
    private String latest, min;
    private final Map<String, String> classes = new LinkedHashMap<>();
    private final Map<String, Element> courses = new LinkedHashMap<>();
    /** Knowledge nodes (k), chapters (ch) and chapter sections (sec) by id. */
    private final Map<String, Element> nodes = new HashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** Per user id: homework (students) or their works (teachers), and tests. */
    private final Map<String, List<Map<String, String>>> works = new HashMap<>(), tests = new HashMap<>();
    /** Per user id: question ids marked as errors and as collected. */
    private final Map<String, Set<String>> errs = new HashMap<>(), favs = new HashMap<>();
    private final List<Map<String, String>> questions = new ArrayList<>(), resources = new ArrayList<>(),
            messages = new ArrayList<>(), orders = new ArrayList<>();
    /** sid -> user id, sid -> chosen course, phone/type -> code, account -> push registration id. */
    private final Map<String, String> sessions = new HashMap<>(), sessionCourse = new HashMap<>(),
            codes = new HashMap<>(), pushIds = new LinkedHashMap<>();
    private int seq = 1000;
    private HttpServer http;
    private String base;

    /** Reads the seed from stubs/server-data. */
    public SchoolServer() {
        this.dir = new File("stubs/server-data");
        try {
            load(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(dir, "school.xml")).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + new File(dir, "school.xml"), e);
        }
    }

    private void load(Element root) {
        data = root;
        latest = root.getAttribute("version");
        min = root.getAttribute("min");
        for (Element e : kids(root, "class")) classes.put(e.getAttribute("id"), e.getAttribute("name"));
        for (Element c : kids(root, "course")) {
            courses.put(c.getAttribute("id"), c);
            for (Element n : all(c, "k")) nodes.put(n.getAttribute("id"), n);
            for (Element n : all(c, "ch")) nodes.put(n.getAttribute("id"), n);
            for (Element n : all(c, "sec")) nodes.put(n.getAttribute("id"), n);
        }
        for (Element e : kids(root, "user")) {
            Map<String, String> u = attrs(e);
            String id = u.get("id");
            errs.put(id, split(u.remove("err")));
            favs.put(id, split(u.remove("fav")));
            users.put(id, u);
            works.put(id, kids(e, "work").stream().map(SchoolServer::attrs).collect(Collectors.toList()));
            tests.put(id, kids(e, "test").stream().map(SchoolServer::attrs).collect(Collectors.toList()));
        }
        for (Element e : kids(root, "q")) questions.add(attrs(e));
        for (Element e : kids(root, "res")) resources.add(attrs(e));
        for (Element e : kids(root, "msg")) {
            Map<String, String> m = attrs(e);
            m.put("text", e.getTextContent().trim());
            messages.add(m);
        }
    }

    // ---- server life ----

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public SchoolServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + getPort() + "/";
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The server address the app uses, e.g. http://127.0.0.1:18080/. */
    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs on 127.0.0.1:18080 (the app's default server) until the process ends. */
    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer().start(18080);
        System.out.println("school server stand-in at " + server.getBaseUrl());
    }

    // ---- state the tests read ----

    /** The stored record of the account (pwd is the encoded password), or null. */
    public synchronized Map<String, String> user(String no) {
        Map<String, String> u = userBy("no", no);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** The account's homework (student) or works (teacher), each with id, name, status, score... */
    public synchronized List<Map<String, String>> works(String no) {
        return copy(works.get(userBy("no", no).get("id")));
    }

    /** Question ids the account has marked as errors (type 1) or collected (type 2). */
    public synchronized Set<String> marks(String no, int type) {
        return new LinkedHashSet<>((type == 1 ? errs : favs).get(userBy("no", no).get("id")));
    }

    /** The last unused code sent to the phone for type (1 reset, 2 login), or null. */
    public synchronized String code(String tel, int type) {
        return codes.get(tel + "/" + type);
    }

    /** Membership orders (preId, no, month, type, price, paid). */
    public synchronized List<Map<String, String>> orders() {
        return copy(orders);
    }

    /** The payment provider's notice that an order was paid: marks it and opens or extends the membership by its months. */
    public synchronized void paid(String preId) {
        Map<String, String> o = orders.stream().filter(x -> x.get("preId").equals(preId)).findFirst().orElseThrow();
        o.put("paid", "1");
        Map<String, String> u = userBy("no", o.get("no"));
        String end = u.get("expire_date");
        LocalDate from = blank(end) || LocalDate.parse(end).isBefore(LocalDate.now()) ? LocalDate.now() : LocalDate.parse(end);
        u.put("member_status", "1");
        u.put("expire_date", from.plusMonths(Integer.parseInt(o.get("month"))).toString());
    }

    /** Push registration ids by account number. */
    public synchronized Map<String, String> pushIds() {
        return new LinkedHashMap<>(pushIds);
    }

    /** Forgets every session id, so the next call with one gets the timeout reply. */
    public synchronized void expireSessions() {
        sessions.clear();
        sessionCourse.clear();
    }

    /** Sets the latest client version and the lowest one that needs no forced upgrade. */
    public synchronized void setVersions(String latest, String min) {
        this.latest = latest;
        this.min = min;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.endsWith(".do")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String reply;
                synchronized (this) {
                    reply = reply(path, body, ex.getRequestHeaders().getFirst("Session"));
                }
                send(ex, 200, "application/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("files/") && !path.contains("..") && new File(dir, path).isFile()) {
                send(ex, 200, type(path), Files.readAllBytes(new File(dir, path).toPath()));
            } else if (path.endsWith(".html")) {
                String name = esc(path.substring(path.lastIndexOf('/') + 1));
                String query = ex.getRequestURI().getRawQuery();
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + name + "</title></head><body><h3>" + name + "</h3><p>" + esc(query == null ? "" : query)
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String type(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".pdf")) return "application/pdf";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** Answers one call: the action is the path without "teacher/" and the version suffix. */
    String reply(String path, byte[] body, String headerSid) {
        String action = path.replaceFirst("^teacher/", "").replaceFirst("_\\d+_\\d+\\.do$", "");
        Map<String, String> top = new LinkedHashMap<>();
        StringBuilder out = new StringBuilder();
        try {
            Element req;
            try {
                req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body)).getDocumentElement();
            } catch (Exception e) {
                throw error("请求格式错误");
            }
            call(action, attrs(req), req, headerSid, top, out);
        } catch (Fail f) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><resp rc=\"" + f.rc + "\"><des>" + esc(f.getMessage()) + "</des></resp>";
        }
        Map<String, String> resp = map("rc", "0");
        resp.putAll(top);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        tag(sb, "resp", resp, resp.keySet().toArray(new String[0])).append('>');
        return sb.append(out).append("</resp>").toString();
    }

    private void call(String action, Map<String, String> a, Element req, String headerSid,
                      Map<String, String> top, StringBuilder out) {
        // Calls made before sign-in.
        switch (action) {
            case "gg_schools" -> {
                for (Element s : kids(data, "school"))
                    tag(out, "school", map("id", s.getAttribute("id"), "name", s.getAttribute("name"), "url", base),
                            "id", "name", "url").append("/>");
                return;
            }
            case "gg_upgrade" -> {
                upgrade(a, top, out);
                return;
            }
            case "gg_user_getvc" -> {
                String tel = a.get("tel"), type = a.get("type");
                if (blank(tel)) throw error("请输入手机号");
                if (userBy("tel", tel) == null) throw error("该手机号未注册");
                if (!"1".equals(type) && !"2".equals(type)) throw error("验证码类型错误");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(tel + "/" + type, code);
                top.put("vccode", code);
                return;
            }
            case "yh_user_login" -> {
                if (blank(a.get("no"))) throw error("请输入账号");
                // The app signs in again with the phone number a phone login stored as the account.
                Map<String, String> u = userBy("no", a.get("no"));
                if (u == null) u = userBy("tel", a.get("no"));
                if (u == null || !u.get("pwd").equalsIgnoreCase(nz(a.get("user_pwd")))) throw error("账号或密码错误");
                login(u, a, top, out, false);
                return;
            }
            case "yh_user_login_by_tel" -> {
                String tel = a.get("tel");
                if (blank(tel)) throw error("请输入手机号");
                Map<String, String> u = userBy("tel", tel);
                if (u == null) throw error("该手机号未注册");
                useCode(tel, "2", a.get("code"));
                login(u, a, top, out, true);
                return;
            }
            case "yh_user_retrieve_pwd" -> {
                String no = nz(a.get("no")), tel = nz(a.get("tel"));
                Map<String, String> u = users.values().stream()
                        .filter(x -> no.equals(x.get("no")) || no.equals(x.get("tel"))).findFirst().orElse(null);
                if (u == null) throw error("账号不存在");
                if (!tel.equals(u.get("tel"))) throw error("手机号与账号不符");
                useCode(tel, "1", a.get("vccode"));
                if (blank(a.get("new_pwd"))) throw error("请输入新密码");
                u.put("pwd", a.get("new_pwd"));
                return;
            }
            default -> {
            }
        }
        String sid = blank(a.get("sid")) ? headerSid : a.get("sid");
        Map<String, String> u = sid == null ? null : users.get(sessions.get(sid));
        if (u == null) throw new Fail("100", "登录已过期，请重新登录");
        String uid = u.get("id");
        switch (action) {
            case "yh_user_modifypwd" -> {
                if (!u.get("pwd").equalsIgnoreCase(nz(a.get("user_oldpwd")))) throw error("原密码错误");
                if (blank(a.get("user_newpwd"))) throw error("请输入新密码");
                u.put("pwd", a.get("user_newpwd"));
            }
            case "yh_user_course_list", "yh_user_questions_course_list" -> {
                for (Element c : coursesOf(u)) {
                    String id = c.getAttribute("id");
                    Map<String, String> m = map("id", id, "name", c.getAttribute("name"), "homeworksum", String.valueOf(
                            works.get(uid).stream().filter(w -> id.equals(w.get("course"))
                                    && ("1".equals(w.get("status")) || "2".equals(w.get("status")))).count()));
                    tag(out, "course", m, action.contains("questions") ? new String[]{"id", "name"} : new String[]{"id", "name", "homeworksum"});
                    out.append("><img>").append(esc(base + c.getAttribute("img"))).append("</img></course>");
                }
            }
            case "yh_user_homework_list", "yh_user_homework_hislist" -> {
                boolean his = action.endsWith("hislist");
                String course = a.get("course_id");
                checkDates(a);
                List<Map<String, String>> list = works.get(uid).stream()
                        .filter(w -> blank(course) || course.equals(w.get("course")))
                        .filter(w -> !his || "3".equals(w.get("status")) && inRange(w.get("date"), a))
                        .collect(Collectors.toList());
                for (Map<String, String> w : page(list, a)) {
                    tag(out, "work", w, WORK_KEYS).append("><img>")
                            .append(esc(base + courses.get(w.get("course")).getAttribute("img"))).append("</img></work>");
                }
            }
            case "yh_user_collect_work" -> {
                Map<String, String> w = find(works.get(uid), a.get("work_id"), "作业不存在");
                if ("0".equals(w.get("status"))) throw error("作业尚未开始");
                if ("3".equals(w.get("status"))) throw error("作业已提交");
                w.put("status", "2");
                if (blank(w.get("test_id"))) w.put("test_id", w.get("id") + "-" + uid);
                top.put("test_id", w.get("test_id"));
            }
            case "yh_user_work_submit" -> {
                Map<String, String> w = find(works.get(uid), a.get("work_id"), "作业不存在");
                String status = w.get("status");
                if (!"2".equals(status)) throw error("0".equals(status) ? "作业尚未开始" : "1".equals(status) ? "请先领取作业" : "作业已提交");
                if (!blank(a.get("test_id")) && !a.get("test_id").equals(w.get("test_id"))) throw error("试卷不存在");
                w.put("status", "3");
                w.put("date", LocalDate.now().toString());
            }
            case "yh_user_questions_knowledge_list", "yh_user_zsd_list" -> {
                Element c = courses.get(nz(a.get("course_id")));
                if (c == null) throw error("课程不存在");
                for (Element k : kids(c, "k")) tree(out, k, 1, action.contains("questions") ? questions : resources);
            }
            case "yh_user_zsd_resource_list" -> {
                Element k = nodes.get(nz(a.get("id")));
                if (k == null || !"k".equals(k.getTagName())) throw error("知识点不存在");
                Set<String> ids = subtree(k);
                for (Map<String, String> r : page(resources.stream().filter(r -> ids.contains(r.get("k"))).collect(Collectors.toList()), a))
                    tag(out, "item", r, "id", "title", "date").append("/>");
            }
            case "yh_user_questions_err_collect_list" -> {
                Set<String> marked = marked(uid, a.get("type"));
                Element c = courses.get(nz(a.get("course_id")));
                if (c == null) throw error("课程不存在");
                List<Map<String, String>> points = new ArrayList<>();
                for (Element k : all(c, "k")) {
                    long n = questions.stream().filter(q -> marked.contains(q.get("id")) && k.getAttribute("id").equals(q.get("k"))).count();
                    if (n > 0) points.add(map("id", k.getAttribute("id"), "name", k.getAttribute("name"), "sum", String.valueOf(n)));
                }
                for (Map<String, String> p : page(points, a)) tag(out, "point", p, "id", "name", "sum").append("/>");
            }
            case "yh_user_questions_err_collect_list_clear" -> {
                Set<String> marked = marked(uid, a.get("type"));
                String course = nz(a.get("course_id"));
                if (!courses.containsKey(course)) throw error("课程不存在");
                marked.removeIf(q -> questions.stream().anyMatch(x -> q.equals(x.get("id")) && course.equals(courseOf(nodes.get(x.get("k"))))));
            }
            case "yh_user_questions_collect_op" -> {
                find(questions, a.get("question_id"), "题目不存在");
                switch (nz(a.get("op"))) {
                    case "1" -> favs.get(uid).add(a.get("question_id"));
                    case "2" -> favs.get(uid).remove(a.get("question_id"));
                    default -> throw error("操作类型错误");
                }
            }
            case "yh_user_test_list" -> {
                String course = a.get("course_id");
                checkDates(a);
                for (Map<String, String> t : page(tests.get(uid).stream().filter(t -> (blank(course) || course.equals(t.get("course")))
                        && inRange(t.get("date"), a)).collect(Collectors.toList()), a))
                    tag(out, "test", t, "id", "name", "testtime1", "testtime2", "date", "score").append("/>");
            }
            case "yh_user_message_list" -> {
                for (Map<String, String> m : page(messages, a))
                    tag(out, "msg", m, "id", "title", "date").append('>').append(esc(m.get("text"))).append("</msg>");
            }
            case "yh_mobile_reg" -> {
                if (blank(a.get("cid"))) throw error("注册号为空");
                pushIds.put(u.get("no"), a.get("cid"));
            }
            case "yh_user_get_member" -> member(u, out);
            case "yh_user_buy_member" -> {
                String month = nz(a.get("month")), type = nz(a.get("type"));
                String price = switch (month) {
                    case "1" -> data.getAttribute("one_month");
                    case "6" -> data.getAttribute("six_month");
                    default -> throw error("不支持的会员时长");
                };
                if (!"1".equals(type) && !"2".equals(type)) throw error("不支持的支付方式");
                String preId = "P" + (++seq);
                orders.add(map("preId", preId, "no", u.get("no"), "month", month, "type", type, "paid", "0"));
                top.put("preId", preId);
                if ("1".equals(type)) tag(out, "wx", attrs(kids(data, "wx").get(0)), "key", "id", "mch_id").append("/>");
            }
            case "yh_user_select_course" -> {
                teacher(u);
                String course = nz(a.get("course_id"));
                if (!split(u.get("courses")).contains(course)) throw error("课程不存在");
                if (!blank(a.get("teacherid")) && !uid.equals(a.get("teacherid"))) throw error("教师信息不符");
                sessionCourse.put(sid, course);
            }
            case "yh_user_cls_list" -> {
                teacher(u);
                for (String k : split(u.get("classes"))) tag(out, "item", map("id", k, "name", classes.get(k)), "id", "name").append("/>");
            }
            case "yh_user_sj_list" -> {
                teacher(u);
                for (Element c : coursesOf(u)) {
                    if (sessionCourse.containsKey(sid) && !sessionCourse.get(sid).equals(c.getAttribute("id"))) continue;
                    for (Element ch : kids(c, "ch")) {
                        List<Element> secs = kids(ch, "sec");
                        int sum = secs.stream().mapToInt(s -> Integer.parseInt(s.getAttribute("sum"))).sum();
                        tag(out, "level1", map("id", ch.getAttribute("id"), "name", ch.getAttribute("name"), "sum", String.valueOf(sum)), "id", "name", "sum").append('>');
                        for (Element s : secs) tag(out, "level2", attrs(s), "id", "name", "sum").append("/>");
                        out.append("</level1>");
                    }
                }
            }
            case "yh_user_work_list" -> {
                teacher(u);
                String course = sessionCourse.get(sid);
                checkDates(a);
                for (Map<String, String> w : page(works.get(uid).stream().filter(w -> (course == null || course.equals(w.get("course")))
                        && inRange(w.get("testtime1"), a)).collect(Collectors.toList()), a))
                    teacherWork(w, out);
            }
            case "yh_user_work_zx" -> {
                teacher(u);
                Map<String, String> w = find(works.get(uid), a.get("id"), "作业不存在");
                if (!"0".equals(w.get("status")) && !"3".equals(w.get("status"))) throw error("该作业当前不能参与");
                w.put("status", "1");
            }
            case "yh_user_work_publish" -> publish(u, kids(req, "work"));
            default -> throw error("未知的请求: " + action);
        }
    }

    // ---- calls in detail ----

    private void upgrade(Map<String, String> a, Map<String, String> top, StringBuilder out) {
        String cv = a.get("c_v");
        if (blank(cv)) throw error("缺少客户端版本");
        int status = compare(cv, min) < 0 ? 2 : compare(cv, latest) < 0 ? 1 : 0;
        top.put("dq_v", latest);
        if (status > 0) {
            String apk = data.getAttribute("apk");
            tag(out, "upgrade", map("des", data.getAttribute("des"), "url", base + apk,
                    "size", String.valueOf(new File(dir, apk).length()), "status", String.valueOf(status)),
                    "des", "url", "size", "status").append("/>");
        }
    }

    /** Issues a session id and writes the user, images, the teacher's courses and the membership. */
    private void login(Map<String, String> u, Map<String, String> a, Map<String, String> top, StringBuilder out, boolean byTel) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.get("id"));
        top.put("sid", sid);
        boolean teacher = "2".equals(u.get("type"));
        if (teacher && split(u.get("courses")).contains(nz(a.get("course_id")))) sessionCourse.put(sid, a.get("course_id"));
        Map<String, String> m = new LinkedHashMap<>(u);
        m.put("cls", (teacher ? split(u.get("classes")) : split(u.get("class"))).stream().map(classes::get).collect(Collectors.joining("、")));
        m.put("kc", coursesOf(u).stream().map(c -> c.getAttribute("name")).collect(Collectors.joining("、")));
        String[] keys = {"id", "name", "tel", "no", "cls", "zy", "xy", "term", "kc", "type", "pwd"};
        tag(out, "user", m, byTel ? keys : Arrays.copyOf(keys, keys.length - 1)).append("/>");
        out.append("<img>").append(esc(base + u.get("img"))).append("</img><s_img>")
                .append(esc(base + data.getAttribute("s_img"))).append("</s_img>");
        if (teacher)
            for (Element c : coursesOf(u))
                tag(out, "course", map("id", c.getAttribute("id"), "name", c.getAttribute("name"), "teacherid", u.get("id")),
                        "id", "name", "teacherid").append("/>");
        member(u, out);
    }

    private void member(Map<String, String> u, StringBuilder out) {
        Map<String, String> m = new LinkedHashMap<>(u);
        m.put("one_month", data.getAttribute("one_month"));
        m.put("six_month", data.getAttribute("six_month"));
        tag(out, "member", m, "expire_date", "one_month", "six_month", "member_status", "need_open").append('>')
                .append(esc(data.getAttribute("member_text"))).append("</member>");
    }

    /** Consumes the code sent to the phone for type, or fails. */
    private void useCode(String tel, String type, String code) {
        if (blank(code)) throw error("请输入验证码");
        if (!code.equals(codes.get(tel + "/" + type))) throw error("验证码错误");
        codes.remove(tel + "/" + type);
    }

    /** Writes a knowledge node as levelN with the count of items (questions or resources) under it; a leaf has type 3. */
    private void tree(StringBuilder out, Element k, int level, List<Map<String, String>> items) {
        List<Element> children = kids(k, "k");
        Set<String> ids = subtree(k);
        long sum = items.stream().filter(x -> ids.contains(x.get("k"))).count();
        tag(out, "level" + level, map("id", k.getAttribute("id"), "name", k.getAttribute("name"), "sum", String.valueOf(sum),
                "type", String.valueOf(children.isEmpty() ? 3 : level)), "id", "name", "sum", "type");
        if (children.isEmpty()) {
            out.append("/>");
            return;
        }
        out.append('>');
        for (Element c : children) tree(out, c, level + 1, items);
        out.append("</level").append(level).append('>');
    }

    /** Writes a teacher's work with its figures counted from the homework of its classes' students. */
    private void teacherWork(Map<String, String> w, StringBuilder out) {
        Set<String> cls = split(w.get("classes"));
        List<Map<String, String>> students = users.values().stream()
                .filter(s -> "1".equals(s.get("type")) && cls.contains(s.get("class"))).collect(Collectors.toList());
        int done = 0, failed = 0, scored = 0;
        double total = 0;
        for (Map<String, String> s : students)
            for (Map<String, String> h : works.get(s.get("id"))) {
                if (!w.get("id").equals(h.get("from"))) continue;
                if ("3".equals(h.get("status"))) done++;
                if (nz(h.get("score")).matches("\\d+(\\.\\d+)?")) {
                    double score = Double.parseDouble(h.get("score"));
                    scored++;
                    total += score;
                    if (score < 60) failed++;
                }
            }
        Map<String, String> m = new LinkedHashMap<>(w);
        m.put("xss", String.valueOf(students.size()));
        m.put("sjrs", String.valueOf(done));
        m.put("bjgs", String.valueOf(failed));
        double avg = Math.round(total / scored * 10) / 10.0;
        m.put("score", scored == 0 ? "" : avg == (long) avg ? String.valueOf((long) avg) : String.valueOf(avg));
        m.put("test_id", w.get("id"));
        tag(out, "work", m, TWORK_KEYS).append('>');
        for (Map<String, String> s : students) tag(out, "item", s, "id", "name").append("/>");
        out.append("</work>");
    }

    /** Publishes a work on a chapter (the app's chapter list publishes chapters) or a section to classes: a teacher's work plus homework for each of their students. */
    private void publish(Map<String, String> u, List<Element> child) {
        teacher(u);
        if (child.isEmpty()) throw error("缺少作业信息");
        Map<String, String> w = attrs(child.get(0));
        Element sec = nodes.get(nz(w.get("id")));
        if (sec == null || "k".equals(sec.getTagName())) throw error("章节不存在");
        if (blank(w.get("name"))) throw error("请输入作业名称");
        Set<String> cls = split(w.get("class_id"));
        if (cls.isEmpty()) throw error("请选择班级");
        if (!split(u.get("classes")).containsAll(cls)) throw error("班级不存在");
        String t1 = nz(w.get("testtime1")), t2 = nz(w.get("testtime2"));
        if (blank(t1) || blank(t2)) throw error("请选择作业时间");
        if (t2.compareTo(t1) <= 0) throw error("结束时间须晚于开始时间");
        String course = courseOf(sec), wid = "w" + (++seq);
        String count = nz(w.get("papercount")).matches("[1-9]\\d*") ? w.get("papercount") : "1";
        works.get(u.get("id")).add(0, map("id", wid, "course", course, "name", w.get("name"), "testtime1", t1, "testtime2", t2,
                "testtime", nz(w.get("testtime")), "sj", nz(w.get("testnum")), "testCount", count, "status", "2",
                "classes", String.join(",", cls)));
        for (Map<String, String> s : users.values())
            if ("1".equals(s.get("type")) && cls.contains(s.get("class")))
                works.get(s.get("id")).add(0, map("id", "h" + (++seq), "course", course, "name", w.get("name"),
                        "testtime1", t1, "testtime2", t2, "date", LocalDate.now().toString(), "score", "", "test_id", "",
                        "testnum", nz(w.get("testnum")), "status", "1", "from", wid));
    }

    // ---- helpers ----

    private Map<String, String> userBy(String key, String value) {
        return users.values().stream().filter(u -> value != null && value.equals(u.get(key))).findFirst().orElse(null);
    }

    private List<Element> coursesOf(Map<String, String> u) {
        return split(u.get("courses")).stream().map(courses::get).filter(c -> c != null).collect(Collectors.toList());
    }

    private static void teacher(Map<String, String> u) {
        if (!"2".equals(u.get("type"))) throw error("仅限教师使用");
    }

    private Set<String> marked(String uid, String type) {
        return switch (nz(type)) {
            case "1" -> errs.get(uid);
            case "2" -> favs.get(uid);
            default -> throw error("类型错误");
        };
    }

    private static Map<String, String> find(List<Map<String, String>> list, String id, String missing) {
        return list.stream().filter(m -> id != null && id.equals(m.get("id"))).findFirst().orElseThrow(() -> error(missing));
    }

    /** The ids of a knowledge node and every node under it. */
    private static Set<String> subtree(Element k) {
        Set<String> ids = all(k, "k").stream().map(e -> e.getAttribute("id")).collect(Collectors.toCollection(LinkedHashSet::new));
        ids.add(k.getAttribute("id"));
        return ids;
    }

    private static String courseOf(Element e) {
        Node n = e;
        while (n != null && !(n instanceof Element && "course".equals(((Element) n).getTagName()))) n = n.getParentNode();
        return n == null ? "" : ((Element) n).getAttribute("id");
    }

    /** The rows from start_id (1-based) on, at most sum of them (all when sum is missing). */
    private static <T> List<T> page(List<T> all, Map<String, String> a) {
        int start = Math.max(1, num(a.get("start_id"), 1)), sum = num(a.get("sum"), 0);
        if (start > all.size()) return List.of();
        return all.subList(start - 1, sum <= 0 ? all.size() : Math.min(all.size(), start - 1 + sum));
    }

    private static int num(String s, int fallback) {
        return nz(s).trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : fallback;
    }

    private static void checkDates(Map<String, String> a) {
        for (String key : new String[]{"start_date", "end_date"})
            if (!blank(a.get(key)) && !a.get(key).matches("\\d{4}-\\d{2}-\\d{2}.*")) throw error("日期格式错误");
    }

    /** Whether the day of a date lies within start_date and end_date (yyyy-MM-dd, each optional). */
    private static boolean inRange(String date, Map<String, String> a) {
        String d = day(date), s = a.get("start_date"), e = a.get("end_date");
        return (blank(s) || d.compareTo(day(s)) >= 0) && (blank(e) || d.compareTo(day(e)) <= 0);
    }

    private static String day(String date) {
        String d = nz(date);
        return d.length() > 10 ? d.substring(0, 10) : d;
    }

    /** Compares dotted version numbers part by part (missing parts count as 0). */
    static int compare(String x, String y) {
        int[] p = parts(x), q = parts(y);
        for (int i = 0; i < Math.max(p.length, q.length); i++) {
            int c = Integer.compare(i < p.length ? p[i] : 0, i < q.length ? q[i] : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int[] parts(String v) {
        return Arrays.stream(nz(v).split("[^0-9]+")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
    }

    private static List<Element> kids(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && tag.equals(((Element) n).getTagName())) list.add((Element) n);
        return list;
    }

    /** Every element named tag under e, in document order. */
    private static List<Element> all(Element e, String tag) {
        NodeList list = e.getElementsByTagName(tag);
        List<Element> found = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) found.add((Element) list.item(i));
        return found;
    }

    private static Map<String, String> attrs(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        NamedNodeMap list = e.getAttributes();
        for (int i = 0; i < list.getLength(); i++) m.put(list.item(i).getNodeName(), list.item(i).getNodeValue());
        return m;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        return list.stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    private static Set<String> split(String s) {
        return Arrays.stream(nz(s).split(",")).map(String::trim).filter(x -> !x.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Opens an element with the given keys of m as attributes (missing ones empty); the caller closes it. */
    private static StringBuilder tag(StringBuilder sb, String name, Map<String, String> m, String... keys) {
        sb.append('<').append(name);
        for (String k : keys) sb.append(' ').append(k).append("=\"").append(esc(m.get(k))).append('"');
        return sb;
    }

    private static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
