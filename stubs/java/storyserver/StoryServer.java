// Stand-in for the app's poster server: serves story posters and stickers from a data folder
// (<data>/posters/<category>/*, <data>/stickers/<id>/*), read afresh on every request.
package storyserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

public class StoryServer {
    public static HttpServer start(File dataDir, int port) throws IOException {
        Path root = dataDir.getCanonicalFile().toPath();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", ex -> {
            try {
                handle(ex, root);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        s.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(dir, port);
        System.out.println("StoryServer serving " + dir + " on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex, Path root) throws IOException {
        String p = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
        host = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        boolean half = p.startsWith("/half/");
        Path f = half || p.startsWith("/files/") ? find(root, p.substring(half ? 6 : 7)) : null;
        BufferedImage img = half && f != null ? ImageIO.read(f.toFile()) : null;
        if (p.equals("/posters") || p.equals("/stickers")) {
            send(ex, 200, "application/json", list(root, p.substring(1), host).getBytes(UTF_8));
        } else if (f == null || half && img == null) {
            send(ex, 404, "text/plain", "not found".getBytes());
        } else if (!half) {
            String type = URLConnection.guessContentTypeFromName(f.toString());
            send(ex, 200, Objects.requireNonNullElse(type, "application/octet-stream"), Files.readAllBytes(f));
        } else {
            int w = Math.max(1, img.getWidth() / 2), h = Math.max(1, img.getHeight() / 2);
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(out, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        }
    }

    static String list(Path root, String kind, String host) {
        boolean posters = kind.equals("posters");
        StringJoiner cats = new StringJoiner(",", posters ? "{\"posterList\":[" : "{\"categoryWiseStickerList\":[", "]}");
        for (File d : ls(root.resolve(kind).toFile(), File::isDirectory)) {
            StringJoiner items = new StringJoiner(",", "[", "]");
            for (File f : ls(d, x -> x.isFile() && x.getName().matches("(?i).*\\.(png|jpe?g|webp|gif)"))) {
                String rel = "/" + kind + "/" + enc(d.getName()) + "/" + enc(f.getName());
                items.add(posters ? "{\"halfImgURL\":" + q(host + "/half" + rel) + ",\"fullImgURL\":" + q(host + "/files" + rel) + "}"
                        : "{\"stickerImgURL\":" + q(host + "/files" + rel) + "}");
            }
            cats.add((posters ? "{\"posterCategoryName\":" : "{\"categoryId\":") + q(d.getName())
                    + (posters ? ",\"posterList\":" : ",\"stickerList\":") + items + "}");
        }
        return cats.toString();
    }

    static File[] ls(File dir, FileFilter filter) {
        File[] a = Objects.requireNonNullElse(dir.listFiles(filter), new File[0]);
        Arrays.sort(a);
        return a;
    }

    static Path find(Path root, String rel) {
        try {
            Path f = root.resolve(rel).toRealPath();
            return f.startsWith(root) && Files.isRegularFile(f) ? f : null;
        } catch (IOException | InvalidPathException e) {
            return null;
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, UTF_8).replace("+", "%20");
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        }
        return b.append('"').toString();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
