package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a server: one HTTP/1.1 request or response as the server stand-ins read it from and write it
 * to a socket (bodies by Content-Length, chunked, or up to the end of the stream).
 */
final class Message {
  /** Request: method and target (an absolute URL once the proxy has resolved it). */
  String method, target;
  /** Response: status code and reason phrase. */
  int code;
  String reason;
  final List<String[]> headers = new ArrayList<>();
  byte[] body = new byte[0];

  static Message response(int code, String reason, String type, byte[] body) {
    Message m = new Message();
    m.code = code;
    m.reason = reason;
    m.body = body;
    if (type != null) m.headers.add(new String[] {"Content-Type", type});
    return m;
  }

  static Message text(int code, String reason, String text) {
    return response(code, reason, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
  }

  /** First value of a header, ignoring case; null if absent. */
  String header(String name) {
    for (String[] h : headers) if (h[0].equalsIgnoreCase(name)) return h[1];
    return null;
  }

  void remove(String name) {
    headers.removeIf(h -> h[0].equalsIgnoreCase(name));
  }

  /**
   * Reads a request (requestMethod null) or the response to a request with that method. Returns
   * null when the stream ends before a message starts.
   */
  static Message read(InputStream in, String requestMethod) throws IOException {
    String start = line(in);
    while (start != null && start.isEmpty()) start = line(in);
    if (start == null) return null;
    Message m = new Message();
    String[] parts = start.split(" ", 3);
    if (parts.length < 2) throw new IOException("bad start line: " + start);
    if (requestMethod == null) {
      m.method = parts[0];
      m.target = parts[1];
    } else {
      m.code = Integer.parseInt(parts[1]);
      m.reason = parts.length > 2 ? parts[2] : "";
    }
    for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
      int colon = l.indexOf(':');
      if (colon > 0) m.headers.add(new String[] {l.substring(0, colon).trim(), l.substring(colon + 1).trim()});
    }
    String length = m.header("Content-Length");
    if ("chunked".equalsIgnoreCase(m.header("Transfer-Encoding"))) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
        bytes.write(in.readNBytes(size));
      }
      while (!line(in).isEmpty()) { } // trailers
      m.body = bytes.toByteArray();
    } else if (length != null) {
      m.body = in.readNBytes(Integer.parseInt(length));
    } else if (requestMethod != null && !requestMethod.equals("HEAD") && m.code >= 200 && m.code != 204 && m.code != 304) {
      m.body = in.readAllBytes();
    }
    m.remove("Transfer-Encoding");
    m.remove("Content-Length");
    return m;
  }

  /** Writes the message with a Content-Length; a request in origin form (path only). */
  void write(OutputStream out) throws IOException {
    StringBuilder head = new StringBuilder();
    if (method != null) head.append(method).append(' ').append(target).append(" HTTP/1.1\r\n");
    else head.append("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
    for (String[] h : headers) head.append(h[0]).append(": ").append(h[1]).append("\r\n");
    head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
    out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    out.write(body);
    out.flush();
  }

  private static String line(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (int c; (c = in.read()) != '\n'; ) {
      if (c < 0) return sb.length() == 0 ? null : sb.toString();
      if (c != '\r') sb.append((char) c);
    }
    return sb.toString();
  }
}
