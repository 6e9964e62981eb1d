// Stand-in for the app's backend server (what it answers is described in ../shared/backend.md, relative to the project's root).
// JDK only, run as a single-file source program:  java stubs/backend/Backend.java <dataDir> <keystore.p12> <password>
// Listens on 127.0.0.1 only: HTTPS 443 = the API (api.learning.example), HTTP 80 = notify, notices, content
// zips, covers and web pages. Data files are read on every request; study records (P452) live in memory.
// Optional env BACKEND_TODAY=yyyyMMdd fixes "today" for repeatable runs.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class Backend {
    static final Charset EUC_KR = Charset.forName("EUC-KR");
    static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;   // yyyyMMdd
    static final Pattern NAME = Pattern.compile("[A-Za-z0-9_.-]+");
    static final Pattern ZIP = Pattern.compile("/contents_095/([A-Za-z0-9_]+)\\.zip");
    static final Pattern COVER = Pattern.compile("/common/booktitle/([A-Za-z0-9_]+)\\.jpg");
    static final Pattern PAGE = Pattern.compile("/(student/[a-z_]+|research/index|sm/index)\\.php");
    // P311/P312 always refuse, with codes the app shows as errors (31160-31199 would let it go on).
    static final String SERIAL_CHECK_REFUSED = "31100", SERIAL_REGISTER_REFUSED = "31200";

    static Path data;
    static final Map<String, Study> studies = new HashMap<>();   // key user|book_sn, guarded by itself

    /** What P452 stored for one user and book; counts and time belong to `date`. */
    static final class Study {
        String date = "", unitChapter = "", roleChapter = "", modeScript = "", androidScript = "";
        int unit, role, time;
    }

    record Reply(int status, String type, byte[] body, String note) {}

    interface Route { Reply answer(HttpExchange ex) throws Exception; }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java Backend.java <dataDir> <keystore.p12> <password>");
            System.exit(2);
        }
        data = Paths.get(args[0]).toAbsolutePath().normalize();
        char[] pw = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> serve(ex, Backend::api));
        https.setExecutor(Executors.newCachedThreadPool());
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        http.createContext("/", ex -> serve(ex, Backend::web));
        http.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
        System.out.println("READY https://127.0.0.1:443 http://127.0.0.1:80 data=" + data + " today=" + ymd(today()));
    }

    // ---------------------------------------------------------------- plumbing

    static void serve(HttpExchange ex, Route route) {
        Reply r;
        try {
            r = route.answer(ex);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            r = text(500, "error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type());
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(r.status(), head ? -1 : r.body().length);
            if (!head) ex.getResponseBody().write(r.body());
        } catch (IOException e) {
            System.out.println("  (reply not delivered: " + e + ")");
        } finally {
            ex.close();
        }
        System.out.println(LocalDateTime.now().withNano(0) + " " + ex.getRequestMethod() + " "
                + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + r.status() + " " + r.note());
        System.out.flush();
    }

    static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=UTF-8", (s + "\n").getBytes(StandardCharsets.UTF_8), s);
    }

    /** XML the app reads as EUC-KR (every API answer and the notify file). */
    static Reply eucXml(String body, String note) {
        String doc = "<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\n" + body + "\n";
        return new Reply(200, "text/xml; charset=EUC-KR", doc.getBytes(EUC_KR), note);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("charset=\"?([A-Za-z0-9_-]+)").matcher(type);
        Charset cs = m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
        return f;
    }

    static Properties props(Path p) throws IOException {
        Properties pr = new Properties();
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) { pr.load(r); }
        return pr;
    }

    /** data/<dir>/<name>.properties, or null when the name is unsafe or the file is missing. */
    static Properties record(String dir, String name) throws IOException {
        if (name == null || !NAME.matcher(name).matches()) return null;
        Path p = data.resolve(dir).resolve(name + ".properties");
        return Files.isRegularFile(p) ? props(p) : null;
    }

    static String msg(String key) throws IOException {
        return props(data.resolve("messages.properties")).getProperty(key, key);
    }

    static LocalDate today() {
        String fixed = System.getenv("BACKEND_TODAY");
        return fixed != null && fixed.matches("\\d{8}") ? LocalDate.parse(fixed, YMD) : LocalDate.now();
    }

    static String ymd(LocalDate d) { return d.format(YMD); }

    static List<String> books(Properties user) {
        return Stream.of(user.getProperty("books", "").split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
    }

    /** The code of the user's book whose serial is sn, or null. */
    static String bookBySerial(Properties user, String sn) {
        if (user == null || sn == null) return null;
        for (String code : books(user)) if (sn.equals(user.getProperty(code + ".serial"))) return code;
        return null;
    }

    /** Chapters in data/contents/<code>/<code>.xml (0 when the book has no content). */
    static int chapterCount(String code) throws Exception {
        Path p = data.resolve("contents").resolve(code).resolve(code + ".xml");
        if (!Files.isRegularFile(p)) return 0;
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(p.toFile())
                .getElementsByTagName("chapter").getLength();
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    static String repeat(String field, int n) {
        return String.join("|", java.util.Collections.nCopies(n, field));
    }

    static int fields(String s) { return s.split("\\|", -1).length; }

    // ---------------------------------------------------------------- API (HTTPS)

    static Reply api(HttpExchange ex) throws Exception {
        if (!ex.getRequestURI().getPath().equals("/api/mobile/index.php")) return text(404, "no such API path");
        if (!"POST".equals(ex.getRequestMethod())) return text(405, "POST only");
        Map<String, String> f = form(ex);
        String code = f.getOrDefault("code", "");
        Reply r = switch (code) {
            case "P103" -> login(f);
            case "P421" -> bookList(f);
            case "P405" -> studyInfo(f);
            case "P452" -> sendStudy(f);
            case "P311" -> refuseSerial(f, "sk_alpha", SERIAL_CHECK_REFUSED, "serial.check.refused");
            case "P312" -> refuseSerial(f, "serial", SERIAL_REGISTER_REFUSED, "serial.register.refused");
            default -> text(400, "unknown code '" + code + "'");
        };
        String user = f.containsKey("um_id") ? f.get("um_id") : f.get("user_id");
        return new Reply(r.status(), r.type(), r.body(), "code=" + code + " user=" + user + " " + r.note());
    }

    /** P103: um_id, pw. */
    static Reply login(Map<String, String> f) throws Exception {
        Properties u = record("users", f.get("um_id"));
        if (u == null || !u.getProperty("pw", "").equals(f.get("pw"))) {
            return eucXml("<login><result v=\"0\"/><exp>" + esc(msg("login.failed")) + "</exp></login>", "result=0");
        }
        LocalDate t = today(), y = t.minusDays(1);
        String xml = "<login><result v=\"1\"/><exp></exp>"
                + "<usr g=\"" + esc(u.getProperty("gender", "M")) + "\" a=\"" + esc(u.getProperty("age", "10"))
                + "\" f=\"" + esc(u.getProperty("flag", "100")) + "\">" + esc(u.getProperty("name", "")) + "</usr>"
                + "<campus c=\"" + esc(u.getProperty("campus.code", "")) + "\">" + esc(u.getProperty("campus.name", "")) + "</campus>"
                // w = ISO week of the year of that day
                + "<today w=\"" + t.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "\">" + ymd(t) + "</today>"
                + "<yesterday w=\"" + y.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "\">" + ymd(y) + "</yesterday></login>";
        return eucXml(xml, "result=1");
    }

    /** P421: um_id, app_code. books first (it clears the app's list), title before date in each book. */
    static Reply bookList(Map<String, String> f) throws Exception {
        Properties u = record("users", f.get("um_id"));
        if (u == null) return eucXml("<r><result v=\"0\"/></r>", "result=0 (unknown user)");
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String code : books(u)) {
            Properties b = record("books", code);
            if (b == null) { System.out.println("  (no data/books/" + code + ".properties; left out)"); continue; }
            n++;
            sb.append("<book n=\"").append(n).append("\" c=\"").append(esc(code))
              .append("\" s=\"").append(esc(u.getProperty(code + ".serial", "")))
              .append("\" v=\"").append(esc(b.getProperty("version", "1")))
              .append("\" f=\"").append(esc(b.getProperty("flag", "000000000"))).append("\">")
              .append("<title>").append(esc(b.getProperty("title", code))).append("</title>")
              .append("<date d=\"").append(esc(u.getProperty(code + ".date", ""))).append("\"/></book>");
        }
        return eucXml("<r><result v=\"1\"/><books n=\"" + n + "\">" + sb + "</books></r>", "result=1 books=" + n);
    }

    /** P405: um_id, book_sn. N = chapters of the book: chapter has N fields, sentence N, sentence_a 4N. */
    static Reply studyInfo(Map<String, String> f) throws Exception {
        String user = f.get("um_id"), sn = f.get("book_sn");
        Properties u = record("users", user);
        String code = bookBySerial(u, sn);
        Properties b = code == null ? null : record("books", code);
        if (b == null) return eucXml("<r><result v=\"0\"/></r>", "result=0 (no book " + sn + " for user)");
        int n = chapterCount(code);
        String today = ymd(today());
        Study s;
        synchronized (studies) { s = copy(studies.get(user + "|" + sn)); }
        boolean current = s != null && s.date.equals(today);
        String unitCh = s != null && fields(s.unitChapter) == n ? s.unitChapter : repeat("0", n);
        String roleCh = s != null && fields(s.roleChapter) == n ? s.roleChapter : repeat("0", n);
        String sentence = s != null && fields(s.modeScript) == n ? s.modeScript : repeat("", n);
        String sentenceA = s != null && fields(s.androidScript) == 4 * n ? s.androidScript : repeat("", 4 * n);
        String xml = "<r><result v=\"1\"/>"
                + "<unit><std>" + esc(b.getProperty("unit.std", "10")) + "</std><count>" + (current ? s.unit : 0)
                + "</count><chapter>" + esc(unitCh) + "</chapter></unit>"
                + "<role><std>" + esc(b.getProperty("role.std", "10")) + "</std><count>" + (current ? s.role : 0)
                + "</count><chapter>" + esc(roleCh) + "</chapter></role>"
                + "<time>" + (current ? s.time : 0) + "</time>"
                + "<account t=\"" + esc(u.getProperty("study.type", "1")) + "\">0</account>"
                + "<sentence>" + esc(sentence) + "</sentence><sentence_a>" + esc(sentenceA) + "</sentence_a>"
                + "<today>" + today + "</today></r>";
        return eucXml(xml, "result=1 book=" + code + " chapters=" + n
                + " unit=" + (current ? s.unit : 0) + " role=" + (current ? s.role : 0));
    }

    /** P452: user_id, book_sn, date, unit, role, time, unit_chapter, role_chapter, mode_script, android_script. */
    static Reply sendStudy(Map<String, String> f) throws Exception {
        String user = f.containsKey("user_id") ? f.get("user_id") : f.get("um_id"), sn = f.get("book_sn");
        String code = bookBySerial(record("users", user), sn);
        if (code == null) return eucXml("<r><result v=\"0\"/></r>", "result=0 (no book " + sn + " for user)");
        String today = ymd(today()), date = f.getOrDefault("date", "");
        if (!date.matches("\\d{8}")) date = today;
        int unit = num(f.getOrDefault("unit", "0")), role = num(f.getOrDefault("role", "0")),
            time = num(f.getOrDefault("time", "0"));
        Study s;
        synchronized (studies) {
            s = studies.computeIfAbsent(user + "|" + sn, k -> new Study());
            int order = date.compareTo(s.date);
            if (order > 0) {                 // a newer day: its counts replace the old day's
                s.date = date; s.unit = unit; s.role = role; s.time = time;
            } else if (order == 0) {         // the same day: records are cumulative, keep the larger
                s.unit = Math.max(s.unit, unit); s.role = Math.max(s.role, role); s.time = Math.max(s.time, time);
            }                                // an older day's counts are not today's: only its chapter data is kept
            s.unitChapter = keep(s.unitChapter, f.get("unit_chapter"));
            s.roleChapter = keep(s.roleChapter, f.get("role_chapter"));
            s.modeScript = keep(s.modeScript, f.get("mode_script"));
            s.androidScript = keep(s.androidScript, f.get("android_script"));
            s = copy(s);
        }
        boolean current = s.date.equals(today);
        int u = current ? s.unit : 0, r = current ? s.role : 0, t = current ? s.time : 0;
        return eucXml("<r><result v=\"1\"/><unit>" + u + "</unit><role>" + r + "</role><applying>0</applying><time>"
                + t + "</time><account>0</account></r>", "result=1 book=" + code + " date=" + date + " unit=" + u + " role=" + r);
    }

    static String keep(String old, String sent) { return sent == null || sent.isEmpty() ? old : sent; }

    static Study copy(Study s) {
        if (s == null) return null;
        Study c = new Study();
        c.date = s.date; c.unit = s.unit; c.role = s.role; c.time = s.time; c.unitChapter = s.unitChapter;
        c.roleChapter = s.roleChapter; c.modeScript = s.modeScript; c.androidScript = s.androidScript;
        return c;
    }

    /** P311 (um_id, sk_alpha) and P312 (um_id, serial): the licence check, which always refuses. */
    static Reply refuseSerial(Map<String, String> f, String key, String errorCode, String msgKey) throws Exception {
        return eucXml("<r><result v=\"0\"/><exp c=\"" + errorCode + "\">" + esc(msg(msgKey)) + "</exp></r>",
                "result=0 exp=" + errorCode + " " + key + "=" + f.get(key));
    }

    // ---------------------------------------------------------------- everything else (HTTP)

    static Reply web(HttpExchange ex) throws Exception {
        String m = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        if (!m.equals("GET") && !m.equals("HEAD")) return text(405, "GET only");
        if (path.equals("/notify/android_notify.xml")) return notifyXml();
        if (path.equals("/main/notice_xml.php")) return notices();
        Matcher z = ZIP.matcher(path), c = COVER.matcher(path), p = PAGE.matcher(path);
        if (z.matches()) return contentZip(z.group(1));
        if (c.matches()) {
            Path img = data.resolve("covers").resolve(c.group(1) + ".jpg");
            if (!Files.isRegularFile(img)) return text(404, "no cover " + c.group(1));
            return new Reply(200, "image/jpeg", Files.readAllBytes(img), "cover " + c.group(1));
        }
        if (p.matches()) {   // the web pages (F); the WebView does not load them under Robolectric
            String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(p.group(1))
                    + "</title></head><body><p>Stand-in page " + esc(path) + "</p></body></html>\n";
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), "page");
        }
        return text(404, "not found");
    }

    /** B: attribute 0 of open/app and the description texts, in this order (read as EUC-KR). */
    static Reply notifyXml() throws IOException {
        Properties n = props(data.resolve("notify.properties"));
        String xml = "<notify><open v=\"" + esc(n.getProperty("server.closed", "0")) + "\"/><description>"
                + esc(n.getProperty("server.description", "")) + "</description>"
                + "<app v=\"" + esc(n.getProperty("app.closed", "0")) + "\"/><description>"
                + esc(n.getProperty("app.description", "")) + "</description>"
                + "<app v=\"" + esc(n.getProperty("app.version", "1.0.0.0")) + "\"/><description>"
                + esc(n.getProperty("app.update.description", "")) + "</description></notify>";
        return eucXml(xml, "notify server.closed=" + n.getProperty("server.closed") + " app.closed="
                + n.getProperty("app.closed") + " version=" + n.getProperty("app.version"));
    }

    /** C: notice titles, in UTF-8. */
    static Reply notices() throws IOException {
        List<String> titles = Files.readAllLines(data.resolve("notices.txt"), StandardCharsets.UTF_8).stream()
                .map(String::trim).filter(s -> !s.isEmpty() && !s.startsWith("#")).collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>");
        for (String t : titles) sb.append("<item><title>").append(esc(t)).append("</title></item>");
        sb.append("</items>\n");
        return new Reply(200, "text/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8),
                "notices=" + titles.size());
    }

    /** D: data/contents/<code>/ zipped as `zip -r` does: every entry under <code>/, one entry per folder. */
    static Reply contentZip(String code) throws IOException {
        Path dir = data.resolve("contents").resolve(code);
        if (!Files.isDirectory(dir)) return text(404, "no content " + code);
        List<Path> all;
        try (Stream<Path> w = Files.walk(dir)) {
            all = w.filter(p -> !p.getFileName().toString().startsWith(".") || p.equals(dir)).sorted()
                   .collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path p : all) {
                String rel = dir.relativize(p).toString().replace('\\', '/');
                boolean isDir = Files.isDirectory(p);
                String name = code + "/" + rel + (isDir && !rel.isEmpty() ? "/" : "");
                ZipEntry e = new ZipEntry(name);
                e.setTime(Files.getLastModifiedTime(p).toMillis());
                zip.putNextEntry(e);
                if (!isDir) Files.copy(p, zip);
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray(), "zip " + code + " entries=" + all.size());
    }
}
