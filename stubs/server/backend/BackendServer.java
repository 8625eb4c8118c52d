// Stand-in for the app's servers, which can't be had here: the dashboard that lists the app's
// links, the art-style API (session tokens, style list, uploads, results) and the hosts of the
// style pictures and of the results. The style renderer is not rebuilt: a result is the uploaded
// picture blended half and half with the average colour of the style's picture.
// Run on its own: java stubs/server/backend/BackendServer.java [port] [styles folder]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class BackendServer {
    private final HttpServer server;
    private final File stylesFolder;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<Long, Submission> submissions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();
    private final AtomicLong nextSubmissionId = new AtomicLong(1);

    private static class Submission {
        final byte[] picture;
        final long styleId;
        boolean asked;

        Submission(byte[] picture, long styleId) {
            this.picture = picture;
            this.styleId = styleId;
        }
    }

    /** Listens on 127.0.0.1 at the port (0: any free one), serving the style pictures in the folder. */
    public BackendServer(int port, File stylesFolder) throws IOException {
        this.stylesFolder = stylesFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String dashboardUrl() {
        return baseUrl() + "/dashboard";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/dashboard")) {
                StringBuilder links = new StringBuilder();
                for (int i = 0; i < 11; i++) {
                    String url = i == 1 ? baseUrl() + "/api/" : i == 2 ? baseUrl() + "/generated/"
                            : i == 10 ? baseUrl() + "/styles/" : baseUrl() + "/links/" + i;
                    links.append(i == 0 ? "" : ",").append("{\"url\":\"").append(url).append("\"}");
                }
                send(exchange, 200, "{\"earnmoney\":[" + links + "]}");
            } else if (path.equals("/api/token") && exchange.getRequestMethod().equals("POST")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(exchange, 200, "{\"data\":\"" + token + "\"}");
            } else if (path.equals("/api/styles")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                StringBuilder styles = new StringBuilder();
                for (File picture : stylePictures()) {
                    String id = picture.getName().substring(0, picture.getName().length() - 4);
                    styles.append(styles.length() == 0 ? "" : ",").append("{\"id\":").append(id)
                            .append(",\"filePath\":\"").append(picture.getName()).append("\",\"insertTime\":\"")
                            .append(format.format(new Date(picture.lastModified()))).append("\"}");
                }
                send(exchange, 200, "{\"data\":[" + styles + "]}");
            } else if (path.equals("/api/upload") && exchange.getRequestMethod().equals("POST")) {
                Map<String, byte[]> parts = parseMultipart(exchange);
                byte[] sessionId = parts.get("sessionId");
                if (sessionId == null || !tokens.contains(new String(sessionId, StandardCharsets.UTF_8))) {
                    send(exchange, 401, "{\"error\":\"unknown session\"}");
                    return;
                }
                long id = nextSubmissionId.getAndIncrement();
                long styleId = Long.parseLong(new String(parts.get("styleId"), StandardCharsets.UTF_8));
                submissions.put(id, new Submission(parts.get("image"), styleId));
                send(exchange, 200, "{\"data\":" + id + "}");
            } else if (path.equals("/api/result")) {
                Long id = Long.valueOf(query.get("submissionId"));
                Submission submission = submissions.get(id);
                if (submission == null) {
                    send(exchange, 404, "{\"error\":\"unknown submission\"}");
                } else if (!submission.asked) {
                    submission.asked = true;
                    send(exchange, 200, "{\"data\":{\"imageId\":null}}");
                } else {
                    if (!generated.containsKey(id + ".jpg")) {
                        byte[] result = render(submission);
                        generated.put(id + ".jpg", result);
                        generated.put(id + "_wm.jpg", result);
                    }
                    send(exchange, 200, "{\"data\":{\"imageId\":" + id + ",\"filepath\":\"" + id
                            + ".jpg\",\"filePathWaterMark\":\"" + id + "_wm.jpg\"}}");
                }
            } else if (path.startsWith("/generated/") && generated.containsKey(path.substring(11))) {
                send(exchange, 200, generated.get(path.substring(11)));
            } else if (path.startsWith("/styles/") && new File(stylesFolder, path.substring(8)).isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(stylesFolder, path.substring(8)).toPath()));
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private List<File> stylePictures() {
        List<File> pictures = new ArrayList<>();
        File[] files = stylesFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().matches("\\d+\\.png")) {
                    pictures.add(file);
                }
            }
        }
        pictures.sort((a, b) -> Long.compare(Long.parseLong(a.getName().replace(".png", "")),
                Long.parseLong(b.getName().replace(".png", ""))));
        return pictures;
    }

    /** The uploaded picture blended half and half with the average colour of the style's picture. */
    private byte[] render(Submission submission) throws IOException {
        BufferedImage style = ImageIO.read(new File(stylesFolder, submission.styleId + ".png"));
        long red = 0, green = 0, blue = 0;
        for (int y = 0; y < style.getHeight(); y++) {
            for (int x = 0; x < style.getWidth(); x++) {
                int rgb = style.getRGB(x, y);
                red += (rgb >> 16) & 0xFF;
                green += (rgb >> 8) & 0xFF;
                blue += rgb & 0xFF;
            }
        }
        long count = (long) style.getWidth() * style.getHeight();
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(submission.picture));
        BufferedImage result = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int rgb = picture.getRGB(x, y);
                int r = (int) ((((rgb >> 16) & 0xFF) + red / count) / 2);
                int g = (int) ((((rgb >> 8) & 0xFF) + green / count) / 2);
                int b = (int) (((rgb & 0xFF) + blue / count) / 2);
                result.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(result, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/styles");
        BackendServer server = new BackendServer(port, folder);
        System.out.println("Backend stand-in: dashboard at " + server.dashboardUrl());
    }
}
