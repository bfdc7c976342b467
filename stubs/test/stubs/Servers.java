/*
 * Replacement for the app's servers (https://prices.example/ and https://ads.example/), which can't
 * be reached here: an HTTP server on the loopback that answers a request for https://HOST/PATH with
 * the file HOST/PATH under the folder it serves (HOST/PATH/index.json for a folder), and 404 when
 * there is no such file. The app's URLs stay as written: a URL stream handler factory, set once per
 * JVM, sends https://HOST/PATH to http://127.0.0.1:PORT/HOST/PATH of this server.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public final class Servers {

    /**
     * Serves the files under root from now on. Robolectric may load this class again in another
     * sandbox, so the folder and the port are kept in system properties rather than static fields.
     */
    public static synchronized void serve(File root) throws IOException {
        System.setProperty("stubs.root", root.getAbsolutePath());
        if (System.getProperty("stubs.port") != null) return;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(System.getProperty("stubs.root"), exchange.getRequestURI().getPath());
            if (file.isDirectory()) file = new File(file, "index.json");
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND,
                    body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("stubs.port", String.valueOf(server.getAddress().getPort()));
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", "127.0.0.1", Integer.getInteger("stubs.port"),
                        "/" + url.getHost() + url.getPath()).openConnection();
            }
        });
    }
}
