// The small HTTP server under the backend and payment-gateway stand-ins: 127.0.0.1, an ephemeral port,
// form fields (query and url-encoded body) in, the answer for the path's last segment out.
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

abstract class Http {
    private HttpServer server;
    private int port;

    abstract String answer(String name, Map<String, String> p);

    abstract String type(String name);

    void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String[] seg = ex.getRequestURI().getPath().split("/");
            String name = seg.length == 0 ? "" : seg[seg.length - 1];
            Map<String, String> p = new HashMap<>();
            String q = ex.getRequestURI().getRawQuery();
            for (String f : ((q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
                int i = f.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(f.substring(0, i), UTF_8), URLDecoder.decode(f.substring(i + 1), UTF_8));
            }
            String body = answer(name, p);
            byte[] out = (body == null ? "not found" : body).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", type(name) + "; charset=utf-8");
            ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Listens again, on the same port, after stop(). */
    public void resume() throws IOException {
        listen();
    }
}
