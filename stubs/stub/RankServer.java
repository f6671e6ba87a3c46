package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's rank server on 127.0.0.1. rank7_send.php takes the posted form (ap, sc,
 * ...), keeps each app's scores and answers the rank of the posted score among them, a tab, and
 * the entry's number. Run by hand: java -cp target/test-classes stub.RankServer 8080
 */
public class RankServer {

    final HttpServer server;
    final Map<String, List<Integer>> scores = new HashMap<>();
    int entries;

    public RankServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rank7_send.php", this::send);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void send(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                form.put(pair.substring(0, i),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        int code = 200;
        String answer;
        try {
            int score = Integer.parseInt(form.get("sc"));
            List<Integer> list = scores.computeIfAbsent(form.get("ap"), k -> new ArrayList<>());
            list.add(score);
            int rank = 1;
            for (int s : list)
                if (s > score) rank++;
            answer = rank + "\t" + ++entries;
        } catch (NumberFormatException e) {
            code = 400;
            answer = "bad score";
        }
        byte[] ba = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, ba.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(ba);
        }
    }

    public static void main(String[] args) throws IOException {
        RankServer rs = new RankServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("rank server on 127.0.0.1:" + rs.port());
    }
}
