/*
 * A stand-in for the app's web service backend (log-in, forgot password,
 * sign-up, date, server list, IP locator), which cannot be had here.
 * It serves on 127.0.0.1 from the tab-separated data files in stubs/backend
 * (accounts.tsv, servers.tsv, locations.tsv). JDK only.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private static final String[] SERVER_COLUMNS = {
        "server_id", "country", "dns", "port", "psk", "pptp", "l2tp", "tcp", "udp",
        "openconnect", "ikev2", "sstp", "p2p", "videostreaming", "security", "voip",
        "enable", "maintmode", "flag", "iso", "free"
    };

    /** pid of the 7-day free plan given on sign-up. */
    private static final String FREE_PLAN_PID = "13";

    private static class Account {
        final String email;
        final String password;
        final String name;
        final String pid;
        final LocalDate regdate;

        Account(String email, String password, String name, String pid, LocalDate regdate) {
            this.email = email;
            this.password = password;
            this.name = name;
            this.pid = pid;
            this.regdate = regdate;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final List<Map<String, String>> servers;
    private final Map<String, String> locations = new HashMap<String, String>();

    private BackendServer(HttpServer server, File dataDir) throws IOException {
        this.server = server;
        LocalDate today = LocalDate.now();
        for (Map<String, String> row : readTsv(new File(dataDir, "accounts.tsv"))) {
            LocalDate regdate = today.minusDays(Long.parseLong(row.get("days_before")));
            Account a = new Account(row.get("email"), row.get("password"), row.get("name"),
                    row.get("pid"), regdate);
            accounts.put(key(a.email), a);
        }
        servers = readTsv(new File(dataDir, "servers.tsv"));
        for (Map<String, String> row : readTsv(new File(dataDir, "locations.tsv"))) {
            locations.put(row.get("address"), row.get("country"));
        }
    }

    public static BackendServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final BackendServer backend = new BackendServer(http, dataDir);
        http.createContext("/", exchange -> {
            try {
                backend.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", "Internal error: " + e);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public String today() {
        return LocalDate.now().toString();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/backend");
        BackendServer backend = start(port, dataDir);
        System.out.println(backend.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && "/login.php".equals(path)) {
            Map<String, String> form = readForm(exchange);
            Account a = find(form.get("uemail"));
            if (a != null && a.password.equals(form.get("upwd"))) {
                send(exchange, 200, "application/json", accountJson(a));
            } else {
                send(exchange, 200, "application/json", error("Invalid email or password"));
            }
        } else if ("POST".equals(method) && "/fgpwd.php".equals(path)) {
            Map<String, String> form = readForm(exchange);
            if (find(form.get("email")) != null) {
                send(exchange, 200, "application/json", "{\"result\":\"success\"}");
            } else {
                send(exchange, 200, "application/json", error("No account with that e-mail address"));
            }
        } else if ("POST".equals(method) && "/signup.php".equals(path)) {
            Map<String, String> form = readForm(exchange);
            String email = value(form.get("uemail")).trim();
            Account a;
            synchronized (accounts) {
                if (find(email) != null) {
                    a = null;
                } else {
                    a = new Account(email, value(form.get("upwd")), value(form.get("name")),
                            FREE_PLAN_PID, LocalDate.parse(today()));
                    accounts.put(key(email), a);
                }
            }
            if (a == null) {
                send(exchange, 200, "application/json",
                        error("An account with that e-mail address already exists"));
            } else {
                send(exchange, 200, "application/json", accountJson(a));
            }
        } else if ("POST".equals(method) && "/date.php".equals(path)) {
            readBody(exchange);
            send(exchange, 200, "text/plain", today());
        } else if ("GET".equals(method) && "/serverlist.php".equals(path)) {
            send(exchange, 200, "application/json", serverListJson());
        } else if ("GET".equals(method) && "/liveip.php".equals(path)) {
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            String country = locations.get(address);
            if (country == null) {
                country = locations.get("default");
            }
            send(exchange, 200, "application/json", "{\"country\":" + quote(country) + "}");
        } else {
            send(exchange, 404, "text/html", "<!DOCTYPE html><html><body>Not found</body></html>");
        }
    }

    private Account find(String email) {
        synchronized (accounts) {
            return accounts.get(key(value(email)));
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase();
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static String error(String message) {
        return "{\"result\":\"error\",\"message\":" + quote(message) + "}";
    }

    private static String accountJson(Account a) {
        return "{\"result\":\"success\",\"email\":" + quote(a.email)
                + ",\"name\":" + quote(a.name)
                + ",\"products\":[{\"status\":\"Active\",\"pid\":" + quote(a.pid)
                + ",\"regdate\":" + quote(a.regdate.toString())
                + ",\"username\":" + quote(a.email) + "}]}";
    }

    private String serverListJson() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < servers.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('{');
            for (int c = 0; c < SERVER_COLUMNS.length; c++) {
                if (c > 0) {
                    sb.append(',');
                }
                sb.append(quote(SERVER_COLUMNS[c])).append(':')
                        .append(quote(value(servers.get(i).get(SERVER_COLUMNS[c]))));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    /** A JSON string literal for s, with quotes, backslashes and control characters escaped. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.append('"').toString();
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Reads a tab-separated file whose first line names the columns. */
    private static List<Map<String, String>> readTsv(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String header = reader.readLine();
            if (header == null) {
                return rows;
            }
            String[] names = header.split("\t");
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], i < cells.length ? cells[i] : "");
                }
                rows.add(row);
            }
        } finally {
            reader.close();
        }
        return rows;
    }
}
