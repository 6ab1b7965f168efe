// Stand-in for the company's ERP web API (and the maker's device-licence server endpoints), for
// the app's tests and runs. It serves the API under /az/<Name>?<query> and the stored images under
// /img/<path>, from an H2 in-memory database loaded from schema.sql and seed.sql beside this file.
// Run alone: java -cp <classes>:h2.jar stubserver.Main <port>
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Starts and stops one stand-in server; each start has its own fresh database and image folder. */
public final class Main {
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static volatile Main last;

    private final HttpServer server;
    private final Connection db;
    private final Path imgDir;
    private final Api api;

    public static void main(String[] args) throws Exception {
        Main m = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(m::stop));
        System.out.println("stand-in API on " + m.baseUrl() + " (images under http://127.0.0.1:" + m.port() + "/img/)");
    }

    /** Starts a server on the port (0 = any free port) with a fresh database. */
    public static Main start(int port) throws IOException {
        try {
            return new Main(port);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /** The most recently started server (for tests that keep no reference). */
    public static Main last() {
        return last;
    }

    private Main(int port) throws IOException, SQLException {
        db = DriverManager.getConnection("jdbc:h2:mem:az" + COUNTER.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        runScript("schema.sql");
        runScript("seed.sql");
        imgDir = Files.createTempDirectory("az-img");
        api = new Api(this);
        writePlaceholders();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        last = this;
    }

    /** Stops the server, drops the database and deletes the stored images. */
    public void stop() {
        server.stop(0);
        synchronized (this) {
            try (Statement s = db.createStatement()) {
                s.execute("SHUTDOWN");
            } catch (SQLException ignored) {
            }
        }
        try (var w = Files.walk(imgDir)) {
            w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The /az/ base, both the master address (az.domain) and the company apiurl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/az/";
    }

    public Path imageDir() {
        return imgDir;
    }

    public Connection connection() {
        return db;
    }

    /** Rows of a query, column names lower-case, for asserting what was stored. */
    public synchronized List<Map<String, Object>> query(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++)
                    row.put(md.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getObject(i));
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs an insert, update or delete; returns the row count. */
    public synchronized int update(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    private void runScript(String name) throws IOException, SQLException {
        String text;
        try (InputStream in = Main.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " is not on the class path beside stubserver.Main");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) if (!line.trim().startsWith("--")) sb.append(line).append('\n');
        try (Statement s = db.createStatement()) {
            for (String stmt : sb.toString().split(";\\s*\n")) if (!stmt.isBlank()) s.execute(stmt);
        }
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    /** One request: its parameters (names case-insensitive), host and method. */
    static final class Req {
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String host, method;

        /** The value, trimmed; "" when missing or the text "null". */
        String p(String name) {
            String v = params.get(name);
            if (v == null) return "";
            v = v.trim();
            return v.equalsIgnoreCase("null") ? "" : v;
        }

        /** The raw value, untrimmed ("" when missing). */
        String raw(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/img/")) {
                serveImage(ex, path.substring(5));
                return;
            }
            if (!path.startsWith("/az/")) {
                send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}");
                return;
            }
            String name = path.substring(4).replaceAll("/+$", "");
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null || host.isBlank() ? "127.0.0.1:" + port() : host.trim();
            parseQuery(r.params, rawQuery(ex));
            if ("POST".equalsIgnoreCase(r.method)) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                parseQuery(r.params, body);
            }
            Object out;
            synchronized (this) {
                out = api.call(name, r);
            }
            if (out == null) send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"unknown endpoint " + esc(name) + "\"}");
            else if (out instanceof String) send(ex, 200, "text/html; charset=utf-8", (String) out);
            else send(ex, 200, "application/json; charset=utf-8", json(out));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"error\":\"" + esc(String.valueOf(e)) + "\"}");
        } finally {
            ex.close();
        }
    }

    /**
     * The raw query; raw UTF-8 bytes that the JDK server let through arrive as ISO-8859-1
     * characters and are read again as UTF-8. (A bare space or a stray '%' in a value never gets
     * here: the JDK server cuts the request line at the space or answers 400 itself.)
     */
    private static String rawQuery(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) q = "";
        if (q.chars().anyMatch(c -> c > 127) && q.chars().allMatch(c -> c < 256))
            q = new String(q.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        return q;
    }

    private static void parseQuery(Map<String, String> into, String q) {
        for (String part : q.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq)).trim();
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (!k.isEmpty()) into.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%' in an unencoded form value: keep it as sent
        }
    }

    private void serveImage(HttpExchange ex, String rawPath) throws IOException {
        Path f = imageFile(decode(rawPath));
        if (f == null || !Files.isRegularFile(f)) {
            send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"no such image\"}");
            return;
        }
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
        byte[] b = Files.readAllBytes(f);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** The stored file of a path relative to /img/ ("//a//b.jpg" = "a/b.jpg"); null if it escapes. */
    Path imageFile(String rel) {
        String norm = rel.replace('\\', '/').replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (norm.isEmpty()) return null;
        for (String seg : norm.split("/")) if (seg.equals("..") || seg.equals(".")) return null;
        return imgDir.resolve(norm);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    // ---- JSON ----------------------------------------------------------------------------------

    /** Writes lists, maps, strings, numbers and booleans; null is written as "". */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("\"\"");
        else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append('"').append(esc(String.valueOf(e.getKey()))).append("\":");
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object e : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else if (o instanceof Boolean || o instanceof Integer || o instanceof Long) sb.append(o);
        else if (o instanceof BigDecimal) sb.append(plain((BigDecimal) o));
        else if (o instanceof Number) sb.append(plain(new BigDecimal(o.toString())));
        else sb.append('"').append(esc(o.toString())).append('"');
    }

    /** A number as plain text without trailing zeros: 55.000 -> "55", 34.300 -> "34.3". */
    static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    // ---- seeded images -------------------------------------------------------------------------

    /** Writes a plain coloured PNG for every image path the seed data names (logos, users, visits). */
    private void writePlaceholders() throws IOException {
        List<Object> paths = new ArrayList<>();
        for (Map<String, Object> r : query("SELECT clientlogo p FROM company UNION SELECT photo FROM users UNION SELECT file_path FROM visit_photo"))
            paths.add(r.get("p"));
        for (Object p : paths) {
            if (p == null || p.toString().isEmpty() || p.toString().startsWith("http")) continue;
            Path f = imageFile(p.toString());
            if (f == null || Files.exists(f)) continue;
            Files.createDirectories(f.getParent());
            Files.write(f, png(96, 96, 0x3F51B5 ^ (p.hashCode() & 0x7F7F7F)));
        }
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
