/*
 * Stand-in for the game-data package server that com.valsaren.OPMPatch downloads from, and for the
 * device report endpoint that BasicSDK.reportDeviceInfo / reportDeviceInfoByString post to.
 * GET /pkg/version.txt and /pkg/<package> serve files of a folder (HTTP Range "bytes=N-" honoured);
 * GET /pkg/manifest.txt serves the folder's manifest.txt, or one computed from its zip packages
 * ("version V" then "pkg name size sha256" lines). A POST to any path is a report: its body is kept
 * and answered with the shard counts BasicSDK reads.
 */
package stubs.pkg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PackageServer {

    /** Each request, "METHOD path [Range]", and each report body, for a reader to look back at. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private final File folder;
    private final HttpServer server;

    public PackageServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
        if ("POST".equals(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            reports.add(body.toString("UTF-8"));
            int failed = body.size() == 0 ? 1 : 0; // an empty report indexes nothing
            send(ex, 200, ("{\"_shards\":{\"total\":1,\"successful\":" + (1 - failed) + ",\"failed\":" + failed + "}}").getBytes("UTF-8"), 0);
            return;
        }
        String name = path.startsWith("/pkg/") ? path.substring(5) : "";
        File file = new File(folder, name);
        if (name.equals("manifest.txt") && !file.isFile()) {
            send(ex, 200, manifest().getBytes("UTF-8"), 0);
        } else if (name.length() == 0 || name.contains("/") || !file.isFile()) {
            send(ex, 404, new byte[0], 0);
        } else {
            byte[] data = Files.readAllBytes(file.toPath());
            long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
            if (from > 0 && from < data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                send(ex, 206, data, (int) from);
            } else {
                send(ex, 200, data, 0);
            }
        }
    }

    private String manifest() throws IOException {
        StringBuilder sb = new StringBuilder("version ");
        sb.append(new String(Files.readAllBytes(new File(folder, "version.txt").toPath()), "UTF-8").trim()).append('\n');
        String[] names = folder.list();
        Arrays.sort(names);
        for (String n : names) {
            if (n.endsWith(".zip")) {
                File f = new File(folder, n);
                sb.append("pkg ").append(n).append(' ').append(f.length()).append(' ').append(sha256(f)).append('\n');
            }
        }
        return sb.toString();
    }

    private static String sha256(File f) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f.toPath()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] data, int from) throws IOException {
        ex.sendResponseHeaders(status, data.length - from == 0 ? -1 : data.length - from);
        OutputStream out = ex.getResponseBody();
        out.write(data, from, data.length - from);
        out.close();
    }
}
