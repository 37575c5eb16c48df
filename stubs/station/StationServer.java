package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the radio stations' SHOUTcast servers, which can't be reached here. It runs on
 * loopback and serves, for any station name:
 * - /NAME.pls: a PLS playlist listing the station's two streams, /NAME/hi and /NAME/lo;
 * - /NAME/MOUNT: a live stream, its own tone as WAV audio, looped until the listener leaves;
 * - /files/NAME.wav: a downloadable file, one loop of that tone;
 * - /7.html: the SHOUTcast status line "current,status,peak,max,unique,bitrate,song title",
 *   computed from the listeners it has had and the song that is playing now.
 * Run it alone with: java station.StationServer [port]
 */
public final class StationServer {
    public static final int PORT = 18473;
    static final int MAX_LISTENERS = 32;
    static final String[] SONGS = {"Morning Tide", "Harbour Lights", "Slow River"};
    private static final int SAMPLE_RATE = 8000;
    private static final long STREAM_LIMIT_MILLIS = 10 * 60 * 1000;

    private final HttpServer server;
    private final byte[] loop = tone(SAMPLE_RATE, 440);
    private final long startedMillis = System.currentTimeMillis();
    private final Set<InetAddress> uniqueListeners = new HashSet<>();
    private int listeners;
    private int peakListeners;

    private StationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "station");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public static StationServer start(int port) throws IOException {
        return new StationServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("station stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/7.html")) {
                send(exchange, "text/html", ("<html><body>" + statusLine() + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".pls") && path.lastIndexOf('/') == 0) {
                String name = path.substring(1, path.length() - 4);
                String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
                send(exchange, "audio/x-scpls", ("[playlist]\nFile1=" + base + "/hi\nTitle1=" + name + " High\n"
                        + "File2=" + base + "/lo\nTitle2=" + name + " Low\nNumberOfEntries=2\nVersion=2\n")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && path.endsWith(".wav")) {
                send(exchange, "audio/wav", wav(loop, 1));
            } else if (path.length() > 1 && path.indexOf('/', 1) > 0) {
                stream(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Sends the tone again and again, counting the listener while it listens. */
    private void stream(HttpExchange exchange) throws IOException {
        synchronized (this) {
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            uniqueListeners.add(exchange.getRemoteAddress().getAddress());
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate()));
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(wav(new byte[0], 0), 0, 44);
            long end = System.currentTimeMillis() + STREAM_LIMIT_MILLIS;
            while (System.currentTimeMillis() < end) {
                out.write(loop);
                out.flush();
            }
        } catch (IOException listenerLeft) {
            // The listener closed the connection.
        } finally {
            synchronized (this) {
                listeners--;
            }
        }
    }

    synchronized String statusLine() {
        return listeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + uniqueListeners.size() + ","
                + bitrate() + "," + currentSong();
    }

    /** The song changes every ten seconds, in turn. */
    String currentSong() {
        return SONGS[(int) ((System.currentTimeMillis() - startedMillis) / 10000 % SONGS.length)];
    }

    /** Kilobits per second of 8-bit mono PCM at the sample rate. */
    private static int bitrate() {
        return SAMPLE_RATE * 8 / 1000;
    }

    /** One second of an 8-bit sine tone. */
    private static byte[] tone(int samples, int hertz) {
        byte[] pcm = new byte[samples];
        for (int i = 0; i < samples; i++) {
            pcm[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / SAMPLE_RATE));
        }
        return pcm;
    }

    /** A WAV file of the PCM data repeated the given times; with 0, its header claims an endless length. */
    private static byte[] wav(byte[] pcm, int times) {
        int dataLength = times == 0 ? Integer.MAX_VALUE - 36 : pcm.length * times;
        byte[] file = new byte[44 + pcm.length * times];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(file).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        for (int i = 0; i < times; i++) {
            b.put(pcm);
        }
        return file;
    }
}
