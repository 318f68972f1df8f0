// Part of the stand-in of the app's server (see StandInServer): a small HTTP/1.1 listener.
// It stands in for the web server in front of the real API. It is written on plain sockets rather
// than com.sun.net.httpserver because that server rewrites every response header name to
// "X-at-ss" form, while the app (ApiClient.saveSessionFromHeaders) reads its session header by the
// exact, lower-case name "x-at-ss". Here header names go out exactly as the handler wrote them.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Accepts connections on 127.0.0.1 and hands each request to one handler. Every answer closes its
 * connection ("Connection: close"), so no client ever reuses a pooled connection that the stand-in
 * has already dropped.
 */
final class MiniHttp {

    /** One parsed request. Header names are matched without regard to case. */
    static final class Request {
        String method;
        String target;
        String path;
        String query = "";
        String version;
        final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        /** Query string and url-encoded form body together; a body value wins over a query value. */
        final Map<String, String> params = new LinkedHashMap<>();

        String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One response. Headers keep their order and their exact names. */
    static final class Response {
        int status = 200;
        String contentType = "text/plain; charset=utf-8";
        byte[] body = new byte[0];
        final List<String[]> headers = new ArrayList<>();
        /** Set by a handler that takes the connection over (a WebSocket): it writes its own answer. */
        Upgrade upgrade;

        Response header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        static Response of(int status, String contentType, String text) {
            Response r = new Response();
            r.status = status;
            r.contentType = contentType;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Runs on the connection's own thread until the connection ends. */
    interface Upgrade {
        void run(InputStream in, OutputStream out) throws IOException;
    }

    private static final int MAX_HEADER_BYTES = 64 * 1024;
    private static final int MAX_BODY_BYTES = 16 * 1024 * 1024;
    private static final int READ_TIMEOUT_MS = 30000;

    private final ServerSocket serverSocket;
    private final Handler handler;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-http");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    MiniHttp(int port, Handler handler) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.handler = handler;
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                open.add(socket);
                workers.execute(() -> serve(socket));
            } catch (IOException | RuntimeException e) {
                if (running) {
                    System.out.println("[stand-in] accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(READ_TIMEOUT_MS);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Request request = read(in, out);
            if (request == null) {
                return;
            }
            Response response;
            try {
                response = handler.handle(request);
            } catch (Exception e) {
                System.out.println("[stand-in] " + request.method + " " + request.path + " failed: " + e);
                e.printStackTrace(System.out);
                response = Response.of(500, "text/plain; charset=utf-8", "stand-in error: " + e);
            }
            if (response.upgrade != null) {
                socket.setSoTimeout(0);
                response.upgrade.run(in, out);
                return;
            }
            write(out, request, response);
        } catch (SocketTimeoutException | SocketException e) {
            // the client sent nothing in time, or closed the connection
        } catch (IOException e) {
            System.out.println("[stand-in] connection error: " + e);
        } finally {
            open.remove(socket);
        }
    }

    /** Returns null at a clean end of stream before a request line. */
    private static Request read(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        // An empty first line ends the connection without an answer, whereas HTTP/1.1 asks a
        // server to skip at least one blank line before the request line.
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length != 3) {
            // A malformed request line, like the header and body limits below, raises an
            // IOException that serve only logs before closing the socket, so the client gets no
            // answer at all, where a standard HTTP server would send 400 Bad Request.
            throw new IOException("bad request line: " + line);
        }
        Request request = new Request();
        request.method = parts[0].toUpperCase();
        request.target = parts[1];
        request.version = parts[2];
        int headerBytes = 0;
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            headerBytes += h.length();
            if (headerBytes > MAX_HEADER_BYTES) {
                throw new IOException("headers too large");
            }
            int colon = h.indexOf(':');
            // A header line with no colon, or with the colon first, is silently dropped rather
            // than rejected with 400.
            if (colon > 0) {
                request.headers.computeIfAbsent(h.substring(0, colon).trim(), k -> new ArrayList<>())
                        .add(h.substring(colon + 1).trim());
            }
        }
        String target = request.target;
        int schemeEnd = target.indexOf("://");
        if (schemeEnd > 0) {
            int slash = target.indexOf('/', schemeEnd + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        request.path = q < 0 ? target : target.substring(0, q);
        request.query = q < 0 ? "" : target.substring(q + 1);
        request.path = URLDecoder.decode(request.path.replace("+", "%2B"), StandardCharsets.UTF_8);

        if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String chunked = request.header("Transfer-Encoding");
        if (chunked != null && chunked.toLowerCase().contains("chunked")) {
            request.body = readChunked(in);
        } else if (request.header("Content-Length") != null) {
            int length = Integer.parseInt(request.header("Content-Length").trim());
            if (length < 0 || length > MAX_BODY_BYTES) {
                throw new IOException("bad Content-Length " + length);
            }
            request.body = in.readNBytes(length);
            if (request.body.length != length) {
                throw new IOException("body cut short");
            }
        }

        parseForm(request.query, request.params);
        String type = request.header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(request.bodyText(), request.params);
        }
        return request;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            if (sizeLine == null) {
                throw new IOException("chunked body cut short");
            }
            int semi = sizeLine.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
            if (size == 0) {
                for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                    // trailers are ignored
                }
                return body.toByteArray();
            }
            if (body.size() + size > MAX_BODY_BYTES) {
                throw new IOException("body too large");
            }
            body.write(in.readNBytes(size));
            // The line after each chunk's data is read and discarded without checking that it is
            // empty, so a chunk longer than its stated size is not detected here.
            readLine(in);
        }
    }

    /** Reads one CRLF (or LF) terminated line as ISO-8859-1; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int len = sb.length();
                if (len > 0 && sb.charAt(len - 1) == '\r') {
                    sb.setLength(len - 1);
                }
                return sb.toString();
            }
            sb.append((char) c);
            if (sb.length() > MAX_HEADER_BYTES) {
                throw new IOException("line too long");
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void write(OutputStream out, Request request, Response response) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: close\r\n");
        for (String[] h : response.headers) {
            head.append(h[0]).append(": ").append(h[1]).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(request.method)) {
            out.write(response.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 500: return "Internal Server Error";
            // Statuses outside this list get the reason phrase "Status"; HTTP clients are not
            // meant to depend on the phrase, only on the number.
            default: return "Status";
        }
    }
}
