/*
 * Stand-in for the mail service behind app/verify/VerifyCodeSender (the DirectMail SingleSendMail
 * call), for runs on this machine. It listens on 127.0.0.1 (the endpoint that
 * stubs/hidden-values.properties gives the client), accepts the SingleSendMail action in the
 * query, the form body or the x-acs-action header, keeps each mail (recipient, subject, HTML
 * body) in its mailbox where a run can read it, and answers with the JSON body and status 200 that the client expects.
 * Requests with another action get 400. Signatures are not checked.
 *
 * It is not started by the app: a test or the start runner calls MailStandIn.start(18080).
 */
package host.mail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MailStandIn {

    /** One mail as the service received it. */
    public static final class Mail {
        public final String recipient;
        public final String subject;
        public final String body;

        Mail(String recipient, String subject, String body) {
            this.recipient = recipient;
            this.subject = subject;
            this.body = body;
        }
    }

    private static final List<Mail> mailbox = new ArrayList<>();
    private static HttpServer server;

    private MailStandIn() {
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", MailStandIn::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static List<Mail> getMails() {
        synchronized (mailbox) {
            return new ArrayList<>(mailbox);
        }
    }

    public static Mail getLastMail() {
        synchronized (mailbox) {
            return mailbox.isEmpty() ? null : mailbox.get(mailbox.size() - 1);
        }
    }

    public static void clear() {
        synchronized (mailbox) {
            mailbox.clear();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(readBody(exchange.getRequestBody()), params);
        String response;
        int status;
        // The action comes as a parameter, or (newer signature) in the x-acs-action header.
        String action = params.containsKey("Action") ? params.get("Action") : exchange.getRequestHeaders().getFirst("x-acs-action");
        if ("SingleSendMail".equals(action)) {
            synchronized (mailbox) {
                mailbox.add(new Mail(params.get("ToAddress"), params.get("Subject"), params.get("HtmlBody")));
            }
            status = 200;
            response = "{\"RequestId\":\"" + UUID.randomUUID() + "\",\"EnvId\":\"" + mailbox.size() + "\"}";
        } else {
            status = 400;
            response = "{\"Code\":\"InvalidAction\",\"Message\":\"Only SingleSendMail is served here\"}";
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a malformed pair is skipped
            }
        }
    }
}
