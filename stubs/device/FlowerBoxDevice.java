// Stand-in for the flower box (花盒, the Wi-Fi gateway the app configures by ESP-Touch SmartConfig) and its
// flower sticks (花棒, soil sensors): such a device can't be had here. It listens for the app's SmartConfig
// packets (see com.example.yizhihui.configgateway.EsptouchTask) as a box in pairing mode does, takes the home
// Wi-Fi's SSID, password and the user id from them, answers with its BSSID, and then reports itself and its
// sticks with their readings to the backend (form-encoded POSTs: operationCode=GatewayReport for the box and
// the user, then operationCode=SensorReport for each stick) for that user.
package device;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Settings (system properties): esptouch.port the UDP port it listens on (default 7001, the app's default too);
 * flowerbox.bssid its hardware id, 12 hex digits (default: a random locally administered one);
 * flowerbox.sticks how many flower sticks it has (default 2); flowerbox.backend the backend's mobile.ashx URL
 * (default the app's URL, reached through the JVM's http.proxyHost/http.proxyPort); flowerbox.reportSeconds
 * the report period (default 60).
 * Run: java -cp target/classes -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT device.FlowerBoxDevice
 */
public class FlowerBoxDevice implements Closeable {
    private final DatagramSocket socket;
    private final byte[] mac;
    private final int sticks;
    private final String backend;
    private final long reportMillis;
    private final Random random = new Random();
    private final double[][] readings; // per stick: temperature °C, moisture %, fertility us/cm, battery %
    private final ScheduledExecutorService reporter = Executors.newSingleThreadScheduledExecutor();
    private volatile String ssid, password, userId;
    private volatile int reports;

    public FlowerBoxDevice(int port, String bssid, int sticks, String backend, long reportMillis) throws SocketException {
        this.socket = new DatagramSocket(port);
        this.mac = new byte[6];
        for (int i = 0; i < 6; i++) mac[i] = (byte) Integer.parseInt(bssid.substring(2 * i, 2 * i + 2), 16);
        this.sticks = sticks;
        this.backend = backend;
        this.reportMillis = reportMillis;
        this.readings = new double[sticks][];
        for (int i = 0; i < sticks; i++) {
            readings[i] = new double[]{18 + random.nextDouble() * 8, 30 + random.nextDouble() * 30, 400 + random.nextDouble() * 800, 100};
        }
    }

    public static FlowerBoxDevice fromSettings() throws SocketException {
        String bssid = System.getProperty("flowerbox.bssid");
        if (bssid == null) {
            byte[] b = new byte[6];
            new Random().nextBytes(b);
            b[0] = (byte) ((b[0] & 0xfc) | 0x02); // locally administered, unicast
            StringBuilder s = new StringBuilder();
            for (byte x : b) s.append(String.format("%02X", x & 0xff));
            bssid = s.toString();
        }
        return new FlowerBoxDevice(Integer.getInteger("esptouch.port", 7001), bssid,
                Integer.getInteger("flowerbox.sticks", 2),
                System.getProperty("flowerbox.backend", "http://app.plantcare.example/mobile.ashx"),
                Long.getLong("flowerbox.reportSeconds", 60L) * 1000);
    }

    /** Starts listening for SmartConfig packets on a thread of its own. */
    public FlowerBoxDevice start() {
        Thread t = new Thread(this::listen, "flowerbox-smartconfig");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The hardware id as the app stores it: the BSSID in upper-case hex. */
    public String getBssid() {
        StringBuilder s = new StringBuilder();
        for (byte x : mac) s.append(String.format("%02X", x & 0xff));
        return s.toString();
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    /** Report rounds the backend accepted. */
    public int getReports() {
        return reports;
    }

    private void listen() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (data.length < 7 || data[0] != 'E' || data[1] != 'S' || data[2] != 'P' || data[3] != 'T') continue;
                int replyPort = ((data[5] & 0xff) << 8) | (data[6] & 0xff);
                byte[][] fields = new byte[4][]; // SSID, BSSID of the home AP, password, user id
                int pos = 7;
                for (int i = 0; i < 4; i++) {
                    int len = data[pos++] & 0xff;
                    fields[i] = Arrays.copyOfRange(data, pos, pos + len);
                    pos += len;
                }
                boolean first = userId == null || !userId.equals(new String(fields[3], StandardCharsets.UTF_8));
                ssid = new String(fields[0], StandardCharsets.UTF_8);
                password = new String(fields[2], StandardCharsets.UTF_8);
                userId = new String(fields[3], StandardCharsets.UTF_8);
                byte[] answer = new byte[11];
                answer[0] = (byte) (fields[0].length + fields[2].length);
                System.arraycopy(mac, 0, answer, 1, 6);
                System.arraycopy(InetAddress.getLocalHost().getAddress(), 0, answer, 7, 4);
                socket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), replyPort));
                if (first) {
                    System.out.println("flower box " + getBssid() + ": joined Wi-Fi '" + ssid + "' for user " + userId);
                    reporter.scheduleAtFixedRate(this::report, 0, reportMillis, TimeUnit.MILLISECONDS);
                }
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) System.out.println("flower box: bad packet: " + e);
            }
        }
    }

    /** One report: the box for the user it was configured for, then each stick with fresh readings. */
    void report() {
        int hour = java.time.LocalTime.now().getHour();
        double daylight = Math.max(0, Math.sin(Math.PI * (hour - 6) / 12)); // 0 at night, 1 at noon
        try {
            if (!post("operationCode=GatewayReport&gatewayId=" + getBssid() + "&userId=" + URLEncoder.encode(userId, "UTF-8"))) return;
            for (int i = 0; i < sticks; i++) {
                double[] r = readings[i];
                r[0] = clamp(r[0] + random.nextGaussian() * 0.5, -10, 50);
                r[1] = clamp(r[1] - 0.2 + random.nextGaussian(), 0, 100);
                r[2] = clamp(r[2] + random.nextGaussian() * 20, 0, 5000);
                r[3] = clamp(r[3] - 0.01, 0, 100);
                double light = daylight * 30000 * (0.8 + 0.4 * random.nextDouble());
                post(String.format(java.util.Locale.ROOT, "operationCode=SensorReport&gatewayId=%s&sensorId=%s%02d"
                                + "&temper=%.1f&moisture=%.0f&light=%.0f&fertilizer=%.0f&voltage=%.0f",
                        getBssid(), getBssid(), i + 1, r[0], r[1], light, r[2], r[3]));
            }
            reports++;
        } catch (IOException e) {
            System.out.println("flower box " + getBssid() + ": report failed: " + e);
        }
    }

    /** POSTs one form-encoded operation to the backend; true when it answered retVal 1. */
    private boolean post(String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) for (int n; (n = in.read()) >= 0; ) reply.write(n);
        }
        String answer = reply.toString("UTF-8");
        boolean ok = code == 200 && answer.replace(" ", "").contains("\"retVal\":\"1\"");
        if (!ok) System.out.println("flower box " + getBssid() + ": " + body.substring(0, body.indexOf('&')) + " -> " + code + " " + answer);
        return ok;
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    public void close() {
        reporter.shutdownNow();
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        FlowerBoxDevice box = fromSettings().start();
        System.out.println("flower box " + box.getBssid() + " with " + box.sticks + " flower sticks waits for SmartConfig on UDP port " + box.getPort());
        Thread.currentThread().join();
    }
}
