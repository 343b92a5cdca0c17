// Stand-in for Aliyun's OSS server (object storage, which can't be had here): a small HTTP/1.1
// server on loopback that does what the OSS SDK's multipart upload asks, path-style
// (/bucket/key): initiate (POST ?uploads), upload part (PUT ?uploadId&partNumber), complete
// (POST ?uploadId) and abort (DELETE ?uploadId). Each completed object is kept as the file
// ROOT/bucket/key. Headers are written in the case the SDK reads (ETag). No signature is checked.
// Start: java -cp target/classes aliyun.oss.server.OssServer PORT ROOT
package aliyun.oss.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OssServer {
  private static final Pattern PART_NUMBER = Pattern.compile("<PartNumber>(\\d+)</PartNumber>");

  private static final class Upload {
    final String bucket;
    final String key;
    final Map<Integer, byte[]> parts = new ConcurrentHashMap<>();

    Upload(String bucket, String key) {
      this.bucket = bucket;
      this.key = key;
    }
  }

  private static final class Response {
    final int status;
    final String reason;
    final Map<String, String> headers = new HashMap<>();
    final byte[] body;

    Response(int status, String reason, String xml) {
      this.status = status;
      this.reason = reason;
      this.body = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
    }
  }

  private final ServerSocket server;
  private final File root;
  private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

  public OssServer(int port, File root) throws IOException {
    this.root = root;
    this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: OssServer PORT ROOT");
      System.exit(2);
    }
    OssServer server = new OssServer(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("OSS stand-in on " + server.endpoint() + ", objects in " + args[1]);
    server.serve();
  }

  public String endpoint() {
    return "http://127.0.0.1:" + server.getLocalPort();
  }

  /** Serves on a daemon thread. */
  public OssServer start() {
    Thread t = new Thread(this::serve, "oss-server");
    t.setDaemon(true);
    t.start();
    return this;
  }

  public void close() throws IOException {
    server.close();
  }

  private void serve() {
    while (!server.isClosed()) {
      try {
        final Socket socket = server.accept();
        Thread t = new Thread(() -> connection(socket), "oss-connection");
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        return;
      }
    }
  }

  private void connection(Socket socket) {
    try (Socket s = socket) {
      InputStream in = new BufferedInputStream(s.getInputStream());
      OutputStream out = s.getOutputStream();
      String requestLine;
      while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
          int colon = line.indexOf(':');
          headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
              line.substring(colon + 1).trim());
        }
        byte[] body = readBody(in, headers);
        String[] parts = requestLine.split(" ");
        Response response;
        try {
          response = handle(parts[0], parts[1], body);
        } catch (Exception e) {
          response = error(500, "Internal Server Error", "InternalError", e.toString());
        }
        write(out, response);
        if ("close".equalsIgnoreCase(headers.get("connection"))) {
          return;
        }
      }
    } catch (IOException ignored) {
      // the client went away
    }
  }

  private Response handle(String method, String target, byte[] body) throws Exception {
    int q = target.indexOf('?');
    String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
    Map<String, String> query = new HashMap<>();
    if (q >= 0) {
      for (String pair : target.substring(q + 1).split("&")) {
        int eq = pair.indexOf('=');
        query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    int slash = path.indexOf('/', 1);
    if (slash < 0 || slash == path.length() - 1) {
      return error(400, "Bad Request", "InvalidObjectName", "no bucket and key in " + path);
    }
    String bucket = path.substring(1, slash);
    String key = path.substring(slash + 1);
    String uploadId = query.get("uploadId");
    if ("POST".equals(method) && query.containsKey("uploads")) {
      String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
      uploads.put(id, new Upload(bucket, key));
      return xml("<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + escape(key)
          + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
    }
    if (uploadId == null) {
      // In this stub, any request without uploadId that is not an initiate gets 405, whereas OSS
      // also serves plain PutObject and GetObject on a key.
      return error(405, "Method Not Allowed", "MethodNotAllowed", method + " " + target);
    }
    Upload upload = uploads.get(uploadId);
    if (upload == null || !upload.bucket.equals(bucket) || !upload.key.equals(key)) {
      return error(404, "Not Found", "NoSuchUpload", "no upload " + uploadId);
    }
    switch (method) {
      case "PUT": {
        upload.parts.put(Integer.parseInt(query.get("partNumber")), body);
        Response response = new Response(200, "OK", null);
        response.headers.put("ETag", etag(body));
        return response;
      }
      case "POST": {
        Map<Integer, byte[]> chosen = new TreeMap<>();
        // Only the PartNumber values in the completion XML are read here; the listed ETags are not
        // compared with the stored parts, unlike OSS, which answers InvalidPart on a mismatch.
        Matcher m = PART_NUMBER.matcher(new String(body, StandardCharsets.UTF_8));
        while (m.find()) {
          int n = Integer.parseInt(m.group(1));
          if (!upload.parts.containsKey(n)) {
            return error(400, "Bad Request", "InvalidPart", "no part " + n);
          }
          chosen.put(n, upload.parts.get(n));
        }
        ByteArrayOutputStream object = new ByteArrayOutputStream();
        for (byte[] part : chosen.values()) {
          object.write(part);
        }
        File file = new File(new File(root, bucket), key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), object.toByteArray());
        uploads.remove(uploadId);
        return xml("<CompleteMultipartUploadResult><Location>/" + bucket + "/" + escape(key)
            + "</Location><Bucket>" + bucket + "</Bucket><Key>" + escape(key) + "</Key><ETag>"
            + etag(object.toByteArray()) + "</ETag></CompleteMultipartUploadResult>");
      }
      case "DELETE":
        uploads.remove(uploadId);
        return new Response(204, "No Content", null);
      default:
        return error(405, "Method Not Allowed", "MethodNotAllowed", method + " " + target);
    }
  }

  private static Response xml(String body) {
    Response response = new Response(200, "OK",
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    response.headers.put("Content-Type", "application/xml");
    return response;
  }

  private static Response error(int status, String reason, String code, String message) {
    // RequestId is always 0 and HostId is fixed in this stub, while OSS returns each request's own
    // id.
    Response response = new Response(status, reason,
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
            + escape(message) + "</Message><RequestId>0</RequestId><HostId>127.0.0.1</HostId></Error>");
    response.headers.put("Content-Type", "application/xml");
    return response;
  }

  private static void write(OutputStream out, Response response) throws IOException {
    StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + response.reason + "\r\n");
    response.headers.put("x-oss-request-id", UUID.randomUUID().toString());
    response.headers.put("Content-Length", String.valueOf(response.body.length));
    for (Map.Entry<String, String> header : response.headers.entrySet()) {
      head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
    }
    head.append("\r\n");
    out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    out.write(response.body);
    out.flush();
  }

  private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
      int size;
      while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
        body.write(in.readNBytes(size));
        readLine(in);
      }
      readLine(in);
    } else if (headers.containsKey("content-length")) {
      body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
    }
    return body.toByteArray();
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) != -1 && c != '\n') {
      if (c != '\r') {
        line.write(c);
      }
    }
    return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
  }

  private static String etag(byte[] data) throws Exception {
    StringBuilder hex = new StringBuilder("\"");
    for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
      hex.append(String.format("%02X", b));
    }
    return hex.append('"').toString();
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
