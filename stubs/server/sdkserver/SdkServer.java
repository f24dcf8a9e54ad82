// Stand-in for the SDK server and the download host, which are not rebuilt here.
// POST /api/index.php with action=game.info answers from a games file (lines "id down_url");
// a GET of any other path serves that file from a folder: 200 whole, 206 for "Range: bytes=a-b", 416 for a range it can't serve.
// Start: java stubs/server/sdkserver/SdkServer.java PORT stubs/server/games.txt FOLDER
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class SdkServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    // port 0 takes a free port
    public static HttpServer start(int port, final Path games, final Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/index.php", exchange -> gameInfo(exchange, games));
        server.createContext("/", exchange -> file(exchange, folder.toAbsolutePath().normalize()));
        // a download opens several connections and may leave one unread
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static void gameInfo(HttpExchange exchange, Path games) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        String answer = "{\"status\":false,\"msg\":\"no such game\"}";
        if ("game.info".equals(form.get("action"))) {
            for (String line : Files.readAllLines(games)) {
                String[] game = line.trim().split("\\s+");
                if (game.length == 2 && game[0].equals(form.get("id"))) {
                    answer = "{\"status\":true,\"down_url\":\"" + game[1] + "\"}";
                }
            }
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange exchange, Path folder) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(exchange, 200, data);
            return;
        }
        String[] ends = range.substring("bytes=".length()).split("-");
        int from = Integer.parseInt(ends[0]);
        int to = ends.length > 1 ? Math.min(Integer.parseInt(ends[1]), data.length - 1) : data.length - 1;
        if (from > to) { // a range past its end or reversed can't be served
            send(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(exchange, 206, Arrays.copyOfRange(data, from, to + 1));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
