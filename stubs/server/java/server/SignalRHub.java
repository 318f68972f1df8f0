// Part of the stand-in of the app's server (see StandInServer): the SignalR hub /taxiapihub that
// the driver's feed service connects to (app.signalr.SignalRListenerImpl, the real Microsoft
// SignalR client). It stands in for the real hub's negotiate step and its WebSocket with the JSON
// hub protocol: the handshake, keep-alive pings, and the hub method "SendMessage" whose one
// argument is the app's SignalREventModel as text ({"type":"FeedOrder","feed_order":{FeedModel}}).
// Each signed-in connection is sent each order that opens in its feed (FeedRoutes.openOrders) after
// it connected, once; the orders open before come with the feed polls. The app merges them into its
// stored feed. StandInServer.endSessions closes the connections with the sessions.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SignalRHub {

    private static final String RS = "\u001e";
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final long PING_MS = 10_000;
    private static final long WATCH_MS = 300;

    /** The accounts with an open hub connection, per stand-in. */
    private static final Map<StandInServer, Set<Integer>> CONNECTED = new java.util.concurrent.ConcurrentHashMap<>();

    private SignalRHub() {
    }

    /** The open connections, per stand-in. */
    private static final Map<StandInServer, Set<Connection>> OPEN = new java.util.concurrent.ConcurrentHashMap<>();

    /** Closes every open connection (the sessions they were opened with have ended). */
    static void closeAll(StandInServer s) {
        for (Connection c : OPEN.getOrDefault(s, Set.of())) {
            c.open = false;
            try {
                c.in.close();
            } catch (IOException ignored) {
                // the socket is closed either way
            }
        }
    }

    static boolean connected(StandInServer s, int accountId) {
        return CONNECTED.getOrDefault(s, Set.of()).contains(accountId);
    }

    static void register(StandInServer s) {
        s.route("/taxiapihub/negotiate", true, SignalRHub::negotiate);
        s.route("/taxiapihub", true, x -> connect(s, x));
    }

    /** Negotiate version 1: WebSockets only, with a token the socket then names as id. */
    private static MiniHttp.Response negotiate(StandInServer.Exchange x) {
        Map<String, Object> transport = new LinkedHashMap<>();
        transport.put("transport", "WebSockets");
        transport.put("transferFormats", List.of("Text", "Binary"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("negotiateVersion", 1);
        m.put("connectionId", x.state.token(8));
        m.put("connectionToken", x.state.token(8));
        m.put("availableTransports", List.of(transport));
        return StandInServer.json(m);
    }

    /** The WebSocket upgrade; the connection then runs on its own until either side closes it. */
    private static MiniHttp.Response connect(StandInServer s, StandInServer.Exchange x) {
        // The id query parameter from negotiate is never looked up, so any upgrade that reaches
        // this route is accepted; an ASP.NET Core SignalR server answers an unknown connection id
        // with 404.
        String key = x.request.header("Sec-WebSocket-Key");
        if (key == null || !"websocket".equalsIgnoreCase(x.request.header("Upgrade"))) {
            return StandInServer.json(400, StandInServer.result("ERROR", "The hub takes WebSocket connections only."));
        }
        final int accountId = x.account.id;
        MiniHttp.Response r = new MiniHttp.Response();
        r.upgrade = (in, out) -> new Connection(s, accountId, in, out).run(key);
        return r;
    }

    private static final class Connection {
        final StandInServer server;
        final int accountId;
        final InputStream in;
        final OutputStream out;
        final Set<Integer> sent = new HashSet<>();
        volatile boolean open = true;
        volatile boolean handshakeDone;

        Connection(StandInServer server, int accountId, InputStream in, OutputStream out) {
            this.server = server;
            this.accountId = accountId;
            this.in = in;
            this.out = out;
        }

        void run(String key) throws IOException {
            OPEN.computeIfAbsent(server, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(this);
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key.trim() + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            System.out.println("[stand-in] hub connected: account " + accountId);
            Thread pusher = new Thread(this::push, "stand-in-hub-" + accountId);
            pusher.setDaemon(true);
            pusher.start();
            try {
                StringBuilder text = new StringBuilder();
                while (open) {
                    int b0 = in.read();
                    if (b0 < 0) {
                        break;
                    }
                    int opcode = b0 & 0x0F;
                    byte[] payload = readPayload();
                    if (opcode == 8) {
                        sendFrame(8, new byte[0]);
                        break;
                    } else if (opcode == 9) {
                        sendFrame(10, payload);
                    } else if (opcode == 1 || opcode == 2 || opcode == 0) {
                        text.append(new String(payload, StandardCharsets.UTF_8));
                        if ((b0 & 0x80) != 0) {
                            received(text.toString());
                            text.setLength(0);
                        }
                    }
                }
            } finally {
                open = false;
                OPEN.getOrDefault(server, new HashSet<>()).remove(this);
                CONNECTED.getOrDefault(server, new HashSet<>()).remove(accountId);
                System.out.println("[stand-in] hub disconnected: account " + accountId);
            }
        }

        private byte[] readPayload() throws IOException {
            int b1 = in.read();
            if (b1 < 0) {
                throw new IOException("frame cut short");
            }
            long len = b1 & 0x7F;
            if (len == 126) {
                len = (in.read() << 8) | in.read();
            } else if (len == 127) {
                len = 0;
                for (int i = 0; i < 8; i++) {
                    len = (len << 8) | in.read();
                }
            }
            // An unmasked client frame is read as it comes, and the RSV bits are not checked; RFC
            // 6455 has a server fail the connection in both cases.
            byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
            byte[] data = in.readNBytes((int) len);
            if (mask != null) {
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
            }
            return data;
        }

        /** Hub protocol messages from the client: the handshake first, then pings and a close. */
        private void received(String text) throws IOException {
            for (String message : text.split(RS)) {
                if (message.isEmpty()) {
                    continue;
                }
                if (!handshakeDone) {
                    // {"protocol":"json","version":1}: the hub speaks JSON only
                    if (!message.contains("\"json\"")) {
                        send("{\"error\":\"The hub speaks the json protocol only.\"}");
                        open = false;
                        return;
                    }
                    synchronized (server.state) {
                        State.Account account = server.state.account(accountId);
                        for (Map<String, Object> order : account == null ? new ArrayList<Map<String, Object>>() : FeedRoutes.openOrders(server.state, account)) {
                            sent.add((Integer) order.get("taxiorderid"));
                        }
                    }
                    handshakeDone = true;
                    send("{}");
                    CONNECTED.computeIfAbsent(server, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(accountId);
                } else if (message.contains("\"type\":7")) {
                    open = false;
                }
            }
        }

        /** Sends each open order once, as soon as it is open, and a ping every PING_MS. */
        private void push() {
            long lastPing = System.currentTimeMillis();
            try {
                while (open) {
                    if (handshakeDone) {
                        List<Map<String, Object>> orders;
                        synchronized (server.state) {
                            State.Account account = server.state.account(accountId);
                            orders = account == null ? new ArrayList<>() : FeedRoutes.openOrders(server.state, account);
                        }
                        for (Map<String, Object> order : orders) {
                            Integer id = (Integer) order.get("taxiorderid");
                            if (sent.add(id)) {
                                Map<String, Object> event = new LinkedHashMap<>();
                                event.put("type", "FeedOrder");
                                event.put("feed_order", order);
                                Map<String, Object> invocation = new LinkedHashMap<>();
                                invocation.put("type", 1);
                                invocation.put("target", "SendMessage");
                                invocation.put("arguments", List.of(StandInServer.GSON.toJson(event)));
                                send(StandInServer.GSON.toJson(invocation));
                                System.out.println("[stand-in] hub SendMessage FeedOrder " + id + " to account " + accountId);
                            }
                        }
                        if (System.currentTimeMillis() - lastPing > PING_MS) {
                            send("{\"type\":6}");
                            lastPing = System.currentTimeMillis();
                        }
                    }
                    Thread.sleep(WATCH_MS);
                }
            } catch (IOException | InterruptedException e) {
                open = false;
            }
        }

        private void send(String message) throws IOException {
            sendFrame(1, (message + RS).getBytes(StandardCharsets.UTF_8));
        }

        private synchronized void sendFrame(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xFF);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) {
                    frame.write((int) ((long) payload.length >> (8 * i)) & 0xFF);
                }
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }
    }
}
