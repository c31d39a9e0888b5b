/*
 * Runs a UDP provisioning loop: executeForResults builds one config packet, resends it to the
 * target host and port each time a 200 ms receive wait ends, and collects each distinct device
 * that answers with a valid reply. Answers are checked by parseAnswer and deduplicated by BSSID
 * through contains, and each new one is reported to the listener at once. interrupt, called from
 * another thread, stops the loop by setting a flag and closing the shared listen socket.
 */
package com.example.yizhihui.configgateway;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * SmartConfig 配网: 用 UDP 把家里 Wi-Fi 的 SSID、BSSID、密码和用户 id 发给处于配网状态的花盒,
 * 花盒收到后应答自己的 BSSID (即花盒的硬件 id)。
 * <p>
 * 配网包: "ESPT" | 标志(bit0 广播) | 应答端口(2 字节) | 依次 SSID、BSSID、密码、用户 id, 每项 1 字节长度加内容。
 * 花盒应答: 1 字节 (SSID 与密码的长度和) | 6 字节 BSSID | 4 字节 IPv4 地址。
 * <p>
 * 地址和端口是设置 (系统属性): esptouch.host 花盒所在地址, 默认本机; esptouch.port 花盒监听端口, 默认 7001;
 * esptouch.listenPort 接收应答的端口, 默认 18266; esptouch.timeout 总超时毫秒, 默认 58000。
 */
public class EsptouchTask implements IEsptouchTask {
    private static final String TAG = "EsptouchTask";
    /**
     * Doubles as the receive timeout, so without answers the packet goes out about every 200 ms;
     * with the default 58000 ms that is about 290 sends.
     */
    private static final int SEND_INTERVAL_MS = 200;

    private final byte[] apSsid;
    private final byte[] apBssid;
    private final byte[] apPassword;
    private final byte[] userId;
    private boolean broadcast = true;
    private IEsptouchListener listener;
    /**
     * Written by interrupt on another thread and read by the loop, hence volatile.
     */
    private volatile boolean interrupted = false;
    /**
     * Set only while the loop runs so interrupt can close it and wake a blocked receive.
     */
    private volatile DatagramSocket listenSocket;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, byte[] userId, Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword;
        // A null user id becomes an empty field sent as length 0; the other three arrays must not
        // be null because configPacket reads their length.
        this.userId = userId == null ? new byte[0] : userId;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        // Closing makes a blocked receive throw at once instead of waiting out its timeout.
        DatagramSocket socket = listenSocket;
        if (socket != null) socket.close();
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        int port = Integer.getInteger("esptouch.port", 7001);
        long deadline = System.currentTimeMillis() + Long.getLong("esptouch.timeout", 58000L);
        // Both sockets are closed when the block ends, before finally clears listenSocket.
        try (DatagramSocket listen = new DatagramSocket(Integer.getInteger("esptouch.listenPort", 18266));
             DatagramSocket send = new DatagramSocket()) {
            listenSocket = listen;
            listen.setSoTimeout(SEND_INTERVAL_MS);
            send.setBroadcast(broadcast);
            String host = System.getProperty("esptouch.host");
            InetAddress target = host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
            // Built once, after setBroadcast, so setPackageBroadcast must be called before this
            // method; the reply port written is the port the listen socket actually bound.
            byte[] config = configPacket(listen.getLocalPort());
            byte[] buf = new byte[64];
            while (!interrupted && System.currentTimeMillis() < deadline
                    && (expectTaskResultCount < 1 || results.size() < expectTaskResultCount)) {
                send.send(new DatagramPacket(config, config.length, target, port));
                DatagramPacket answer = new DatagramPacket(buf, buf.length);
                try {
                    listen.receive(answer);
                } catch (SocketTimeoutException e) {
                    // No answer yet: go round and send again.
                    continue;
                }
                String bssid = parseAnswer(answer);
                // Invalid or repeated answers are dropped, so one device counts once however often
                // it replies.
                if (bssid == null || contains(results, bssid)) continue;
                Result result = new Result(true, bssid, false);
                results.add(result);
                // Called on the thread running executeForResults.
                if (listener != null) listener.onEsptouchResultAdded(result);
            }
        } catch (IOException e) {
            // Closing the socket in interrupt lands here, so that case is not logged.
            if (!interrupted) Log.w(TAG, "executeForResults: " + e.getMessage());
        } finally {
            listenSocket = null;
        }
        // The returned list is never empty: with no answers it holds one failed result with an
        // empty BSSID, marked cancelled if interrupted.
        if (results.isEmpty()) results.add(new Result(false, "", interrupted));
        return results;
    }

    private byte[] configPacket(int replyPort) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('E');
        out.write('S');
        out.write('P');
        out.write('T');
        // Same flag as the socket setting: 1 for broadcast, 0 otherwise.
        out.write(broadcast ? 1 : 0);
        // Port in two bytes, high first: 18266 gives 0x47 then 0x5A, since write keeps only the
        // low 8 bits.
        out.write(replyPort >> 8);
        out.write(replyPort);
        for (byte[] field : new byte[][]{apSsid, apBssid, apPassword, userId}) {
            // Length goes in one byte, so each field is expected to be under 256 bytes. Example:
            // SSID 4, BSSID 6, password 8 and user id 3 bytes give a 32-byte packet.
            out.write(field.length);
            out.write(field, 0, field.length);
        }
        return out.toByteArray();
    }

    /** 应答的第一个字节须是 SSID 与密码的长度和, 返回应答中的 BSSID (小写十六进制, 无分隔符) */
    private String parseAnswer(DatagramPacket answer) {
        byte[] data = answer.getData();
        // Needs the length byte plus six BSSID bytes; with a 4-byte SSID and 8-byte password,
        // data[0] must be 12. Bytes after the seventh are not read.
        if (answer.getLength() < 7 || (data[0] & 0xff) != ((apSsid.length + apPassword.length) & 0xff)) return null;
        StringBuilder bssid = new StringBuilder();
        for (int i = 1; i <= 6; i++) bssid.append(String.format("%02x", data[i] & 0xff));
        return bssid.toString();
    }

    private static boolean contains(List<IEsptouchResult> results, String bssid) {
        // Linear scan over the BSSIDs already collected.
        for (IEsptouchResult r : results) if (bssid.equals(r.getBssid())) return true;
        return false;
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final String bssid;
        private final boolean cancelled;

        Result(boolean suc, String bssid, boolean cancelled) {
            this.suc = suc;
            this.bssid = bssid;
            this.cancelled = cancelled;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
