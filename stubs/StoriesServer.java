/*
 * Stand-in for the game's stories server, which cannot be had here. It is not the real server:
 * it answers POST /stories.php on localhost port 80 with a text built from the form values
 * posted, and an error status for anything else. Start it from the repo root (port 80 needs
 * root):  java stubs/StoriesServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

public class StoriesServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
        server.createContext("/", StoriesServer::handle);
        server.start();
        System.out.println("stories stand-in on http://localhost/stories.php");
    }

    static void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String answer = "no such page";
        if (exchange.getRequestURI().getPath().equals("/stories.php")) {
            status = 405;
            answer = "post the form values";
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                TreeMap<String, String> values = new TreeMap<>();
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        values.put(pair.substring(0, eq),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
                status = 200;
                answer = "stories for " + values;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
