package stubs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Not a stand-in itself: starts the server stand-ins in this JVM and points the JVM at them. A CA
 * made at the first start issues every TLS certificate. The data-free proxy (ProxyServer) routes
 * the config server (ConfigServer, https://config.service.example), the image optimizer
 * (ImageServer, media.example) and the content host (ContentServer, apps.example, serving a
 * folder). start() sets https.proxyHost/https.proxyPort and http.proxyHost/http.proxyPort to the
 * proxy's network route (localhost stays direct by the JVM's default http.nonProxyHosts), sets
 * javax.net.ssl.trustStore/trustStorePassword/trustStoreType to a PKCS12 store with the JDK's CAs
 * plus this CA, and SSLContext.setDefault to a context trusting both.
 *
 * <p>Settings (all optional): apps (app ids the config server knows and the proxy accepts as Basic
 * user, comma-separated), datafreeHni, error, ccl.exit, ccl.block, ccl.domains ("pattern nav res"
 * per rule, comma-separated), proxyProtocol (https, or http for a plain proxy port),
 * fail.EAGAIN / fail.EPERM / fail.ENOSPC (space-separated URLs), log (proxy log file; default a
 * temporary file), configHost, mediaHost, contentHost (default the hosts above).
 */
public final class Servers implements Closeable {
  private static HeldCertificate ca;
  private static File caPem, trustStore;
  private static final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();

  public final ProxyServer proxy;

  private Servers(ProxyServer proxy) {
    this.proxy = proxy;
  }

  /** Starts the stand-ins serving contentFolder and points this JVM at them. */
  public static synchronized Servers start(File contentFolder, Properties settings) throws IOException {
    if (ca == null) makeCa();
    String log = settings.getProperty("log");
    ProxyServer proxy = new ProxyServer(!"http".equals(settings.getProperty("proxyProtocol", "https")), Servers::certificate,
        new HashSet<>(ConfigServer.list(settings, "apps")), log != null ? new File(log) : File.createTempFile("stubs-proxy", ".log"));
    proxy.sites.put(settings.getProperty("configHost", "config.service.example"), new ConfigServer(settings, proxy.address));
    proxy.sites.put(settings.getProperty("mediaHost", "media.example"), new ImageServer(proxy));
    proxy.sites.put(settings.getProperty("contentHost", "apps.example"), new ContentServer(contentFolder.toPath()));
    for (String reason : new String[] {"EAGAIN", "EPERM", "ENOSPC"}) {
      for (String url : settings.getProperty("fail." + reason, "").split("\\s+")) if (!url.isEmpty()) proxy.fail(url, reason);
    }
    for (String scheme : new String[] {"http", "https"}) {
      System.setProperty(scheme + ".proxyHost", proxy.route.getHostString());
      System.setProperty(scheme + ".proxyPort", Integer.toString(proxy.route.getPort()));
    }
    System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    SSLContext.setDefault(new HandshakeCertificates.Builder().addTrustedCertificate(ca.certificate())
        .addPlatformTrustedCertificates().build().sslContext());
    return new Servers(proxy);
  }

  private static void makeCa() throws IOException {
    ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("stand-in CA").build();
    caPem = File.createTempFile("stubs-ca", ".pem");
    Files.writeString(caPem.toPath(), ca.certificatePem(), StandardCharsets.US_ASCII);
    trustStore = File.createTempFile("stubs-truststore", ".p12");
    try {
      KeyStore store = KeyStore.getInstance("PKCS12");
      File jdk = new File(System.getProperty("java.home"), "lib/security/cacerts");
      try (InputStream in = jdk.isFile() ? new FileInputStream(jdk) : null) {
        store.load(in, "changeit".toCharArray());
      }
      store.setCertificateEntry("stand-in-ca", ca.certificate());
      try (OutputStream out = new FileOutputStream(trustStore)) {
        store.store(out, "changeit".toCharArray());
      }
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  /** A TLS context holding a certificate for host, issued by the CA. */
  private static SSLContext certificate(String host) {
    return contexts.computeIfAbsent(host, h -> new HandshakeCertificates.Builder()
        .heldCertificate(new HeldCertificate.Builder().commonName(h).addSubjectAlternativeName(h).signedBy(ca).build(), ca.certificate())
        .build().sslContext());
  }

  @Override
  public void close() throws IOException {
    proxy.close();
  }

  /**
   * Args: [content folder, default stubs/sample] [setting=value ...] [--wait]. Starts the
   * stand-ins, points this JVM at them and prints their addresses; --wait keeps it serving.
   */
  public static void main(String[] args) throws Exception {
    File folder = new File("stubs/sample");
    Properties settings = new Properties();
    boolean wait = false;
    for (String arg : args) {
      if (arg.equals("--wait")) wait = true;
      else if (arg.contains("=")) settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
      else folder = new File(arg);
    }
    Servers servers = start(folder, settings);
    System.out.println("proxy (config \"server\"): " + servers.proxy.address + " " + settings.getProperty("proxyProtocol", "https")
        + "\nnetwork route (http(s).proxyHost/proxyPort): " + servers.proxy.route.getHostString() + ":" + servers.proxy.route.getPort()
        + "\nconfig: https://" + settings.getProperty("configHost", "config.service.example") + "/config/{" + settings.getProperty("apps", "") + "}"
        + "\ncontent: http://" + settings.getProperty("contentHost", "apps.example") + "/ <- " + folder.getAbsolutePath()
        + "\nimages: http://" + settings.getProperty("mediaHost", "media.example") + "/image/{opts}/{url}"
        + "\nCA: " + caPem + "  trust store: " + trustStore + "\nlog: " + servers.proxy.log);
    if (wait) Thread.currentThread().join();
  }
}
