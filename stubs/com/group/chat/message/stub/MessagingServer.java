// Stands for every server the app calls, as one host on this machine's loopback under the "app.host" setting: the app's
// messaging server (read receipts, typing relay, phone verification) itself, and through TileServer and ContentServer
// the tile backend, the GIF and sticker API and the download hosts.
package com.group.chat.message.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Speaks HTTP for the JSON requests (push, pull, verify, validate) and WebSocket for the listening
 * socket ("listen") and the typing relay (any other path). Statuses pushed by a number are kept
 * and handed to the numbers that pull them; a verification issues a code, read back with codeFor.
 * Other HTTP paths are handed on: the tile backend's to TileServer, then any other to ContentServer.
 */
public class MessagingServer implements Closeable {
    private static final Pattern OWN = Pattern.compile("push|pull|verify|validate");
    private final ServerSocket server;
    private final TileServer tiles = new TileServer();
    private final ContentServer content = new ContentServer();
    /** Pushing number to {id: {field: time}}: an id is the other party's number or a group id. */
    private final Map<String, JsonObject> statuses = new HashMap<>();
    /** Id to the numbers that pulled it, told "pull" on their listening socket when it changes. */
    private final Map<String, Set<String>> pullers = new HashMap<>();
    private final Map<String, Socket> listeners = new HashMap<>();
    /** Typing socket to its chat id. */
    private final Map<Socket, String> chats = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public MessagingServer() throws IOException {
        this(0);
    }

    /** On a given port, e.g. the one the typing_indicator_url resource names; 0 takes a free one. */
    public MessagingServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Starts the host on a given port (the typing_indicator_url resource's, 8765, or 0 for a free one) and points the
     * app's "app.host" setting at it.
     */
    public static MessagingServer start(int port) throws IOException {
        MessagingServer host = new MessagingServer(port);
        System.setProperty("app.host", host.getUrl());
        return host;
    }

    /** The base URL to give the app's "app.host" setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized boolean isListening(String number) {
        return listeners.containsKey(number);
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            for (Socket socket : listeners.values()) socket.close();
            for (Socket socket : chats.keySet()) socket.close();
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
            URI uri = URI.create(requestLine[1]);
            String path = uri.getPath().substring(1);
            if (headers.containsKey("sec-websocket-key")) {
                webSocket(socket, path, headers.get("sec-websocket-key"));
                return;
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            new DataInputStream(in).readFully(body);
            String text = new String(body, StandardCharsets.UTF_8);
            byte[] out = OWN.matcher(path).matches()
                    ? answer(path, new JsonParser().parse(text).getAsJsonObject()).toString().getBytes(StandardCharsets.UTF_8)
                    : tiles.answer(path, text);
            if (out == null) out = content.answer(path, uri.getRawQuery());
            String status = out == null ? "404 Not Found" : "200 OK";
            socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: " + (out == null ? 0 : out.length)
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            if (out != null) socket.getOutputStream().write(out);
            socket.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized JsonObject answer(String path, JsonObject request) throws IOException {
        String number = request.has("a") ? request.getAsJsonArray("a").get(0).getAsString() : null;
        JsonObject reply = new JsonObject();
        switch (path) {
            case "push": {
                JsonObject own = statuses.computeIfAbsent(number, n -> new JsonObject());
                Set<String> told = new HashSet<>();
                for (Map.Entry<String, JsonElement> entry : request.getAsJsonObject("r").entrySet()) {
                    own.add(entry.getKey(), entry.getValue());
                    // The pusher's key is the other party's number, or the group id all members pull.
                    told.add(entry.getKey());
                    told.addAll(pullers.getOrDefault(entry.getKey(), new HashSet<>()));
                }
                told.remove(number);
                for (String other : told) {
                    if (listeners.containsKey(other)) sendFrame(listeners.get(other), "pull");
                }
                reply.addProperty("ok", true);
                return reply;
            }
            case "pull":
                for (String id : request.getAsJsonObject("r").keySet()) {
                    pullers.computeIfAbsent(id, i -> new HashSet<>()).add(number);
                    JsonObject receivers = new JsonObject();
                    for (Map.Entry<String, JsonObject> pushed : statuses.entrySet()) {
                        String key = pushed.getKey().equals(id) ? number : id;
                        if (!pushed.getKey().equals(number) && pushed.getValue().has(key)) {
                            receivers.add(pushed.getKey(), pushed.getValue().get(key));
                        }
                    }
                    if (receivers.size() > 0) reply.add(id, receivers);
                }
                return reply;
            case "verify": {
                String phone = request.get("phone").getAsString();
                codes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
                reply.addProperty("awaiting_verification", true);
                reply.addProperty("isTwilio", request.get("isTwilio").getAsBoolean());
                return reply;
            }
            case "validate": {
                String code = codes.get(request.get("phone").getAsString());
                boolean valid = code != null && code.equals(request.get("code").getAsString());
                reply.addProperty("auth_token", valid ? Long.toHexString(random.nextLong()) : null);
                return reply;
            }
            default:
                return null;
        }
    }

    private void webSocket(Socket socket, String path, String key) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
        socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        boolean listening = path.equals("listen");
        if (!listening) sendFrame(socket, "0");
        try {
            for (String text = readFrame(socket); text != null; text = readFrame(socket)) {
                synchronized (this) {
                    if (text.startsWith("{")) {
                        JsonObject hello = new JsonParser().parse(text).getAsJsonObject();
                        JsonArray a = hello.getAsJsonArray("a");
                        if (listening) listeners.put(a.get(0).getAsString(), socket);
                        else chats.put(socket, hello.get("t").getAsString());
                    } else if (chats.containsKey(socket)) {
                        for (Map.Entry<Socket, String> chat : chats.entrySet()) {
                            if (chat.getKey() != socket && chat.getValue().equals(chats.get(socket))) sendFrame(chat.getKey(), text);
                        }
                    }
                }
            }
        } finally {
            synchronized (this) {
                chats.remove(socket);
                listeners.values().remove(socket);
            }
            socket.close();
        }
    }

    /** The next text frame, answering pings; null once the client closes. Client frames are masked. */
    private String readFrame(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            int opcode = in.read() & 0x0f;
            int length = in.read() & 0x7f;
            if (length == 126) length = in.readUnsignedShort();
            else if (length == 127) length = (int) in.readLong();
            byte[] mask = new byte[4];
            in.readFully(mask);
            byte[] payload = new byte[length];
            in.readFully(payload);
            for (int i = 0; i < length; i++) payload[i] ^= mask[i % 4];
            if (opcode == 8) return null;
            if (opcode == 9) writeFrame(socket, 0x8a, payload);
            if (opcode == 1) return new String(payload, StandardCharsets.UTF_8);
        }
    }

    private static void sendFrame(Socket socket, String text) {
        try {
            writeFrame(socket, 0x81, text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    private static void writeFrame(Socket socket, int head, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(head);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        }
        frame.write(payload);
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(frame.toByteArray());
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) throw new IOException("Connection closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
