package server;

import app.messages.Packet;
import app.messages.PacketFrame;
import app.messages.PacketParser;

import com.lantazo.imsdk.DataEncryption;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * A client of the server stand-in for tests: it frames requests as the app's
 * CommunicationProvider.preProcessPacket does and reads answers with the app's own PacketParser and
 * DataEncryption, the way PacketReceiver does (whole packets and chunks).
 */
public class FrameClient implements AutoCloseable {
    final AppServer server;
    final DatagramSocket socket;
    long uid;
    String password = "";

    public FrameClient(AppServer server) throws Exception {
        this.server = server;
        socket = new DatagramSocket();
        socket.setSoTimeout(3000);
    }

    @Override
    public void close() {
        socket.close();
    }

    /** HTTP POST with form fields, as the app's HttpParser sends them. */
    public JSONObject http(String url, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        try (Scanner in = new Scanner(c.getInputStream(), "ISO-8859-1").useDelimiter("\\A")) {
            return new JSONObject(in.hasNext() ? in.next() : "");
        }
    }

    /** Frames and sends one request: session-less (key from the server's IP and our id) or with the session password. */
    public void send(int action, int requestType, JSONObject json, boolean session) throws Exception {
        byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] frame = frame(action, requestType, crypt(payload, session), session, 0);
        if (payload.length > 480) {
            sendChunks(action, requestType, frame, session);
            return;
        }
        socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(server.host), server.udpPort()));
    }

    public void sendRaw(int action, int requestType, byte[] payload, boolean session) throws Exception {
        byte[] frame = frame(action, requestType, crypt(payload, session), session, 0);
        socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(server.host), server.udpPort()));
    }

    private byte[] crypt(byte[] data, boolean session) {
        String key = session ? password : DataEncryption.getSessionlessKey(server.host, uid);
        return DataEncryption.encryptData(data, key.getBytes(), 0);
    }

    private byte[] frame(int action, int requestType, byte[] payload, boolean session, int resend) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(requestType);
        f.write(0x10 + (session ? 8 : 0) + resend);
        f.write(0x21);
        f.write(0x00);
        f.write(AppServer.number(uid, 8), 0, 8);
        if (session)
            f.write(crypt(new byte[]{(byte) (uid >>> 8), (byte) uid}, true), 0, 2);
        f.write(action >> 8);
        f.write(action);
        f.write(payload, 0, payload.length);
        return f.toByteArray();
    }

    /** As PacketSender.sendDevidedPackets: the whole frame (resend count 1) in 450-byte chunks. */
    private void sendChunks(int action, int requestType, byte[] wholeFrame, boolean session) throws Exception {
        byte[] all = wholeFrame.clone();
        all[1] = (byte) (all[1] + 1);
        int total = (all.length + 449) / 450;
        String unique = "u" + System.nanoTime();
        for (int i = 0; i < total; i++) {
            int from = i * 450, len = Math.min(450, all.length - from);
            ByteArrayOutputStream c = new ByteArrayOutputStream();
            c.write(requestType);
            c.write((session ? 24 : 16) + 1);
            c.write(1); c.write(2); c.write(action >> 8); c.write(action);
            byte[] id = ("c" + i + unique).getBytes();
            c.write(10); c.write(id.length); c.write(id, 0, id.length);
            c.write(4); c.write(1); c.write(total);
            c.write(5); c.write(1); c.write(i);
            byte[] u = unique.getBytes();
            c.write(6); c.write(u.length); c.write(u, 0, u.length);
            c.write(100); c.write(8); c.write(AppServer.number(uid, 8), 0, 8);
            c.write(127); c.write(len >> 8); c.write(len);
            c.write(all, from, len);
            byte[] d = c.toByteArray();
            socket.send(new DatagramPacket(d, d.length, InetAddress.getByName(server.host), server.udpPort()));
        }
    }

    private final Map<Long, Map<Integer, byte[]>> parts = new HashMap<>();

    /** The next whole packet from the server (chunks joined), parsed as PacketReceiver and PacketQueueProcessor do; null on timeout. */
    public Packet receive() throws Exception {
        while (true) {
            byte[] buffer = new byte[2048];
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(p);
            } catch (SocketTimeoutException e) {
                return null;
            }
            // an earlier test's app may still resend to a port the system has since given to this client
            if (p.getPort() != server.udpPort())
                continue;
            byte[] d = new byte[p.getLength()];
            System.arraycopy(buffer, 0, d, 0, d.length);
            int check = d[0] & 0xF;
            boolean loginKey = check > 7;
            if (loginKey)
                check -= 8;
            byte[] cipher;
            if (check == 0 || check == 2) {
                cipher = new byte[d.length - 1];
                System.arraycopy(d, 1, cipher, 0, cipher.length);
            } else {
                PacketFrame f = PacketParser.parseBrokenPacket(d, 1);
                Map<Integer, byte[]> m = parts.computeIfAbsent(f.getUniqueKey(), k -> new HashMap<>());
                m.put(f.getPacketNumber(), f.getData());
                if (m.size() < f.getTotalPackets())
                    continue;
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int i = 0; i < f.getTotalPackets(); i++)
                    all.write(m.get(i));
                parts.remove(f.getUniqueKey());
                cipher = all.toByteArray();
            }
            String key = loginKey ? password : DataEncryption.getSessionlessKey(p.getAddress().getHostAddress(), uid);
            Packet packet = PacketParser.parseHeader(DataEncryption.decryptData(cipher, key.getBytes(), 0), 0);
            packet.setCheckByte(check);
            if (check <= 1)
                packet.setJsonObject(new JSONObject(new String(packet.getDataBytes(), StandardCharsets.UTF_8).trim()));
            else
                packet.setCommonPacketAttributes(PacketParser.parsePacket(packet.getDataBytes(), 0, packet.getDataBytes().length));
            return packet;
        }
    }

    /** The next packet of this action (skipping ACKs and others). */
    public Packet receive(int action) throws Exception {
        for (int i = 0; i < 20; i++) {
            Packet p = receive();
            if (p == null)
                return null;
            if (p.getAction() == action)
                return p;
        }
        return null;
    }

    /** Sends a JSON request with "actn" and "pckId" and returns the answer to it. */
    public JSONObject call(int action, JSONObject json, boolean session) throws Exception {
        String id = "t" + System.nanoTime();
        json.put("actn", action);
        json.put("pckId", id);
        send(action, 3, json, session);
        for (int i = 0; i < 20; i++) {
            Packet p = receive();
            if (p == null)
                return null;
            if (p.getAction() == action && id.equals(p.getClientPacketID()))
                return p.getJsonObject();
        }
        return null;
    }

    /**
     * Makes an account over the protocol as an earlier app would: asks which verification a number
     * takes, asks for and checks the printed code (100), and names the account (126). Returns the
     * ring id.
     */
    public String signUp(String dialingCode, String mobile, String name) throws Exception {
        JSONObject info = http(server.baseUrl() + "ac/comports/getinfo", "mblDc", dialingCode, "mbl", mobile, "vmList", "0-1");
        String ringId = info.getString("ringID");
        uid = Long.parseLong(ringId);
        call(100, new JSONObject().put("uId", ringId).put("mblDc", dialingCode).put("mbl", mobile).put("sb", 1), false);
        String code = server.codeFor(dialingCode + mobile);
        call(100, new JSONObject().put("uId", ringId).put("mblDc", dialingCode).put("mbl", mobile).put("sb", 1).put("vc", code), false);
        JSONObject made = call(126, new JSONObject().put("uId", ringId).put("nm", name).put("mblDc", dialingCode).put("mbl", mobile), false);
        return made.getString("uId");
    }
}
