/*
 * Serves S3-style requests on the loopback address from files under one folder: handle splits each
 * path into bucket and key and does all file work under one lock on the stub, and list walks a
 * bucket's folder tree.
 */
package s3stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Amazon S3: a minimal S3-compatible HTTP server (JDK com.sun.net.httpserver, bound to
 * 127.0.0.1) that keeps objects as files under a folder, path-style: PUT, GET, HEAD and DELETE of
 * /BUCKET/KEY (a PUT body sent as aws-chunked, x-amz-content-sha256: STREAMING-AWS4-HMAC-SHA256-PAYLOAD,
 * is decoded), and GET /BUCKET?prefix=... (ListObjects v1: ListBucketResult with Contents/Key/Size).
 * Signatures and keys are not checked. ETag is the MD5 of the object, as the client checks it.
 * Start: {@code java -cp target/classes s3stub.S3Stub [port] [folder]} (default 8090, ./s3data), or
 * {@code S3Stub.start(0, folder)} in a test; point the client at {@link #endpoint()} with path-style access.
 */
public class S3Stub {
    private final HttpServer server;
    private final File dir;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "s3-stub");
        t.setDaemon(true);
        return t;
    });

    private S3Stub(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static S3Stub start(int port, File dir) {
        try {
            S3Stub stub = new S3Stub(port, dir);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("S3 stand-in could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        S3Stub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, new File(args.length > 1 ? args[1] : "s3data"));
        System.out.println(stub.endpoint() + " (objects in " + stub.dir.getAbsolutePath() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String bucket = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
            String key = path.substring(bucket.length()).replaceFirst("^/", "");
            File file = new File(new File(dir, bucket), key);
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            synchronized (this) {
                if (key.isEmpty()) {
                    if (method.equals("GET")) list(ex, bucket, query(ex.getRequestURI().getRawQuery()));
                    else {
                        if (method.equals("PUT")) file.mkdirs();
                        // Bucket requests other than a listing are always accepted. A DELETE
                        // answers 204 without removing anything, while S3 removes the bucket or
                        // refuses one that is not empty.
                        send(ex, method.equals("DELETE") ? 204 : 200, null, new byte[0]);
                    }
                } else if (method.equals("PUT")) {
                    String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                    String encoding = String.valueOf(ex.getRequestHeaders().getFirst("Content-Encoding"));
                    if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(sha) || encoding.contains("aws-chunked")) body = dechunk(body);
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), body);
                    ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                    send(ex, 200, null, new byte[0]);
                } else if (method.equals("DELETE")) {
                    file.delete();
                    send(ex, 204, null, new byte[0]);
                } else if (!file.isFile()) {
                    // A missing bucket also gets NoSuchKey here, where S3 answers NoSuchBucket.
                    send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><Key>" + xml(key) + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] data = Files.readAllBytes(file.toPath());
                    ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                    ex.getResponseHeaders().set("Last-Modified", date("EEE, dd MMM yyyy HH:mm:ss 'GMT'", file.lastModified()));
                    if (method.equals("HEAD")) {
                        // Content-Type is always application/octet-stream, whatever type or
                        // x-amz-meta headers came with the PUT; S3 keeps and returns those.
                        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                        ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                        ex.sendResponseHeaders(200, -1);
                    } else {
                        // A Range header is ignored and the whole object is sent with 200, unlike
                        // S3, which answers 206 with only that range.
                        send(ex, 200, "application/octet-stream", data);
                    }
                }
            }
        } finally {
            ex.close();
        }
    }

    /** ListObjects v1: prefix, marker and max-keys; keys in order. */
    private void list(HttpExchange ex, String bucket, Map<String, String> q) throws IOException {
        // delimiter is ignored, so no CommonPrefixes are given and keys in every subfolder are
        // listed, unlike S3.
        String prefix = q.getOrDefault("prefix", ""), marker = q.getOrDefault("marker", "");
        int max = Integer.parseInt(q.getOrDefault("max-keys", "1000"));
        boolean url = "url".equals(q.get("encoding-type"));
        File root = new File(dir, bucket);
        List<String> keys = new ArrayList<>();
        collect(root, "", keys);
        Collections.sort(keys);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + xml(bucket) + "</Name><Prefix>"
                + xml(enc(prefix, url)) + "</Prefix><Marker>" + xml(enc(marker, url)) + "</Marker><MaxKeys>" + max + "</MaxKeys>"
                + (url ? "<EncodingType>url</EncodingType>" : ""));
        int n = 0;
        boolean truncated = false;
        for (String k : keys) {
            if (!k.startsWith(prefix) || k.compareTo(marker) <= 0) continue;
            if (n++ == max) {
                truncated = true;
                break;
            }
            File f = new File(root, k);
            byte[] data = Files.readAllBytes(f.toPath());
            b.append("<Contents><Key>").append(xml(enc(k, url))).append("</Key><LastModified>")
                    .append(date("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", f.lastModified())).append("</LastModified><ETag>&quot;")
                    .append(md5(data)).append("&quot;</ETag><Size>").append(data.length)
                    .append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
        }
        b.append("<IsTruncated>").append(truncated).append("</IsTruncated></ListBucketResult>");
        send(ex, 200, "application/xml", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void collect(File d, String at, List<String> keys) {
        File[] files = d.listFiles();
        // A bucket with no folder lists as empty here; S3 answers 404 NoSuchBucket.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, at + f.getName() + "/", keys);
            else keys.add(at + f.getName());
        }
    }

    /** aws-chunked body: "hex-size;chunk-signature=...\r\n" + data + "\r\n", until a chunk of size 0. */
    static byte[] dechunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int eol = i;
            while (eol + 1 < b.length && !(b[eol] == '\r' && b[eol + 1] == '\n')) eol++;
            int size = Integer.parseInt(new String(b, i, eol - i, StandardCharsets.ISO_8859_1).split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) break;
            out.write(b, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String date(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    private static String enc(String s, boolean url) {
        return url ? URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20") : s;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
