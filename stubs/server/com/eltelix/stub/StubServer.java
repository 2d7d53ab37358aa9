// Stands in for the app's backend (edu, resource, social, file, push and user services) on one local HTTP server.
package com.eltelix.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub backend. Seed file: system property "eltelix.seed", else stubs/server/seed.json.
 * Requests for hosts ending in ".example" (sent here as an HTTP proxy) are answered from the stored files.
 */
public final class StubServer {
    /** One incoming request. */
    static final class Req {
        String method, path, base;
        Map<String, String> q = new LinkedHashMap<>();
        byte[] body;
        Matcher m;

        String q(String k) { return q.get(k); }

        String q(String k, String def) { String v = q.get(k); return v == null || v.isEmpty() ? def : v; }

        int qi(String k, int def) {
            try { return Integer.parseInt(q(k, "" + def).trim()); } catch (NumberFormatException e) { return def; }
        }

        String g(int i) { return m.group(i); }

        JsonElement json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new com.google.gson.JsonObject() : JsonParser.parseString(s);
        }
    }

    /** A reply: status, content type, bytes. */
    record Res(int status, String type, byte[] body) {
        static Res text(int status, String s) {
            return new Res(status, "text/plain;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private record Route(String method, Pattern pattern, Function<Req, Object> handler) {}

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final HttpServer http;
    private final ServerSocket front;

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        Routes.register(this, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket c = front.accept();
                    http.getExecutor().execute(() -> relay(c));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stub-front");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Hands one connection to the HTTP server, with the request line's characters that are not
     * legal in a URI (the app sends e.g. "attach_id=a|b") escaped, as the real servers accept them.
     */
    private void relay(Socket c) {
        try (Socket client = c; Socket s = new Socket("127.0.0.1", http.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int b; (b = in.read()) != -1 && b != '\n'; ) {
                line.append("|{}^`\\".indexOf(b) >= 0 ? String.format("%%%02X", b) : String.valueOf((char) b));
            }
            OutputStream out = s.getOutputStream();
            out.write((line.toString().trim() + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> {
                try { in.transferTo(out); } catch (IOException e) { /* connection done */ }
            });
            up.setDaemon(true);
            up.start();
            s.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // client went away
        }
    }

    public static StubServer start(int port) {
        try {
            String seed = System.getProperty("eltelix.seed", "stubs/server/seed.json");
            Path p = Paths.get(seed);
            return new StubServer(new Store(Files.readString(p, StandardCharsets.UTF_8)), port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public int port() { return front.getLocalPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        try { front.close(); } catch (IOException e) { /* already closed */ }
        http.stop(0);
    }

    public Store store() { return store; }

    public static void main(String[] a) {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("stub server on " + s.baseUrl());
    }

    /** Registers a handler; method "*" matches any, the pattern must match the whole normalised path. */
    void on(String method, String regex, Function<Req, Object> h) {
        routes.add(new Route(method, Pattern.compile(regex), h));
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            URI uri = ex.getRequestURI();
            if (uri.getScheme() == null && uri.getRawAuthority() != null) uri = URI.create(uri.toString().replaceFirst("^/+", "/")); // "//path" is no authority
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            host = host.replaceFirst(":\\d+$", "");
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ("/" + uri.getPath()).replaceAll("/{2,}", "/");
            r.body = ex.getRequestBody().readAllBytes();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String rq = uri.getRawQuery();
            if (rq != null) for (String kv : rq.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                r.q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
            if (host.endsWith(".example")) res = proxied(r);
            else synchronized (store) { res = dispatch(r); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type());
        ex.getResponseHeaders().set("Connection", "close"); // the relay ends each connection: no client may reuse it
        ex.sendResponseHeaders(res.status(), res.body().length == 0 ? -1 : res.body().length);
        try (OutputStream o = ex.getResponseBody()) { o.write(res.body()); }
    }

    private Res dispatch(Req r) {
        boolean pathKnown = false;
        for (Route rt : routes) {
            Matcher m = rt.pattern().matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!rt.method().equals("*") && !rt.method().equals(r.method)) continue;
            r.m = m;
            Object o = rt.handler().apply(r);
            if (o instanceof Res x) return x;
            if (o instanceof JsonElement j)
                return new Res(200, "application/json;charset=utf-8",
                        j.toString().replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
            return Res.text(200, String.valueOf(o));
        }
        return Res.text(pathKnown ? 405 : 404, "no such endpoint: " + r.method + " " + r.path);
    }

    /** Media/file URLs on *.example hosts: served from the stored files by id, name or path. */
    private Res proxied(Req r) {
        Store.FileEntry f = store.file(r.path.substring(1));
        return f == null ? Res.text(404, "no file " + r.path) : new Res(200, f.type, f.bytes());
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
