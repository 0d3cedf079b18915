/*
 * Runs a JDK HttpServer on a free loopback port. It answers each path from a map of fixed bodies,
 * or with 404 when no body is registered, and appends each request's path, query and headers to a
 * list the tests inspect. Tests register bodies with serve, build absolute addresses with url and
 * stop the server with close. The handler runs on the server's own threads while tests read from
 * theirs, so both collections are concurrent ones.
 */
package com.fenvivan.ottplaz;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP server on 127.0.0.1 for the tests: serves fixed bodies by path and records each request. */
public class TestServer implements AutoCloseable {

    /**
     * One recorded request: the path, with its raw query appended after '?' when there is one, and
     * the request's headers.
     */
    public static class Request {
        public final String path;
        public final Headers headers;

        Request(String path, Headers headers) {
            this.path = path;
            this.headers = headers;
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back. A backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(new Request(query == null ? path : path + "?" + query, exchange.getRequestHeaders()));
            // An exact path-plus-query entry wins; otherwise the path alone is looked up. For
            // example, /player_api.php?x=1 falls back to a /player_api.php body when no entry has
            // that query.
            byte[] body = query != null && bodies.containsKey(path + "?" + query) ? bodies.get(path + "?" + query) : bodies.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // For HttpExchange, a length of 0 means a chunked body of unknown size and -1
                // means no body at all, so an empty body is sent as -1.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves body at path ("/list.m3u", or "/player_api.php?username=u&..." to match a query too). */
    public TestServer serve(String path, byte[] body) {
        // A second serve of the same key replaces the body, which lets a test change what the next
        // request receives.
        bodies.put(path, body);
        return this;
    }

    public TestServer serve(String path, String body) {
        return serve(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
