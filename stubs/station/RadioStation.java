// Stand-in for the radio station's streaming server (an Icecast/SHOUTcast-style host) and its logo.
package station;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Small HTTP/1.0 server on 127.0.0.1: GET /logo.png gives a PNG logo, any other path an endless
 * MP3 stream of silent frames. A request with "Icy-MetaData: 1" also gets the current title as
 * ICY metadata ("StreamTitle='Artist - Song';") after every META_INT audio bytes. Titles come
 * only from the constructor and cycle every titleMillis ms. Pure Java SE; each client runs on
 * its own daemon thread.
 */
public class RadioStation {

    private static final String DEFAULT_NAME = "Radio stand-in";
    private static final int META_INT = 8192;
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, joint stereo, no padding: 417 bytes a frame. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0x64};
    private static final int FRAME_SIZE = 417;
    /** Audio bytes written before each pause; about 12 times real time. */
    private static final int CHUNK_BYTES = 4096;
    private static final long PAUSE_MILLIS = 20;

    private final int port;
    private final long titleMillis;
    private final List<String> titles;
    private final String name;
    private final byte[] frame = new byte[FRAME_SIZE];
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private byte[] logo;
    private long startMillis;

    /**
     * port 0 picks any free port; titles are "Artist - Song" strings, and none means no title.
     */
    public RadioStation(int port, long titleMillis, List<String> titles) {
        this(port, titleMillis, titles, null);
    }

    /**
     * name is sent as icy-name; null sends "Radio stand-in".
     */
    public RadioStation(int port, long titleMillis, List<String> titles, String name) {
        this.port = port;
        this.titleMillis = titleMillis;
        this.titles = new ArrayList<>(titles);
        this.name = name != null ? name : DEFAULT_NAME;
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
    }

    /**
     * Draws the logo, binds the port and accepts clients on a daemon thread.
     */
    public void start() throws IOException {
        logo = drawLogo();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        startMillis = System.currentTimeMillis();
        Thread acceptThread = new Thread(this::acceptClients, "RadioStation-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * The bound port once started, so the real one when 0 was given.
     */
    public int getPort() {
        return server != null ? server.getLocalPort() : port;
    }

    public String streamUrl() {
        return "http://127.0.0.1:" + getPort() + "/stream";
    }

    public String logoUrl() {
        return "http://127.0.0.1:" + getPort() + "/logo.png";
    }

    /**
     * Stops accepting and ends every open stream.
     */
    public void close() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
            // Closing anyway.
        }
        for (Socket client : clients) {
            closeQuietly(client);
        }
    }

    private void acceptClients() {
        while (!server.isClosed()) {
            // Accepts any number of listeners, while Icecast refuses clients beyond its configured
            // limit.
            try {
                final Socket client = server.accept();
                clients.add(client);
                Thread clientThread = new Thread(() -> serve(client), "RadioStation-client");
                clientThread.setDaemon(true);
                clientThread.start();
            } catch (IOException e) {
                // Server closed.
                return;
            }
        }
    }

    /**
     * Answers one request. A disconnect (an IOException) just ends this client's thread.
     */
    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            boolean icy = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Icy-MetaData")) {
                    icy = line.substring(colon + 1).trim().equals("1");
                }
            }
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            // Every path other than /logo.png gets the stream, whereas Icecast answers a request
            // for an unknown mount with 404.
            if (path.equals("/logo.png")) {
                sendLogo(out);
            } else {
                sendStream(out, icy);
            }
        } catch (IOException | InterruptedException e) {
            // Client gone or station closed.
        } finally {
            clients.remove(client);
            closeQuietly(client);
        }
    }

    private void sendLogo(OutputStream out) throws IOException {
        out.write(("HTTP/1.0 200 OK\r\n"
                + "Content-Type: image/png\r\n"
                + "Content-Length: " + logo.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(logo);
        out.flush();
    }

    /**
     * Writes silent frames without end, CHUNK_BYTES at a time, with a metadata block after every
     * META_INT audio bytes when icy is set.
     */
    private void sendStream(OutputStream out, boolean icy) throws IOException, InterruptedException {
        out.write(("HTTP/1.0 200 OK\r\n"
                + "Content-Type: audio/mpeg\r\n"
                + "icy-name: " + name + "\r\n"
                + (icy ? "icy-metaint: " + META_INT + "\r\n" : "")
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        int framePos = 0;
        int sinceMeta = 0;
        while (true) {
            for (int written = 0; written < CHUNK_BYTES; ) {
                int n = Math.min(FRAME_SIZE - framePos, CHUNK_BYTES - written);
                if (icy) {
                    n = Math.min(n, META_INT - sinceMeta);
                }
                out.write(frame, framePos, n);
                framePos = (framePos + n) % FRAME_SIZE;
                written += n;
                sinceMeta += n;
                if (icy && sinceMeta == META_INT) {
                    out.write(metadataBlock());
                    sinceMeta = 0;
                }
            }
            out.flush();
            Thread.sleep(PAUSE_MILLIS);
        }
    }

    /**
     * Length byte L, then L*16 bytes of "StreamTitle='...';" padded with zeros; just L = 0
     * without titles.
     */
    private byte[] metadataBlock() {
        String title = currentTitle();
        if (title == null) {
            return new byte[1];
        }
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int length = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + length * 16];
        block[0] = (byte) length;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, length * 16));
        return block;
    }

    /**
     * The title for now, counted from start(); the first one throughout when titleMillis <= 0.
     */
    private String currentTitle() {
        if (titles.isEmpty()) {
            return null;
        }
        long elapsed = System.currentTimeMillis() - startMillis;
        long index = titleMillis > 0 ? elapsed / titleMillis : 0;
        return titles.get((int) (index % titles.size()));
    }

    /**
     * A 128x128 PNG: one orange disc on a transparent background.
     */
    private static byte[] drawLogo() throws IOException {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xFF, 0x8C, 0x00));
        graphics.fillOval(8, 8, 112, 112);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    /**
     * RadioStation &lt;port&gt; &lt;secondsPerTitle&gt; "Artist - Song" ...; runs until killed.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: RadioStation <port> <secondsPerTitle> \"Artist - Song\" ...");
            System.exit(2);
        }
        long titleMillis = (long) (Double.parseDouble(args[1]) * 1000);
        List<String> titles = Arrays.asList(args).subList(2, args.length);
        RadioStation station = new RadioStation(Integer.parseInt(args[0]), titleMillis, titles);
        station.start();
        System.out.println("stream: " + station.streamUrl());
        System.out.println("logo:   " + station.logoUrl());
        Thread.currentThread().join();
    }
}
