/*
 * Stand-in for the maker's user-info server, which can't be had here. Run it with
 * `java stubs/UserInfoServer.java [port]` (default 8080): it takes the uploads that UserInfoTool
 * sends to /userinfo, prints each upload's decoded parameters on one line, and answers with the
 * count of uploads received so far.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;

public class UserInfoServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AtomicInteger uploads = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/userinfo", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            StringJoiner line = new StringJoiner(" ");
            for (String pair : query == null ? new String[0] : query.split("&")) {
                line.add(URLDecoder.decode(pair, StandardCharsets.UTF_8));
            }
            byte[] body = String.valueOf(uploads.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
            System.out.println(line);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("UserInfoServer listening on http://127.0.0.1:" + port + "/userinfo");
    }
}
