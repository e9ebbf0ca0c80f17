package companyserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * The port the JVM's proxy settings name. A plain HTTP request goes on to the replacement's HTTP server; an
 * https request arrives as CONNECT host:443 and, for an image API host ({@link Images#API_HOSTS}), is tunnelled
 * to its HTTPS server (a certificate for those hosts, trusted by the JVM's standard trust store setting);
 * a CONNECT to any other host is refused.
 */
final class Tunnel {
    private final ServerSocket socket;
    private final ExecutorService threads;
    private final int httpPort, httpsPort;

    Tunnel(int port, int httpPort, int httpsPort, ExecutorService threads) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.threads = threads;
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        threads.execute(this::accept);
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                threads.execute(() -> serve(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            String first = line(in);
            if (first.startsWith("CONNECT ")) {
                String host = first.split(" ")[1].replaceFirst(":\\d+$", "").toLowerCase();
                while (!line(in).isEmpty()) {
                    // the rest of the CONNECT request's head
                }
                OutputStream out = client.getOutputStream();
                if (!Images.API_HOSTS.contains(host)) {
                    out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                pipe(client, new byte[0], httpsPort);
            } else if (!first.isEmpty()) {
                pipe(client, (first + "\r\n").getBytes(StandardCharsets.ISO_8859_1), httpPort);
            }
        } catch (IOException ignored) {
            // the client or the server closed the connection
        }
    }

    /** Sends the client's bytes (after {@code head}) to the server on {@code port} and the server's back. */
    private void pipe(Socket client, byte[] head, int port) throws IOException {
        try (Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
            server.getOutputStream().write(head);
            threads.execute(() -> {
                try {
                    client.getInputStream().transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException ignored) {
                    // either side closed
                }
            });
            server.getInputStream().transferTo(client.getOutputStream());
        }
    }

    /** One line of a request's head, read byte by byte so that nothing after it is taken. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }
}
