package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, which can't be had. One HTTP server on 127.0.0.1:47080 answers
 * the API endpoint (JSON POST, dispatched on "method"), the update and notice lists, the CR live
 * list, the EPG, the CR VOD server (/cr/api/...), the update APK, posters and playlists (Media),
 * the translator and the IP lookup; Apache FtpServer on 127.0.0.1:47021 receives the feedback
 * log. Data comes from stubs/data; stubs/res points the app's settings here.
 * The licence check (1-1-2, 1-1-3, 1-1-9) always refuses. Billing (1-1-6) answers unpaid, unless
 * a test registered the card with addPaidCard.
 */
public final class StandIns {
    public static final int HTTP_PORT = 47080;
    public static final int FTP_PORT = 47021;
    public static final Path DATA = Paths.get("stubs/data");
    public static final Path FTP_HOME = Paths.get("target/standin-ftp").toAbsolutePath();
    public static final Path APK = Paths.get("target/standin-apk/oktv.apk").toAbsolutePath();
    public static final String DATA_HOST = "http://127.0.0.1:" + HTTP_PORT;
    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private StandIns() {
    }

    /**
     * State shared by every copy of this class: Robolectric loads test classes once per sandbox,
     * but the servers run once per JVM, so the state is kept in JDK types under a system property.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> state() {
        synchronized (System.class) {
            Map<String, Object> state = (Map<String, Object>) System.getProperties().get("standin.state");
            if (state == null) {
                state = new ConcurrentHashMap<>();
                state.put("paidCards", new ConcurrentHashMap<String, Integer>());
                state.put("requests", new CopyOnWriteArrayList<String>());
                System.getProperties().put("standin.state", state);
            }
            return state;
        }
    }

    /** Starts the servers once per JVM. */
    public static void start() throws Exception {
        synchronized (System.class) {
            Map<String, Object> state = state();
            if (state.containsKey("started")) return;
            buildApk();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
            http.createContext("/", StandIns::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            startFtp();
            state.put("started", Boolean.TRUE);
        }
    }

    /** Billing: from now on a recharge with this card and password is paid and adds the days. */
    @SuppressWarnings("unchecked")
    public static void addPaidCard(String card, String password, int days) {
        ((Map<String, Integer>) state().get("paidCards")).put(card + "\n" + password, days);
    }

    /** What the servers were asked, oldest first: "path userid=<header> <body>". */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return (List<String>) state().get("requests");
    }

    @SuppressWarnings("unchecked")
    static Integer paidDays(String card, String password) {
        return ((Map<String, Integer>) state().get("paidCards")).get(card + "\n" + password);
    }

    private static void startFtp() throws Exception {
        Files.createDirectories(FTP_HOME);
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(FTP_PORT);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassivePorts("47022-47030");
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("upload");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(FTP_HOME.toString());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        serverFactory.setUserManager(users);
        serverFactory.createServer().start();
    }

    /** A newer build of the app for the update list: its manifest only, packed by aapt. */
    private static void buildApk() throws Exception {
        Files.createDirectories(APK.getParent());
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", DATA.resolve("apk/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", APK.toString())
                .inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("aapt could not pack the update APK");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests().add(path + " userid=" + ex.getRequestHeaders().getFirst("userid") + " " + body);
            if ("POST".equals(ex.getRequestMethod()) && path.contains("/api/")) {
                send(ex, 200, Api.answer(JsonParser.parseString(body).getAsJsonObject()));
            } else if (path.startsWith("/cr/api/")) {
                send(ex, 200, Vod.answer(path.substring(8), query(ex.getRequestURI().getRawQuery())));
            } else if (path.startsWith("/static/")) {
                sendFile(ex, DATA.resolve(path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.equals("/list/ghjnvq5o/cr.json")) {
                if (ex.getRequestHeaders().getFirst("X-Api-key") == null) send(ex, 403, "");
                else sendFile(ex, DATA.resolve("cr.json"));
            } else if (path.startsWith("/dvr/mt9txb8x/epg/")) {
                if (ex.getRequestHeaders().getFirst("userid") == null || ex.getRequestHeaders().getFirst("usertoken") == null) {
                    send(ex, 401, "");
                } else {
                    String[] parts = path.split("/");
                    send(ex, 200, epg(parts[4], parts[5].replace(".json", "")));
                }
            } else if (path.equals("/myip")) {
                // the caller's own address, as the lookup sees it, and where that address is
                InetAddress caller = ex.getRemoteAddress().getAddress();
                send(ex, 200, "IP: " + caller.getHostAddress() + " from: "
                        + (caller.isLoopbackAddress() || caller.isSiteLocalAddress() ? "Local network" : "Internet"));
            } else if (path.equals("/translate_a/single")) {
                send(ex, 200, Translator.answer(query(ex.getRequestURI().getRawQuery())));
            } else if (path.startsWith("/img/")) {
                sendBytes(ex, 200, Media.poster(path.substring(5)));
            } else if (path.endsWith(".m3u8")) {
                sendBytes(ex, 200, Media.playlist(path, query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/apk/oktv.apk")) {
                sendBytes(ex, 200, Files.readAllBytes(APK));
            } else {
                sendFile(ex, DATA.resolve("www").resolve(path.substring(1)).normalize());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "");
        }
    }

    /** The day's programmes of a channel from epg.json, with start and end as epoch seconds. */
    static String epg(String channel, String date) throws IOException {
        JsonObject all = JsonParser.parseString(Files.readString(DATA.resolve("epg.json"))).getAsJsonObject();
        JsonArray list = new JsonArray();
        LocalDate day = LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy.MM.dd"));
        JsonArray programmes = all.has(channel) ? all.getAsJsonArray(channel) : new JsonArray();
        for (int i = 0; i < programmes.size(); i++) {
            JsonObject p = programmes.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("title", p.get("title").getAsString());
            item.addProperty("playtime", p.get("start").getAsString());
            item.addProperty("endtime", p.get("end").getAsString());
            item.addProperty("playtimes", String.valueOf(day.atTime(LocalTime.parse(p.get("start").getAsString())).atZone(ZONE).toEpochSecond()));
            item.addProperty("endtimes", String.valueOf(day.atTime(LocalTime.parse(p.get("end").getAsString())).atZone(ZONE).toEpochSecond()));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer.toString();
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static void sendFile(HttpExchange ex, Path file) throws IOException {
        if (file.startsWith(DATA) && Files.isRegularFile(file)) sendBytes(ex, 200, Files.readAllBytes(file));
        else send(ex, 404, "");
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
