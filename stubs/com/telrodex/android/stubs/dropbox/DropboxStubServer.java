// A local stand-in of the Dropbox API service for tests (the real service can't be reached here).
// Not a part of the app: a small http server on 127.0.0.1 that answers the few Dropbox API v2 calls
// the app makes, keeping uploaded files in a folder. HttpsRedirect sends the SDK's requests here.
package com.telrodex.android.stubs.dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DropboxStubServer {

    private static final String INVALID_TOKEN_JSON =
            "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}";
    private static final String NOT_FOUND_JSON =
            "{\"error_summary\":\"path/not_found/..\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}";
    private static final String ACCOUNT_JSON = "{"
            + "\"account_id\":\"dbid:AAStubLocalTestAccount0000000000000\","
            + "\"name\":{\"given_name\":\"Stub\",\"surname\":\"User\",\"familiar_name\":\"Stub\","
            + "\"display_name\":\"Stub User\",\"abbreviated_name\":\"SU\"},"
            + "\"email\":\"stub.user@example.com\",\"email_verified\":true,\"disabled\":false,"
            + "\"locale\":\"en\",\"referral_link\":\"https://db.tt/stub\",\"is_paired\":false,"
            + "\"account_type\":{\".tag\":\"basic\"},"
            + "\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1000\",\"home_namespace_id\":\"1000\"}}";
    private static final Pattern PATH_ARG = Pattern.compile("\"path\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final Path folder;
    private final String validToken;
    private final int port;

    private DropboxStubServer(Path folder, String validToken) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        this.validToken = validToken;
        Files.createDirectories(this.folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** Starts a server keeping files in folder, and makes the SDK's https calls reach it. */
    public static DropboxStubServer start(Path folder, String validToken) throws IOException {
        HttpsRedirect.install();
        DropboxStubServer stub = new DropboxStubServer(folder, validToken);
        System.setProperty(HttpsRedirect.PORT_PROPERTY, String.valueOf(stub.port()));
        return stub;
    }

    public int port() {
        return port;
    }

    public void stop() {
        server.stop(0);
        if (String.valueOf(port()).equals(System.getProperty(HttpsRedirect.PORT_PROPERTY))) {
            System.clearProperty(HttpsRedirect.PORT_PROPERTY);
        }
    }

    /** Where a Dropbox path such as "/dbAgenda" is kept (Dropbox paths are case-insensitive). */
    public Path fileFor(String dropboxPath) {
        return folder.resolve(dropboxPath.toLowerCase(Locale.ROOT).replaceFirst("^/+", ""));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (!("Bearer " + validToken).equals(auth)) {
                send(exchange, 401, "application/json", INVALID_TOKEN_JSON);
                return;
            }
            // Only upload, download and get_current_account are answered; any other route gets a
            // 404 text reply, while the real Dropbox API v2 serves many more, such as listing,
            // moving and deleting.
            switch (exchange.getRequestURI().getPath()) {
                case "/2/files/upload":
                    upload(exchange, body);
                    break;
                case "/2/files/download":
                    download(exchange);
                    break;
                case "/2/users/get_current_account":
                    send(exchange, 200, "application/json", ACCOUNT_JSON);
                    break;
                default:
                    send(exchange, 404, "text/plain", "not in this stand-in");
            }
        }
    }

    /**
     * Only "path" is read from Dropbox-API-Arg: mode and autorename are ignored and the file is
     * always overwritten, while the real service's default add mode keeps an existing file and
     * renames the upload or reports a conflict.
     */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String path = pathArg(exchange);
        Path file = fileFor(path);
        Files.write(file, body);
        send(exchange, 200, "application/json", metadata(path, file));
    }

    private void download(HttpExchange exchange) throws IOException {
        String path = pathArg(exchange);
        Path file = fileFor(path);
        if (!Files.isRegularFile(file)) {
            send(exchange, 409, "application/json", NOT_FOUND_JSON);
            return;
        }
        exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(path, file));
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String metadata(String path, Path file) throws IOException {
        long modified = Files.getLastModifiedTime(file).toMillis();
        String time = TIME.format(Instant.ofEpochMilli(modified));
        String lower = path.toLowerCase(Locale.ROOT);
        // The rev is the file's modification time in hex, so two uploads in the same millisecond
        // share one, while the real service gives every upload its own revision.
        return "{\".tag\":\"file\""
                + ",\"name\":" + quote(path.substring(path.lastIndexOf('/') + 1))
                + ",\"id\":" + quote(String.format("id:%08x", lower.hashCode()))
                + ",\"client_modified\":" + quote(time)
                + ",\"server_modified\":" + quote(time)
                + ",\"rev\":" + quote(String.format("%012x", modified))
                + ",\"size\":" + Files.size(file)
                + ",\"path_lower\":" + quote(lower)
                + ",\"path_display\":" + quote(path)
                + "}";
    }

    /** Reads "path" from the Dropbox-API-Arg header JSON. */
    private static String pathArg(HttpExchange exchange) {
        Matcher m = PATH_ARG.matcher(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"));
        m.find();
        return m.group(1).replaceAll("\\\\(.)", "$1");
    }

    /** A JSON string, pure ASCII (so it can go in an HTTP header). */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
