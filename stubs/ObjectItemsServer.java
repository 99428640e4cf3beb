// Stand-in for the object-items web service that 003's CheckService polls,
// http://service.example/api/object-items (stubs/hosts points service.example at 127.0.0.1).
// It answers GET /api/object-items with the current text of the items file, read afresh on each
// request; an empty file gives an empty body. Start: java stubs/ObjectItemsServer.java ITEMS_FILE
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ObjectItemsServer {
    public static void main(String[] args) throws Exception {
        Path items = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/api/object-items", exchange -> {
            boolean found = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals("/api/object-items");
            byte[] body = found ? Files.readAllBytes(items) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + items + " at http://127.0.0.1/api/object-items");
    }
}
