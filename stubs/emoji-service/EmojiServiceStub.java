/*
 * STAND-IN for the emoji service (http://www.emoji-service.example/v1/emoji/), which cannot be
 * reached from here: a small HTTP server that answers hua.do, chuan.do and zi.do from the
 * catalogue files beside it (hua.tsv, chuan.tsv, zi-top.tsv, zi-bottom.tsv; a line is
 * id, status, text, desc, lock, ctime, tag, split by tabs). The app reaches it through the JVM's
 * proxy setting: http.proxyHost=127.0.0.1, http.proxyPort=<its port>.
 *
 * Run alone: java stubs/emoji-service/EmojiServiceStub.java [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

public class EmojiServiceStub {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Paths.get("stubs/emoji-service"));
        System.out.println("emoji service stub on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves the catalogue in dir on 127.0.0.1:port (0 takes a free port). */
    public static HttpServer start(int port, final Path dir) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, dir));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        long since = query != null && query.startsWith("since=") ? Long.parseLong(query.substring(6)) : 0;
        String data;
        if (path.endsWith("/hua.do") || path.endsWith("/chuan.do")) {
            String set = path.endsWith("/hua.do") ? "hua" : "chuan";
            data = "{\"since\":\"" + System.currentTimeMillis() + "\",\"emoji\":"
                    + entries(dir.resolve(set + ".tsv"), since) + "}";
        } else if (path.endsWith("/zi.do")) {
            data = "{\"top\":" + entries(dir.resolve("zi-top.tsv"), 0);
            Path bottom = dir.resolve("zi-bottom.tsv");
            data += (Files.exists(bottom) ? ",\"bottom\":" + entries(bottom, 0) : "") + "}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = ("{\"code\":\"200\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file's entries whose ctime is after since, as a JSON array; content in Base64. */
    private static String entries(Path file, long since) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length < 7 || Long.parseLong(f[5]) <= since) {
                continue;
            }
            String content = Base64.getEncoder().encodeToString(f[2].getBytes(StandardCharsets.UTF_8));
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(f[0]))
                    .append(",\"status\":").append(quote(f[1])).append(",\"content\":").append(quote(content))
                    .append(",\"desc\":").append(quote(f[3])).append(",\"lock\":").append(quote(f[4]))
                    .append(",\"ctime\":").append(quote(f[5])).append(",\"tag\":").append(quote(f[6]))
                    .append("}");
        }
        return json.append("]").toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
