package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stands in for the data-free HTTP proxy that the config's "server" names (as
 * nu.bi.binuproxy.http.Http uses it): over TLS unless proxyProtocol is http, it takes absolute-URI
 * requests and CONNECT tunnels once the Basic Proxy-Authorization (known app id : device id) is
 * good, else answers 407; takes PUT /client, PUT /usage, PUT /other and DELETE /client; answers 500 EAGAIN
 * (once, with the X-Binu retry flag 0x10000), EPERM or ENOSPC for the URLs given to fail(). Its
 * second, plain port stands in for the device's own network: the JVM's http(s).proxyHost point
 * there, without authentication. Both route the hosts of the in-process servers to them
 * (terminating TLS with a certificate from the run's CA), other hosts to the real network, and
 * write every request to the log file, with the payload of /client, /usage and /other.
 */
public final class ProxyServer implements Closeable {
  /** An in-process server the proxy routes a host to; requests carry absolute URLs. */
  interface Site {
    Message serve(Message request) throws IOException;
  }

  /** "localhost:port", the config's "server". */
  public final String address;
  /** The plain port that the JVM's http(s).proxyHost/proxyPort name. */
  public final InetSocketAddress route;
  public final File log;
  final Map<String, Site> sites = new ConcurrentHashMap<>();
  private final Set<String> apps;
  private final Map<String, String> failures = new ConcurrentHashMap<>();
  private final Function<String, SSLContext> certificates;
  private final ServerSocket proxySocket, routeSocket;
  private final Set<Socket> open = ConcurrentHashMap.newKeySet();
  private final Writer logWriter;

  /**
   * @param tls whether the proxy port speaks TLS (proxyProtocol https)
   * @param certificates TLS context holding a certificate for a host name
   * @param apps the app ids a Basic user name may be
   */
  ProxyServer(boolean tls, Function<String, SSLContext> certificates, Set<String> apps, File log) throws IOException {
    this.certificates = certificates;
    this.apps = apps;
    this.log = log;
    logWriter = new FileWriter(log, StandardCharsets.UTF_8, true);
    InetAddress loopback = InetAddress.getLoopbackAddress();
    proxySocket = tls ? certificates.apply("localhost").getServerSocketFactory().createServerSocket(0, 50, loopback)
        : new ServerSocket(0, 50, loopback);
    routeSocket = new ServerSocket(0, 50, loopback);
    address = "localhost:" + proxySocket.getLocalPort();
    route = new InetSocketAddress("localhost", routeSocket.getLocalPort());
    listen(proxySocket, "proxy");
    listen(routeSocket, "route");
  }

  /** Answers requests for url (query included or not) with 500 and the reason phrase EAGAIN, EPERM or ENOSPC. */
  public void fail(String url, String reason) {
    failures.put(url, reason.toUpperCase());
  }

  private void listen(ServerSocket server, String via) {
    daemon(() -> {
      while (!server.isClosed()) {
        try {
          Socket socket = server.accept();
          open.add(socket);
          daemon(() -> connection(socket, via, null));
        } catch (IOException closed) {
          // the server socket was closed
        }
      }
    });
  }

  static void daemon(Runnable task) {
    Thread thread = new Thread(task, "stubs");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Serves one connection that came in on the proxy or the route port; inside a CONNECT tunnel,
   * base is the tunnel's "scheme://host[:port]" and the tunnel's authorization stands.
   */
  private void connection(Socket socket, String via, String base) {
    try (socket) {
      InputStream in = new BufferedInputStream(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      for (Message request; (request = Message.read(in, null)) != null; ) {
        if (base != null) request.target = base + request.target;
        Message response = handle(request, base == null && via.equals("proxy"));
        record(via, request, response);
        if (response != null) response.write(out);
        else if (tunnel(request.target, via, socket, in, out)) return;
      }
    } catch (IOException gone) {
      // the client went away
    } finally {
      open.remove(socket);
    }
  }

  /** The answer to a request, or null for an authorized CONNECT. */
  private Message handle(Message request, boolean auth) {
    if (request.target.startsWith("/")) {
      boolean client = request.target.equals("/client"), usage = request.target.equals("/usage") || request.target.equals("/other");
      boolean known = client && request.method.equals("DELETE") || (client || usage) && request.method.equals("PUT");
      return known ? Message.text(200, "OK", "") : Message.text(404, "Not Found", request.target);
    }
    if (auth && !authorized(request.header("Proxy-Authorization"))) {
      Message challenge = Message.text(407, "Proxy Authentication Required", "");
      challenge.headers.add(new String[] {"Proxy-Authenticate", "Basic realm=\"data-free proxy\""});
      return challenge;
    }
    if (request.method.equals("CONNECT")) return null;
    String key = failures.containsKey(request.target) ? request.target : request.target.replaceFirst("\\?.*", "");
    String reason = failures.get(key);
    if (reason != null) {
      Message failure = Message.text(500, reason, reason + ": " + request.target);
      if (reason.equals("EAGAIN") && failures.remove(key) != null) failure.headers.add(new String[] {"X-Binu", "flags=0x10000"});
      return failure;
    }
    try {
      return fetch(request);
    } catch (IOException e) {
      return Message.text(502, "Bad Gateway", e.toString());
    }
  }

  private boolean authorized(String value) {
    if (value == null || !value.regionMatches(true, 0, "Basic ", 0, 6)) return false;
    String[] user = new String(Base64.getDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
    return user.length == 2 && apps.contains(user[0]) && !user[1].isEmpty();
  }

  /** Gets an absolute URL from the in-process server of its host, or for other hosts from the network. */
  Message fetch(Message request) throws IOException {
    String host = request.target.replaceFirst("^\\w+://", "").replaceFirst("[/?].*", "");
    Site site = sites.get(host.replaceFirst(":\\d+$", "").toLowerCase());
    if (site != null) return site.serve(request);
    if (!request.target.startsWith("http://")) return Message.text(502, "Bad Gateway", "no route to " + request.target);
    int colon = host.lastIndexOf(':');
    try (Socket origin = colon < 0 ? new Socket(host, 80) : new Socket(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)))) {
      Message forward = new Message();
      forward.method = request.method;
      forward.target = request.target.substring(7 + host.length());
      if (forward.target.isEmpty() || forward.target.startsWith("?")) forward.target = "/" + forward.target;
      forward.body = request.body;
      for (String[] h : request.headers) {
        if (!h[0].regionMatches(true, 0, "Proxy-", 0, 6) && !h[0].equalsIgnoreCase("Connection")) forward.headers.add(h);
      }
      forward.headers.add(new String[] {"Connection", "close"});
      forward.write(origin.getOutputStream());
      return Message.read(new BufferedInputStream(origin.getInputStream()), request.method);
    }
  }

  /**
   * Runs a CONNECT tunnel on the socket. To an in-process host it serves the requests inside
   * itself (TLS unless the port is 80); to another host it relays bytes. Returns false if the
   * other host could not be reached (the 502 is written and the connection stays).
   */
  private boolean tunnel(String authority, String via, Socket socket, InputStream in, OutputStream out) throws IOException {
    int colon = authority.lastIndexOf(':');
    String host = authority.substring(0, colon).toLowerCase();
    int port = Integer.parseInt(authority.substring(colon + 1));
    byte[] established = "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
    if (sites.containsKey(host)) {
      out.write(established);
      out.flush();
      if (port == 80) {
        connection(socket, via, "http://" + host);
      } else {
        SSLSocket tls = (SSLSocket) certificates.apply(host).getSocketFactory().createSocket(socket, host, port, true);
        tls.setUseClientMode(false);
        connection(tls, via, "https://" + host + (port == 443 ? "" : ":" + port));
      }
      return true;
    }
    Socket origin;
    try {
      origin = new Socket(host, port);
    } catch (IOException e) {
      Message.text(502, "Bad Gateway", e.toString()).write(out);
      return false;
    }
    try (origin) {
      out.write(established);
      out.flush();
      daemon(() -> relay(origin, out, socket));
      relay(in, origin.getOutputStream(), origin);
    }
    return true;
  }

  private static void relay(Socket from, OutputStream to, Socket closeAfter) {
    try {
      relay(from.getInputStream(), to, closeAfter);
    } catch (IOException closed) {
      // nothing to relay
    }
  }

  private static void relay(InputStream from, OutputStream to, Socket closeAfter) {
    try (closeAfter) {
      from.transferTo(to);
    } catch (IOException closed) {
      // either side closed
    }
  }

  /** One log line per request: time, port, method, URL, answer; for /client, /usage and /other what they carry. */
  private void record(String via, Message request, Message response) {
    StringBuilder line = new StringBuilder().append(LocalTime.now().truncatedTo(ChronoUnit.MILLIS)).append(' ').append(via).append(' ')
        .append(request.method).append(' ').append(request.target)
        .append(response == null ? " -> tunnel" : " -> " + response.code + " " + response.reason);
    if (request.target.startsWith("/")) {
      line.append(" | X-Binu: ").append(request.header("X-Binu"));
      String context = request.header("X-Binu-Context");
      if (context != null) {
        byte[] bytes = Base64.getDecoder().decode(context);
        if (bytes.length > 1 && bytes[0] == 0x1f && (bytes[1] & 0xff) == 0x8b) {
          try {
            bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
          } catch (IOException e) {
            bytes = e.toString().getBytes(StandardCharsets.UTF_8);
          }
        }
        line.append(" | context: ").append(new String(bytes, StandardCharsets.UTF_8));
      }
      if (request.body.length > 0) line.append(" | body: ").append(new String(request.body, StandardCharsets.UTF_8));
    }
    synchronized (logWriter) {
      try {
        logWriter.write(line.append('\n').toString());
        logWriter.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void close() throws IOException {
    proxySocket.close();
    routeSocket.close();
    for (Socket socket : open) socket.close();
    synchronized (logWriter) {
      logWriter.close();
    }
  }
}
