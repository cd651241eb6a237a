/*
 * Stand-in for the outside subtitle service, which cannot be had here: a plain HTTP server on
 * 127.0.0.1 (on a free port, or the one given) over a folder of .srt files kept one folder per
 * language code (root/en/Movie.srt, root/fr/Movie.srt). It answers what the app's client
 * (subtitle.SubtitleDownloader) asks:
 *   GET /search?name=NAME&lang=en,fr  the .srt files whose name holds NAME (any case) in those
 *                                     languages (all when none is given), as a JSON array of
 *                                     {"title", "language", "size", "url"}
 *   GET /download?lang=en&file=F.srt  the file itself
 * Anything else gets 404. Point the app at it with SettingsManager.setSubtitleServer(getAddress()).
 */
package host.subtitle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The constructor binds the socket and starts serve on a daemon thread. serve handles one
 * connection at a time until stop closes the socket. For each connection, handle reads the request
 * line and skips the headers. It routes /search to search, which lists the matching files as JSON,
 * and /download to find, which yields null for a path outside one language folder. respond then
 * writes an HTTP/1.0 reply with Content-Length and Connection: close.
 */
public class SubtitleServer {
    private final File root;
    private final ServerSocket socket;

    public SubtitleServer(File root, int port) throws IOException {
        this.root = root;
        this.socket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "subtitle-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** http://127.0.0.1:PORT */
    public String getAddress() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                // a closed socket ends the loop; a broken request is dropped
            }
        }
    }

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers are not needed
        }
        String[] parts = line.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
        OutputStream out = client.getOutputStream();
        if (parts[0].equals("GET") && path.equals("/search")) {
            respond(out, 200, "application/json", search(query.getOrDefault("name", ""), query.getOrDefault("lang", "")));
        } else if (parts[0].equals("GET") && path.equals("/download")) {
            File file = find(query.getOrDefault("lang", ""), query.getOrDefault("file", ""));
            if (file != null) {
                respond(out, 200, "application/x-subrip", Files.readAllBytes(file.toPath()));
            } else {
                respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] search(String name, String languages) throws IOException {
        String wanted = name.toLowerCase();
        StringBuilder json = new StringBuilder("[");
        File[] folders = root.listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                if (!languages.isEmpty() && !("," + languages + ",").contains("," + folder.getName() + ",")) {
                    continue;
                }
                File[] files = folder.listFiles((dir, file) -> file.toLowerCase().endsWith(".srt") && file.toLowerCase().contains(wanted));
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    if (json.length() > 1) {
                        json.append(',');
                    }
                    json.append("{\"title\":").append(quote(file.getName()))
                            .append(",\"language\":").append(quote(folder.getName()))
                            .append(",\"size\":").append(file.length())
                            .append(",\"url\":").append(quote("download?lang=" + URLEncoder.encode(folder.getName(), "UTF-8")
                                    + "&file=" + URLEncoder.encode(file.getName(), "UTF-8")))
                            .append('}');
                }
            }
        }
        return json.append(']').toString().getBytes(StandardCharsets.UTF_8);
    }

    private File find(String language, String name) {
        File file = new File(new File(root, language), name);
        // only files directly inside a language folder of the root
        if (language.isEmpty() || name.isEmpty() || language.contains("/") || language.contains("..")
                || name.contains("/") || name.contains("..") || !file.isFile()) {
            return null;
        }
        return file;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
