/*
 * Stand-in for the photo editor's asset server, which cannot be had here: a plain HTTP server on
 * 127.0.0.1 (on a free port, or the one given) over a folder laid out as the server is: the
 * config lists under galleryfolder/ (frame_make.json, template_new_make.json, bg_make.json,
 * sticker_make.json, font_make.json and their *_version*.json) and the pack files they list at
 * the paths they give (frame and template zips, background and sticker pictures, font zips,
 * covers and previews). The packs are what the folder holds; the server makes none.
 *   GET /PATH                        the file root/PATH (200)
 *   GET /PATH with Range: bytes=N-   its bytes from N on (206, with Content-Range), as the app's
 *                                    downloads ask when they resume a partly downloaded file
 * Anything else gets 404 (416 for a range past the end). Point the app at it with
 * ServerConfig.setServerUrl(getAddress()).
 */
package host.assets;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class AssetServer {
    private final File root;
    private final ServerSocket socket;

    public AssetServer(File root, int port) throws IOException {
        this.root = root;
        this.socket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "asset-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** http://127.0.0.1:PORT/ */
    public String getAddress() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(() -> handle(client), "asset-server-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // a closed socket ends the loop
            }
        }
    }

    private void handle(Socket client) {
        try (Socket open = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(open.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            String range = null;
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                if (header.toLowerCase().startsWith("range:")) {
                    range = header.substring(6).trim();
                }
            }
            String[] parts = line.split(" ");
            String path = parts.length > 1 ? URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8") : "/";
            File file = new File(root, path);
            OutputStream out = open.getOutputStream();
            if (!parts[0].equals("GET") || Arrays.asList(path.split("/")).contains("..") || !file.isFile()) {
                respond(out, "404 Not Found", "text/plain", null, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            if (range == null || !range.startsWith("bytes=")) {
                respond(out, "200 OK", type(path), null, data);
                return;
            }
            String[] bounds = range.substring(6).split("-", -1);
            int start = Integer.parseInt(bounds[0].trim());
            int end = bounds[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1].trim()), data.length - 1);
            if (start >= data.length && data.length > 0) {
                respond(out, "416 Range Not Satisfiable", "text/plain", "bytes */" + data.length, new byte[0]);
                return;
            }
            respond(out, "206 Partial Content", type(path), "bytes " + start + "-" + end + "/" + data.length,
                    Arrays.copyOfRange(data, start, Math.max(start, end + 1)));
        } catch (IOException | RuntimeException e) {
            // a broken request is dropped
        }
    }

    private static String type(String path) {
        if (path.endsWith(".json")) {
            return "application/json";
        }
        if (path.endsWith(".png")) {
            return "image/png";
        }
        return path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }

    private static void respond(OutputStream out, String status, String type, String contentRange, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nAccept-Ranges: bytes" + (contentRange == null ? "" : "\r\nContent-Range: " + contentRange)
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
