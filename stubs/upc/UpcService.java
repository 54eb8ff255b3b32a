// Stand-in for the UPC web service that the app's URLs name (/handlers/upcsearch.ashx): a small
// local HTTP server. request_type=2 checks the code's check digit, request_type=3 looks the
// product up in catalogue.csv beside this file, and /images/<upc>.png serves the product's image.
// It listens on the JVM's http.proxyPort, so with http.proxyHost=127.0.0.1 the app reaches it
// through its own URLs.
package upc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpcService {
    static final Path DIR = Paths.get("stubs", "upc");

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", UpcService::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        byte[] body = null;
        if (uri.getPath().equals("/handlers/upcsearch.ashx")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(uri.getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            String upc = query.getOrDefault("upc", "");
            String reply = "2".equals(query.get("request_type"))
                    ? String.valueOf(isValid(upc))
                    : product(upc, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            body = reply.getBytes("UTF-8");
        } else if (uri.getPath().matches("/images/\\d+\\.png")) {
            Path image = DIR.resolve(uri.getPath().substring("/images/".length()));
            body = Files.exists(image) ? Files.readAllBytes(image) : null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** A UPC-A (12 digits) or EAN-13 (13 digits) code whose last digit is its check digit. */
    static boolean isValid(String upc) {
        if (!upc.matches("\\d{12,13}")) {
            return false;
        }
        String ean = upc.length() == 12 ? "0" + upc : upc;
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (ean.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return (10 - sum % 10) % 10 == ean.charAt(12) - '0';
    }

    /** The product under key "0"; a code the catalogue lacks gets empty fields. */
    static String product(String upc, String host) throws IOException {
        String[] fields = {upc, "", "", ""};
        String imageUrl = "";
        for (String line : Files.readAllLines(DIR.resolve("catalogue.csv"))) {
            if (line.startsWith(upc + ",")) {
                fields = line.split(",");
                imageUrl = host + "/images/" + upc + ".png";
            }
        }
        return "{\"0\":{\"productname\":" + JSONObject.quote(fields[1])
                + ",\"price\":" + JSONObject.quote(fields[2])
                + ",\"currency\":" + JSONObject.quote(fields[3])
                + ",\"imageurl\":" + JSONObject.quote(imageUrl) + "}}";
    }
}
