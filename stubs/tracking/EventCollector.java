/*
 * Stand-in for the SDK's tracking back end at https://events.tracking.example/et/, which can't be
 * had here. It listens on loopback at the port that https.proxyPort names, so a JVM whose
 * https.proxyHost is 127.0.0.1 sends it each HTTPS request as to a proxy. It answers the CONNECT,
 * serves TLS as events.tracking.example with the key in collector.p12 beside this file (which the
 * SDK's side trusts through javax.net.ssl.trustStore), records each GET with its query parameters
 * decoded, prints it and answers 200.
 */
package tracking;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class EventCollector implements AutoCloseable
{
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final SSLSocketFactory tls;

    public EventCollector() throws Exception
    {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
        {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        server = new ServerSocket(Integer.getInteger("https.proxyPort"), 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve()
    {
        while (!server.isClosed())
        {
            try (Socket plain = server.accept())
            {
                readHead(plain.getInputStream());
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                try (SSLSocket secure = (SSLSocket) tls.createSocket(plain, "events.tracking.example", 443, true))
                {
                    secure.setUseClientMode(false);
                    String target = readHead(secure.getInputStream()).split(" ")[1];
                    Map<String, String> event = new LinkedHashMap<>();
                    for (String pair : target.substring(target.indexOf('?') + 1).split("&"))
                    {
                        int eq = pair.indexOf('=');
                        event.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                    events.add(event);
                    System.out.println("collector received " + event);
                    secure.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                }
            }
            catch (IOException e)
            {
                if (!server.isClosed())
                {
                    e.printStackTrace();
                }
            }
        }
    }

    // Reads a request's head byte by byte, so nothing after it is taken from the stream, and
    // returns its first line.
    private static String readHead(InputStream in) throws IOException
    {
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0)
        {
            int b = in.read();
            if (b < 0)
            {
                throw new IOException("connection closed in the request head");
            }
            head.append((char) b);
        }
        return head.substring(0, head.indexOf("\r\n"));
    }

    @Override
    public void close() throws IOException
    {
        server.close();
    }
}
