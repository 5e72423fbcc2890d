// Stand-in server for the VK API (wall.get, and the pictures it names) and for the remote switch
// that GetData asks, on localhost:8089. Run: java stubs/VkStub.java [switch value, 0 unless given]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class VkStub {
    static final String ERROR = "{\"error\":{\"error_code\":100,\"error_msg\":\"One of the parameters specified was missing or invalid\"}}";

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "0");
    }

    public static HttpServer start(String switchValue) throws IOException {
        // stubs/wall.txt: the group's id, then one post a line: picture colour (hex, or -), tab, text
        List<String> wall = Files.readAllLines(Paths.get("stubs/wall.txt"), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/get_data", ex -> send(ex, "text/plain", switchValue.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/method/wall.get", ex -> send(ex, "application/json", wallGet(wall, ex).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/photo/", ex -> send(ex, "image/png", photo(ex.getRequestURI().getPath())));
        server.start();
        return server;
    }

    static String wallGet(List<String> wall, HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int count, offset, total = wall.size() - 1;
        try {
            // Missing count or offset returns the error object here, while VK's wall.get treats
            // both as optional.
            count = Integer.parseInt(params.get("count"));
            offset = Integer.parseInt(params.get("offset"));
        } catch (NumberFormatException e) {
            return ERROR;
        }
        // owner_id must equal minus the id on the first line; VK's wall.get also accepts a user's
        // positive id or a domain in its place.
        if (offset < 0 || !("-" + wall.get(0)).equals(params.get("owner_id"))) {
            return ERROR;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"response\":[" + total);
        for (int i = offset; i < Math.min(total, offset + count); i++) {
            String[] post = wall.get(i + 1).split("\t", 2);
            json.append(",{\"text\":\"").append(post[1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            if (!post[0].equals("-")) {
                json.append(",\"attachment\":{\"type\":\"photo\",\"photo\":{\"src_big\":\"http://")
                        .append(host).append("/photo/").append(post[0]).append(".png\"}}");
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    // /photo/RRGGBB.png: a small picture of that one colour
    static byte[] photo(String path) throws IOException {
        int rgb = Integer.parseInt(path.substring("/photo/".length(), path.length() - ".png".length()), 16);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
