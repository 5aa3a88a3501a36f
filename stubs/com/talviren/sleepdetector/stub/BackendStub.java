// Stands in for the app's backend (http://api.sleep-vendor.example/SleepDetector): a small HTTP
// server on loopback that answers every path the app posts to, keeps its state in memory (users,
// verification codes, tokens, devices, uploaded minutes, follows, sleep-scale answers, feedback)
// and computes its answers from what was sent. Verification codes are random; they are logged to
// stdout and readable with lastCode(phone). Beside it, under /GLA1, the vendor's news server
// (http://news.vendor.example): the article list of the day report's carousel and its pictures.
package com.talviren.sleepdetector.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendStub {

    static final String CONTEXT = "/SleepDetector";
    static final String NEWS_CONTEXT = "/GLA1";
    /** The carousel's articles by region (rid 1 mainland China, 18 Taiwan and Hong Kong, else 4): aid, title. */
    static final Map<String, String[][]> ARTICLES = new HashMap<>();
    static {
        ARTICLES.put("1", new String[][]{{"511", "睡前一小时，放下手机"}, {"512", "深睡从哪里来"}, {"513", "午睡多久最好"}});
        ARTICLES.put("18", new String[][]{{"521", "睡前一小時，放下手機"}, {"522", "深睡從哪裡來"}});
        ARTICLES.put("4", new String[][]{{"541", "An hour before bed, put the phone away"}, {"542", "Where deep sleep comes from"}, {"543", "How long should a nap be?"}});
    }
    /** reCode of a request whose token header is missing or stale (BaseHttpCallback.TOKEN_ERROR). */
    static final String TOKEN_ERROR = "401";
    static final String LATEST_FIRMWARE_VERSION = "2.0";
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    /** Paths answered without a logged-in user's token. */
    static final Set<String> OPEN_PATHS = new HashSet<>(Arrays.asList(
            "/client/user/login", "/client/user/login/third", "/client/user/regist", "/client/user/code",
            "/client/user/forgotPwd", "/client/user/checkUser", "/user/sendCode", "/user/checkCode",
            "/client/menu/list", "/client/device/updateDownload"));

    static final class User {
        int id;
        String phone, pwd, token;
        String nickName = "", headImg = "", email = "", gender = "", birthday = "";
        String thirdId = "", thirdType = "", deviceId = "", alpha = "1";
        String stature = "", weight = "", age = "", profession = "";
        int power = -1;
        String powerTime = "";
        Map<String, Object> scale; // last sleep-scale result
        TreeMap<LocalDateTime, int[]> minutes = new TreeMap<>();
        TreeMap<String, Reports.Day> reports = new TreeMap<>();
    }

    static final class Follow {
        int id, from, to;
        String status = "0"; // "0" waiting, "1" agreed, "4" refused
        String remarks = "";
    }

    private HttpServer server;
    private int port;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Follow> follows = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> operateLog = new ArrayList<>();
    private int nextUserId = 1, nextFollowId = 1, nextReportNo = 1;
    private String latestApp = "1.0.0";
    private final List<Map<String, Object>> startPages = new ArrayList<>();

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CONTEXT, this::handle);
        server.createContext(NEWS_CONTEXT, this::news);
    }

    /** Starts the stand-in on the loopback port (0 = any free port). */
    public static BackendStub start(int port) {
        try {
            BackendStub stub = new BackendStub(port);
            stub.server.start();
            stub.port = stub.server.getAddress().getPort();
            System.out.println("[backend] listening at " + stub.baseUrl());
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's base URL (system property sleepdetector.api), context included. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + CONTEXT;
    }

    public void stop() {
        server.stop(0);
    }

    /** Takes the stand-in off the network (connections are refused) or back on at its port, keeping what it holds. */
    public void offline(boolean off) {
        if (off) {
            server.stop(0);
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext(CONTEXT, this::handle);
        server.start();
    }

    /** Publishes an app release: the version check offers it and its APK can be downloaded. */
    public synchronized void publishApp(String version) {
        latestApp = version;
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.talviren.sleepdetector\" android:versionName=\"" + version + "\" />").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put("/files/app/SleepDetector-" + version + ".apk", apk.toByteArray());
    }

    /**
     * Starts a start-page campaign from now for the given minutes: scheme "0" shows it at every
     * start, "1" at most times a day, "2" at most times in all. Its picture is served as a PNG.
     */
    public synchronized void startPage(String scheme, int times, int minutes) {
        int no = startPages.size() + 1;
        BufferedImage picture = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 72; x++) picture.setRGB(x, y, ((no * 40 + y) & 0xff) << 16 | x * 3 << 8 | 0x80);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put("/files/startpage/" + no + ".png", png.toByteArray());
        DateTimeFormatter minute = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        LocalDateTime now = LocalDateTime.now();
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("status", "0");
        page.put("startTime", now.minusMinutes(1).format(minute));
        page.put("endTime", now.plusMinutes(minutes).format(minute));
        page.put("scheme", scheme);
        page.put("schemeValue", times);
        page.put("url", baseUrl() + "/files/startpage/" + no + ".png");
        page.put("jumpUrl", "https://news.vendor.example/article/appArticle.html?aid=" + (500 + no));
        startPages.add(0, page);
    }

    /** The battery level last saved for this user's device, or -1. */
    public synchronized int power(String phone) {
        return byPhone(phone).power;
    }

    /** The base URL of the news server stand-in (system property sleepdetector.news). */
    public String newsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The feedback saved so far (userId, date, language, label, content), oldest first. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The last verification code "sent" to this phone number, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** What the stand-in keeps of a user: profile fields, device, AI state ("alpha") and the sleep-scale result "scale" (null: no such user). */
    public synchronized Map<String, Object> profile(String phone) {
        User u = byPhone(phone);
        if (u == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gender", u.gender);
        m.put("age", u.age);
        m.put("weight", u.weight);
        m.put("stature", u.stature);
        m.put("profession", u.profession);
        m.put("scale", u.scale == null ? null : new LinkedHashMap<>(u.scale));
        m.put("nickName", u.nickName);
        m.put("birthday", u.birthday);
        m.put("headImg", u.headImg);
        m.put("deviceId", u.deviceId);
        m.put("alpha", u.alpha);
        return m;
    }

    /** The minutes stored for this user, "yyyy-MM-dd HH:mm" → heart, breath, status, statusValue. */
    public synchronized Map<String, int[]> minutes(String phone) {
        Map<String, int[]> m = new LinkedHashMap<>();
        DateTimeFormatter rtc = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        byPhone(phone).minutes.forEach((t, v) -> m.put(t.format(rtc), v.clone()));
        return m;
    }

    /** The day report made for this user and date as the app reads it (English texts), or null. */
    public synchronized Map<String, Object> day(String phone, String date) {
        Reports.Day d = byPhone(phone).reports.get(date);
        return d == null ? null : Reports.dayJson(d, "E");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        byte[] body = readAll(ex.getRequestBody());
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] file = files.get(path);
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) ex.getResponseBody().write(file);
            ex.close();
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> form = type != null && type.startsWith("multipart/form-data")
                ? multipart(body, type.substring(type.indexOf("boundary=") + 9)) : form(body);
        String lang = form.containsKey("language") && !"".equals(form.get("language"))
                ? (String) form.get("language") : "zh".equals(ex.getRequestHeaders().getFirst("language")) ? "C" : "E";
        Map<String, Object> res;
        try {
            if (!OPEN_PATHS.contains(path) && tokenUser(ex.getRequestHeaders().getFirst("token")) == null) {
                res = fail(TOKEN_ERROR, "登录已失效，请重新登录");
            } else {
                res = route(path, form, lang);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = fail("系统错误");
        }
        byte[] out = Json.write(res == null ? fail("404", "参数有误") : res).getBytes(StandardCharsets.UTF_8);
        System.out.println("[backend] POST " + path + " -> " + (res == null ? "404" : res.get("reCode") + " " + res.get("reMsg")));
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(res == null ? 404 : 200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** POST /GLA1/article/gars?rid=N: the region's articles (ImageBean); GET /GLA1/images/AID.png: a picture. */
    private void news(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(NEWS_CONTEXT.length());
        String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
        byte[] out = null;
        if (path.equals("/article/gars")) {
            String rid = query.startsWith("rid=") ? query.substring(4) : "";
            List<Object> list = new ArrayList<>();
            for (String[] a : ARTICLES.getOrDefault(rid, ARTICLES.get("4"))) {
                Map<String, Object> article = new LinkedHashMap<>();
                article.put("aid", Integer.parseInt(a[0]));
                article.put("appath", newsUrl() + NEWS_CONTEXT + "/images/" + a[0] + ".png");
                article.put("atitle", a[1]);
                list.add(java.util.Collections.singletonMap("article", article));
            }
            out = Json.write(java.util.Collections.singletonMap("data", java.util.Collections.singletonMap("list", list))).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        } else if (path.matches("/images/\\d+\\.png")) {
            int aid = Integer.parseInt(path.replaceAll("\\D", ""));
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(320, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = picture.getGraphics();
            g.setColor(new java.awt.Color(0x5B4C9E + aid * 0x1F3A)); // a colour of its own per article
            g.fillRect(0, 0, 320, 160);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(picture, "png", png);
            out = png.toByteArray();
        }
        System.out.println("[news] " + ex.getRequestMethod() + " " + path + (query.isEmpty() ? "" : "?" + query) + " -> " + (out == null ? 404 : 200));
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    private Map<String, Object> route(String path, Map<String, Object> f, String lang) {
        switch (path) {
            // ---- account ----
            case "/client/user/login":
                if (!empty(f, "thirdId")) return thirdLogin(f);
                if (empty(f, "phone") || empty(f, "loginPwd")) return fail("用户名或密码为空");
                User u = byPhone(s(f, "phone"));
                if (u == null || !s(f, "loginPwd").equals(u.pwd)) return fail("用户名或密码错误");
                return login(u);
            case "/client/user/login/third":
                if (empty(f, "thirdId") || empty(f, "thirdType")) return fail("参数有误");
                return thirdLogin(f);
            case "/client/user/regist":
                if (empty(f, "phone")) return fail("手机号码不能为空");
                if (empty(f, "loginPwd")) return fail("用户名或密码为空");
                if (byPhone(s(f, "phone")) != null) return fail("手机号码已被注册");
                u = newUser(s(f, "phone"));
                u.pwd = s(f, "loginPwd");
                u.nickName = s(f, "nickName") == null ? "" : s(f, "nickName");
                return ok();
            case "/client/user/code":
                return sendCode("86", s(f, "phone"));
            case "/user/sendCode":
                return sendCode(s(f, "zone"), s(f, "phone"));
            case "/user/checkCode": {
                String phone = s(f, "phone"), code = codes.get(phone);
                boolean right = code != null && code.equals(s(f, "code"))
                        && System.currentTimeMillis() - codeTimes.get(phone) < CODE_LIFETIME_MS;
                if (right) codes.remove(phone);
                Map<String, Object> r = ok();
                r.put("flag", right);
                return r;
            }
            case "/client/user/checkUser": {
                if (empty(f, "phone")) return fail("手机号码不能为空");
                Map<String, Object> r = ok();
                r.put("check", byPhone(s(f, "phone")) == null); // true = phone still free
                return r;
            }
            case "/client/user/forgotPwd":
                if (empty(f, "phone") || empty(f, "newPwd")) return fail("用户名或密码为空");
                u = byPhone(s(f, "phone"));
                if (u == null) return fail("用户不存在");
                u.pwd = s(f, "newPwd");
                return ok();
            case "/client/user/modify":
                u = user(f, "id");
                if (u == null) return fail("用户不存在");
                for (String k : new String[]{"nickName", "email", "gender", "birthday", "stature", "weight", "age", "profession"}) {
                    String v = s(f, k);
                    if (v == null) continue;
                    switch (k) {
                        case "nickName": u.nickName = v; break;
                        case "email": u.email = v; break;
                        case "gender": u.gender = v; break;
                        case "birthday": u.birthday = v; break;
                        case "stature": u.stature = v; break;
                        case "weight": u.weight = v; break;
                        case "age": u.age = v; break;
                        default: u.profession = v; break;
                    }
                }
                return userAnswer(u);
            case "/client/user/headImg": {
                u = user(f, "id");
                if (u == null) return fail("用户不存在");
                if (!(f.get("imgFile") instanceof byte[])) return fail("参数有误");
                String file = "/files/head/" + u.id + "-" + Integer.toHexString(random.nextInt()) + ".jpg";
                files.put(file, (byte[]) f.get("imgFile"));
                u.headImg = baseUrl() + file;
                Map<String, Object> r = userAnswer(u);
                r.put("headImg", u.headImg);
                return r;
            }
            case "/client/user/phone":
                u = byPhone(s(f, "phone"));
                return u == null ? ok() : userAnswer(u); // no match: no userInfo
            case "/client/user":
                u = user(f, "id");
                return u == null ? fail("用户不存在") : userAnswer(u);
            case "/client/user/cance":
                u = byPhone(s(f, "phone"));
                if (u == null) return fail("用户不存在");
                users.remove(u.id);
                final int gone = u.id;
                follows.removeIf(x -> x.from == gone || x.to == gone);
                return ok();
            case "/client/user/addOperate": {
                Map<String, String> entry = new LinkedHashMap<>();
                for (String k : new String[]{"userId", "operateType", "operateDevice", "operateTime", "descr"}) entry.put(k, s(f, k));
                operateLog.add(entry);
                return ok();
            }

            // ---- device ----
            case "/client/device/bind": {
                u = user(f, "id");
                if (u == null) return fail("用户不存在");
                String mac = s(f, "deviceId");
                if (mac == null || mac.isEmpty()) return fail("设备号不能为空");
                for (User o : users.values()) {
                    if (o != u && mac.equalsIgnoreCase(o.deviceId)) return fail("该设备已被其他用户绑定");
                }
                if (!u.deviceId.isEmpty() && !u.deviceId.equalsIgnoreCase(mac)) return fail("该用户已绑定其他设备");
                u.deviceId = mac;
                u.alpha = empty(f, "alpha") ? "1" : s(f, "alpha");
                Map<String, Object> r = ok();
                r.put("deviceId", mac);
                r.put("brandName", "ElroRel");
                r.put("url", "https://news.vendor.example/product/" + mac);
                return r;
            }
            case "/client/device/unbind":
                u = user(f, "id");
                if (u == null) return fail("用户不存在");
                if (u.deviceId.isEmpty() || !empty(f, "deviceId") && !u.deviceId.equalsIgnoreCase(s(f, "deviceId"))) {
                    return fail("绑定关系不存在");
                }
                u.deviceId = "";
                return ok();
            case "/client/device/getSoft": {
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                Map<String, Object> r = ok();
                r.put("alphaClosed", u.deviceId.isEmpty() ? "" : u.alpha);
                r.put("deviceId", u.deviceId);
                return r;
            }
            case "/client/device/updateSoft":
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                if (u.deviceId.isEmpty() || !u.deviceId.equalsIgnoreCase(s(f, "deviceId"))) return fail("绑定关系不存在");
                if (empty(f, "open")) return fail("参数有误");
                u.alpha = s(f, "open");
                return ok();
            case "/client/device/power":
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                if (empty(f, "power")) return fail("参数有误");
                u.power = (int) Reports.number(s(f, "power"));
                u.powerTime = s(f, "time");
                return ok();
            case "/client/device/startPage": {
                Map<String, Object> r = ok();
                List<Object> running = new ArrayList<>();
                for (Map<String, Object> page : startPages) { // those not ended yet
                    String end = ((String) page.get("endTime")).replace(' ', 'T');
                    if (LocalDateTime.parse(end).isAfter(LocalDateTime.now())) running.add(page);
                }
                r.put("startPage", running);
                return r;
            }
            case "/client/device/updateDownload": {
                if (empty(f, "version")) return fail("参数有误");
                Map<String, Object> r = ok();
                String fwType = empty(f, "fwType") ? "0" : s(f, "fwType");
                if (newer(LATEST_FIRMWARE_VERSION, s(f, "version"))) {
                    String file = "/files/firmware/" + fwType + "-" + LATEST_FIRMWARE_VERSION + ".txt";
                    files.put(file, firmware(fwType, LATEST_FIRMWARE_VERSION));
                    r.put("download", baseUrl() + file);
                }
                r.put("version", LATEST_FIRMWARE_VERSION);
                return r;
            }
            case "/client/app/version": {
                if (empty(f, "version")) return fail("参数有误");
                Map<String, Object> r = ok();
                if (newer(latestApp, s(f, "version"))) {
                    r.put("reMsg", ""); // empty reMsg = an update is offered
                    r.put("version", latestApp);
                    r.put("downloadUrl", baseUrl() + "/files/app/SleepDetector-" + latestApp + ".apk");
                } else {
                    r.put("reMsg", "已是最新版本");
                    r.put("version", s(f, "version"));
                }
                return r;
            }

            // ---- attention ----
            case "/client/attention/add": {
                u = user(f, "id");
                User to = user(f, "attId");
                if (u == null || to == null) return fail("用户不存在");
                if (u == to) return fail("无法关注自己");
                for (Follow x : follows) {
                    if (x.from == u.id && x.to == to.id) {
                        if ("0".equals(x.status)) return fail("等待对方处理请求");
                        if ("1".equals(x.status)) return fail("你已关注该用户");
                        x.status = "0"; // asked again after a refusal
                        return ok();
                    }
                }
                Follow x = new Follow();
                x.id = nextFollowId++;
                x.from = u.id;
                x.to = to.id;
                follows.add(x);
                return ok();
            }
            case "/client/attention/list":      // whom I follow (agreed)
            case "/client/attention/newList":   // requests to me still waiting
            case "/client/attention/confirm": { // all requests to me
                u = user(f, "id");
                if (u == null) return fail("用户不存在");
                List<Object> list = new ArrayList<>();
                for (Follow x : follows) {
                    boolean mine = path.equals("/client/attention/list")
                            ? x.from == u.id && "1".equals(x.status)
                            : x.to == u.id && (path.endsWith("confirm") || "0".equals(x.status));
                    if (mine) list.add(followJson(x, x.from == u.id ? users.get(x.to) : users.get(x.from)));
                }
                int start = (int) Reports.number(s(f, "start")), limit = (int) Reports.number(s(f, "limit"));
                start = Math.min(Math.max(0, start), list.size());
                int end = limit > 0 ? Math.min(list.size(), start + limit) : list.size();
                Map<String, Object> r = ok();
                r.put("attentionList", new ArrayList<>(list.subList(start, end)));
                return r;
            }
            case "/client/attention/count": {
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                int n = 0;
                for (Follow x : follows) if (x.to == u.id && "0".equals(x.status)) n++;
                Map<String, Object> r = ok();
                r.put("count", n);
                return r;
            }
            case "/client/attention/modify":
            case "/client/attention/remarks":
            case "/client/attention/remove": {
                Follow x = null;
                for (Follow y : follows) if (String.valueOf(y.id).equals(s(f, "id"))) x = y;
                if (x == null) return fail("没有找到数据");
                if (path.endsWith("remove")) {
                    follows.remove(x);
                } else if (path.endsWith("remarks")) {
                    x.remarks = s(f, "remarks") == null ? "" : s(f, "remarks");
                } else {
                    if (!"0".equals(s(f, "type")) && !"1".equals(s(f, "type"))) return fail("参数有误");
                    x.status = "0".equals(s(f, "type")) ? "1" : "4"; // MYBOOL YES agrees, NO refuses
                }
                return ok();
            }

            // ---- sleep scale ----
            case "/client/questionnaire/updateQuestionnaireDetail": {
                u = user(f, "userId");
                if (u == null) return fail("用户ID为空");
                if (empty(f, "answer")) return fail("参数有误");
                String no = DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now()) + String.format("%06d%04d", u.id, nextReportNo++);
                u.scale = Reports.scale(s(f, "answer"), no, u.nickName, u.gender, u.age, u.stature, u.weight, lang);
                Map<String, Object> r = ok();
                r.put("info", u.scale);
                return r;
            }
            case "/client/questionnaire/getQuestionnaireDetail": {
                u = user(f, "userId");
                if (u == null) return fail("用户ID为空");
                if (u.scale == null) return fail("没有找到数据");
                Map<String, Object> r = ok();
                r.put("info", u.scale);
                return r;
            }
            case "/client/questionnaire/checkStatus": {
                u = user(f, "userId");
                if (u == null) return fail("用户ID为空");
                Map<String, Object> r = ok();
                r.put("check", u.scale != null);
                return r;
            }

            // ---- sleep data ----
            case "/client/data/addDataSync": {
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                if (empty(f, "mac")) return fail("设备号不能为空");
                if (!s(f, "mac").equalsIgnoreCase(u.deviceId)) return fail("绑定关系不存在");
                DateTimeFormatter rtc = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
                for (Object o : (List<?>) Json.parse(s(f, "data"))) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    u.minutes.put(LocalDateTime.parse((String) m.get("rtc"), rtc), new int[]{
                            num(m.get("hearthRate")), num(m.get("breathRate")), num(m.get("status")), num(m.get("statusValue"))});
                }
                return ok();
            }
            case "/client/data/connectionsSync": {
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                TreeMap<String, Reports.Day> made = Reports.days(u.minutes);
                boolean flag = false; // true = a day report was made or grew
                for (Reports.Day d : made.values()) {
                    Reports.Day old = u.reports.get(d.date);
                    if (old == null || old.len != d.len || old.start.compareTo(d.start) != 0) flag = true;
                }
                u.reports = made;
                Map<String, Object> r = ok();
                r.put("flag", flag);
                return r;
            }
            case "/client/data/oneDay":
            case "/client/data/day":
            case "/client/data/days":
            case "/client/data/dayShare": {
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                LocalDate date = date(s(f, "date"));
                if (date == null) return fail("日期格式不对");
                Reports.Day d = u.reports.get(date.toString());
                Map<String, Object> r = ok();
                if (path.endsWith("dayShare")) {
                    if (d == null) return fail("没有找到数据");
                    r.put("score", d.score);
                } else if (path.endsWith("days")) {
                    List<Object> list = new ArrayList<>(); // newest first, up to 30 days
                    for (Reports.Day x : u.reports.headMap(date.toString(), true).descendingMap().values()) {
                        if (list.size() < 30) list.add(Reports.dayJson(x, lang));
                    }
                    if (!list.isEmpty()) r.put("dataDayInfo", list);
                } else if (d != null) {
                    r.put("dataDayInfo", Reports.dayJson(d, lang));
                }
                return r;
            }
            case "/client/data/lastDate": {
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                Map<String, Object> r = ok();
                r.put("lastDate", u.reports.isEmpty() ? "" : u.reports.lastKey());
                return r;
            }
            case "/client/data/week":
            case "/client/data/month": {
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                boolean week = path.endsWith("week");
                LocalDate from;
                try {
                    from = week ? LocalDate.parse(s(f, "date")) : YearMonth.parse(s(f, "date")).atDay(1);
                } catch (RuntimeException e) {
                    return fail("日期格式不对");
                }
                LocalDate to = week ? from.plusDays(6) : from.plusMonths(1).minusDays(1);
                Map<String, Object> sum = Reports.summary(u.reports, from, to, week);
                if (sum == null) return fail("没有找到数据");
                Map<String, Object> r = ok();
                r.put(week ? "dataWeekInfo" : "dataMonthInfo", sum);
                return r;
            }
            case "/client/data/lingxing": {
                u = user(f, "userId");
                if (u == null) return fail("用户不存在");
                Map.Entry<String, Reports.Day> last = u.reports.floorEntry(LocalDate.now().toString());
                Map<String, Object> r = ok();
                r.put("healthSuggest", Reports.lingxing(last == null ? null : last.getValue(), lang));
                return r;
            }

            // ---- misc ----
            case "/client/feedback/save": {
                if (user(f, "userId") == null) return fail("用户不存在");
                if (empty(f, "content") && empty(f, "label")) return fail("参数有误");
                Map<String, String> entry = new LinkedHashMap<>();
                for (String k : new String[]{"userId", "date", "language", "label", "content"}) entry.put(k, s(f, k));
                feedback.add(entry);
                System.out.println("[backend] feedback " + entry);
                return ok();
            }
            case "/client/menu/list": {
                String[][] items;
                boolean zh = Reports.zh(lang);
                if ("1".equals(s(f, "type"))) {
                    items = zh ? new String[][]{{"开箱与摆放", "401"}, {"绑定设备", "402"}, {"同步睡眠数据", "403"}}
                            : new String[][]{{"Unpacking and placing", "401"}, {"Binding the device", "402"}, {"Syncing sleep data", "403"}};
                } else if ("2".equals(s(f, "type"))) {
                    items = zh ? new String[][]{{"常见问题", "404"}, {"设备连接不上怎么办", "405"}, {"如何看懂睡眠报告", "406"}}
                            : new String[][]{{"FAQ", "404"}, {"The device does not connect", "405"}, {"Reading the sleep report", "406"}};
                } else {
                    return fail("参数有误");
                }
                List<Object> menus = new ArrayList<>();
                for (String[] it : items) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("name", it[0]);
                    m.put("url", "https://news.vendor.example/article/appArticle.html?aid=" + it[1]);
                    menus.add(m);
                }
                Map<String, Object> r = ok();
                r.put("menus", menus);
                return r;
            }
            default:
                return null;
        }
    }

    // ---- helpers ----

    private Map<String, Object> login(User u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        Map<String, Object> r = userAnswer(u);
        r.put("token", u.token);
        return r;
    }

    private Map<String, Object> thirdLogin(Map<String, Object> f) {
        User u = null;
        for (User o : users.values()) {
            if (o.thirdId.equals(s(f, "thirdId")) && o.thirdType.equals(s(f, "thirdType"))) u = o;
        }
        if (u == null && !empty(f, "phone")) u = byPhone(s(f, "phone"));
        if (u == null) {
            u = newUser(s(f, "phone"));
            if (!empty(f, "nickName")) u.nickName = s(f, "nickName");
            if (!empty(f, "headImg")) u.headImg = s(f, "headImg");
            if (!empty(f, "gender")) u.gender = s(f, "gender");
        }
        u.thirdId = s(f, "thirdId");
        u.thirdType = s(f, "thirdType");
        return login(u);
    }

    private Map<String, Object> sendCode(String zone, String phone) {
        if (phone == null || phone.isEmpty()) return fail("手机号码不能为空");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        codeTimes.put(phone, System.currentTimeMillis());
        System.out.println("[backend] verification code for +" + zone + " " + phone + ": " + code);
        return ok();
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        users.put(u.id, u);
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) return u;
        }
        return null;
    }

    private User user(Map<String, Object> f, String key) {
        try {
            return users.get(Integer.parseInt(s(f, key).trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The user of a token header "id&token", or null. */
    private User tokenUser(String header) {
        if (header == null || !header.contains("&")) return null;
        String[] parts = header.split("&", 2);
        try {
            User u = users.get(Integer.parseInt(parts[0]));
            return u != null && u.token != null && u.token.equals(parts[1]) ? u : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Map<String, Object> userAnswer(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("phone", u.phone == null ? "" : u.phone);
        m.put("nickName", u.nickName);
        m.put("headImg", u.headImg);
        m.put("email", u.email);
        m.put("gender", u.gender);
        m.put("birthday", u.birthday);
        m.put("deviceId", u.deviceId);
        m.put("thirdId", u.thirdId);
        m.put("thirdType", u.thirdType);
        m.put("stature", u.stature);
        m.put("weight", u.weight);
        m.put("age", u.age);
        m.put("profession", u.profession);
        Map<String, Object> r = ok();
        r.put("userInfo", m);
        return r;
    }

    private Map<String, Object> followJson(Follow x, User other) {
        User from = users.get(x.from), to = users.get(x.to);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", x.id);
        m.put("userId", other.id);
        m.put("headImg", other.headImg);
        m.put("nickName", from.nickName);
        m.put("nickName1", to.nickName);
        m.put("remarks", x.remarks);
        m.put("status", x.status);
        Map.Entry<String, Reports.Day> last = other.reports.lastEntry();
        m.put("score", last == null ? "" : String.valueOf(last.getValue().score));
        m.put("date", last == null ? "" : last.getKey());
        return m;
    }

    /** True when version a is above b, comparing their numbers part by part. */
    static boolean newer(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /**
     * A firmware image as the app downloads it: hex text lines (Intel HEX records), the first
     * holding the version text the device will answer ("version,type,shown"), the rest derived
     * from the type and version.
     */
    private static byte[] firmware(String fwType, String version) {
        StringBuilder sb = new StringBuilder();
        java.util.Random r = new java.util.Random((fwType + version).hashCode());
        byte[] header = Arrays.copyOf((version + "," + fwType + ",V" + version).getBytes(StandardCharsets.US_ASCII), 16);
        for (int line = 0; line < 64; line++) {
            int addr = line * 16, sum = 16 + (addr >> 8) + (addr & 0xff);
            StringBuilder data = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                int b = line == 0 ? header[i] : r.nextInt(256);
                sum += b;
                data.append(String.format("%02X", b));
            }
            sb.append(String.format(":10%04X00%s%02X\r\n", addr, data, (-sum) & 0xff));
        }
        sb.append(":00000001FF\r\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    private static String s(Map<String, Object> f, String key) {
        Object v = f.get(key);
        return v instanceof String ? (String) v : null;
    }

    private static boolean empty(Map<String, Object> f, String key) {
        String v = s(f, key);
        return v == null || v.trim().isEmpty();
    }

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("reCode", "0");
        r.put("reMsg", "操作成功");
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        return fail("1", msg);
    }

    private static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("reCode", code);
        r.put("reMsg", msg);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, Object> form(byte[] body) {
        Map<String, Object> f = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return f;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) { // a stray '%' in text sent as already encoded
            return s.replace('+', ' ');
        }
    }

    /** Text parts as Strings, file parts (those with a filename) as bytes. */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> f = new HashMap<>();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String content = part.substring(head + 4, part.length() - 2); // drop the closing CRLF
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            f.put(name, headers.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        return f;
    }

    /** The device bound to the user of this phone ("" when none). */
    public synchronized String deviceOf(String phone) {
        return byPhone(phone).deviceId;
    }
}
