/*
 * Stand-in for the app's wallpaper server (its back end, which can't be had): a small working
 * server on the JDK's HTTP server that computes every answer from wallpapers.txt beside it and
 * the request. Run it alone from the project root with `java stubs/server/WallpaperServer.java
 * [port]` (default 8080), or start it from a test with start(0) on a free port.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Loads pipe-separated wallpaper rows from the data file when constructed, then serves them from a
 * localhost HTTP server whose one handler dispatches on the request path. Listing and search both
 * return pages of 20 over rows that are active and not deleted, with image URLs built from the
 * request's Host header, so they point back at this same server's solid-colour PNGs. Count updates
 * increment a row's Vcount while holding that row's lock, and device registration maps UUID to
 * token in a concurrent map. A runtime exception in the handler becomes a 400 JSON error; stop
 * releases the port.
 */
public class WallpaperServer
{
    static final String DATA = "stubs/server/wallpapers.txt";
    static final int PAGE_SIZE = 20;

    public static class Row
    {
        public int id, vcount;
        String type, name, created;
        String[] keys;
        boolean active, deleted;

        boolean isListed()
        {
            return active && !deleted;
        }

        boolean hasWord(String word)
        {
            String text = (name + " " + String.join(" ", keys)).toLowerCase();
            return Arrays.asList(text.split("\\W+")).contains(word.toLowerCase());
        }
    }

    public final List<Row> rows = new ArrayList<>();
    /** The registered devices: UUID to push token. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    private final HttpServer http;

    private WallpaperServer(int port) throws IOException
    {
        for (String line : Files.readAllLines(Paths.get(DATA)))
        {
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            String[] f = line.split("\\|");
            Row row = new Row();
            row.id = Integer.parseInt(f[0]);
            row.type = f[1];
            row.name = f[2];
            row.vcount = Integer.parseInt(f[3]);
            row.keys = f[4].split(" ");
            row.created = f[5];
            row.active = f[6].equals("1");
            row.deleted = f[7].equals("1");
            rows.add(row);
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static WallpaperServer start(int port) throws IOException
    {
        return new WallpaperServer(port);
    }

    /** The authority (host:port) that the app's commonVariables points at. */
    public String authority()
    {
        return "localhost:" + http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    public Row row(int id)
    {
        return rows.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&"))
            {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("/api/Wallpaper/GetWallPapers"))
            {
                String type = query.getOrDefault("Type", "");
                json(exchange, 200, page("GetWallPapers", r -> r.type.equalsIgnoreCase(type), query, host));
            }
            else if (path.equals("/api/Wallpaper/Search"))
            {
                String word = query.getOrDefault("Type", "");
                json(exchange, 200, page("Search", r -> r.hasWord(word), query, host));
            }
            else if (path.equals("/api/Wallpaper/UpdateWallPaperCount"))
            {
                Row row = row(Integer.parseInt(query.get("wallpaperId")));
                if (row == null)
                {
                    json(exchange, 404, "{\"Api\":\"UpdateWallPaperCount\",\"error\":\"unknown wallpaperId\"}");
                    return;
                }
                int count;
                synchronized (row)
                {
                    count = ++row.vcount;
                }
                json(exchange, 200, "{\"Api\":\"UpdateWallPaperCount\",\"Vcount\":" + count + "}");
            }
            else if (path.equals("/api/Wallpaper/GetfcmDetails"))
            {
                devices.put(query.getOrDefault("strDeviceUUID", ""), query.getOrDefault("GCMRegistraionId", ""));
                json(exchange, 200, "{\"Api\":\"GetfcmDetails\",\"devices\":" + devices.size() + "}");
            }
            else if (path.matches("/img/\\d+\\.png"))
            {
                int id = Integer.parseInt(path.replaceAll("\\D", ""));
                send(exchange, 200, "image/png", image(id));
            }
            else
            {
                json(exchange, 404, "{\"error\":\"not found\"}");
            }
        }
        catch (RuntimeException e)
        {
            json(exchange, 400, "{\"error\":" + quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    /** One page (20 a page, from 1) of the listed wallpapers that match, with their count. */
    private String page(String api, Predicate<Row> match, Map<String, String> query, String host)
    {
        int pageNo = Integer.parseInt(query.getOrDefault("pageNo", "1"));
        List<Row> found = rows.stream().filter(r -> r.isListed() && match.test(r)).collect(Collectors.toList());
        String list = found.stream().skip((long) Math.max(pageNo - 1, 0) * PAGE_SIZE).limit(PAGE_SIZE)
                .map(r -> item(r, host)).collect(Collectors.joining(","));
        return "{\"Api\":" + quote(api) + ",\"count\":" + found.size() + ",\"list\":[" + list + "]}";
    }

    private String item(Row r, String host)
    {
        StringBuilder b = new StringBuilder("{\"Id\":").append(r.id)
                .append(",\"Vcount\":").append(r.vcount)
                .append(",\"Name\":").append(quote(r.name))
                .append(",\"Url\":").append(quote("http://" + host + "/img/" + r.id + ".png"));
        for (int k = 0; k < 6; k++)
        {
            b.append(",\"Key").append(k + 1).append("\":").append(quote(k < r.keys.length ? r.keys[k] : ""));
        }
        return b.append(",\"Type\":").append(quote(r.type))
                .append(",\"CreatedDateTime\":").append(quote(r.created))
                .append(",\"IsActive\":").append(r.active)
                .append(",\"IsDeleted\":").append(r.deleted).append("}").toString();
    }

    /** A PNG of one solid colour, chosen from the id. */
    private static byte[] image(int id) throws IOException
    {
        BufferedImage img = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id * 0.137f) % 1f, 0.6f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++)
        {
            for (int x = 0; x < img.getWidth(); x++)
            {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String quote(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException
    {
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException
    {
        WallpaperServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Wallpaper server listening on http://" + server.authority());
    }
}
