/*
 * Replacement for the app's backend, which is out of reach: its front door on 127.0.0.1. The app appends GET values
 * to the URL un-encoded. Android's HTTP stack percent-encodes spaces and non-ASCII characters of such a URL; the JDK's
 * (the one Volley uses under Robolectric) sends them as raw bytes, and com.sun.net.httpserver refuses that request
 * line with 400. This relay percent-encodes those bytes in each request line, as Android would have sent them, adds
 * "Connection: close" and pipes the connection to the HttpServer behind it.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class FrontDoor {
    private final ServerSocket socket;
    private final int backendPort;
    private final ExecutorService pool = Executors.newCachedThreadPool(StubServer::daemon);

    FrontDoor(int backendPort) throws IOException {
        this.backendPort = backendPort;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    int port() {
        return socket.getLocalPort();
    }

    void start() {
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> relay(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket backend = new Socket(InetAddress.getByName("127.0.0.1"), backendPort)) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream up = backend.getOutputStream();
            byte[] head = head(in);
            if (head.length == 0)
                return;
            up.write(head);
            up.flush();
            pool.execute(() -> copy(in, up));                 // the body, if any
            copy(backend.getInputStream(), c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /** The request head with the target's bytes outside URI syntax percent-encoded and "Connection: close". */
    private static byte[] head(InputStream in) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int last4 = 0;
        for (int b; last4 != 0x0D0A0D0A && (b = in.read()) >= 0; last4 = (last4 << 8) | b)
            raw.write(b);
        String text = new String(raw.toByteArray(), StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n"), first = text.indexOf(' '), last = lineEnd < 0 ? -1 : text.lastIndexOf(' ', lineEnd);
        if (first < 0 || last <= first)
            return raw.toByteArray();
        StringBuilder target = new StringBuilder();
        String t = text.substring(first + 1, last);
        for (int i = 0; i < t.length(); i++) {
            char ch = t.charAt(i);
            boolean escape = ch == '%' && i + 2 < t.length() && t.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}");
            target.append(escape || String.valueOf(ch).matches("[A-Za-z0-9\\-_.!~*'();/?:@&=+$,\\[\\]]") ? String.valueOf(ch)
                    : String.format("%%%02X", (int) ch));
        }
        String fields = text.substring(lineEnd + 2).replaceAll("(?im)^connection:[^\r]*\r\n", "");
        return (text.substring(0, first + 1) + target + text.substring(last, lineEnd) + "\r\nConnection: close\r\n" + fields)
                .getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
