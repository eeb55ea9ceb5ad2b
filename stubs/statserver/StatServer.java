// Stand-in for the statistics server: receives Statistics' reports over HTTP and prints each one.
package statserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Run: java -cp target/classes statserver.StatServer [port, default 8099]. Tests: start(port), reports, stop(). */
public class StatServer {
    /** Every report received, in order. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("statistics server stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String report = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                reports.add(report);
                System.out.println("report:\n" + report);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }
}
