/*
 * Sends requests through the library's HTTP classes with ProxyTestBase's server in the proxy's
 * place. The tests check proxy authentication after a 407, a proxy reached over TLS, the EAGAIN
 * retry, error pages built from proxy failures, and cache use offline and with binuTag. They also
 * check relative URL resolution, skipping a config proxy entry with a bad port, and that a context
 * send releases its connection.
 */
package nu.bi.binuproxy.http;

import android.net.ConnectivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import nu.bi.binuproxy.ProxySettings;
import nu.bi.binuproxy.ProxyTestBase;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.*;

public class HttpCallTest extends ProxyTestBase {

  /** Body handed to onSuccess, or "failure CODE" for a failure that is not a 500. */
  static String get(String url, Map<String, String> headers) throws Exception {
    CompletableFuture<String> f = new CompletableFuture<>();
    // Building the anonymous HttpBinuGet is enough to send the request; the future is completed
    // from its callbacks.
    new HttpBinuGet(url, headers) {
      @Override public void onSuccess(Response response, String text) { f.complete(text); }
      @Override public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The library's own failure handling runs first; a 500 is left to the library, whose retry
        // body or error page later arrives through onSuccess.
        super.onFailure(call, response);
        if (response.code() != 500) f.complete("failure " + response.code());
      }
    };
    // Waits 20 s at most, so a missing callback fails the test instead of hanging it.
    return f.get(20, TimeUnit.SECONDS);
  }

  static MockResponse status(String reason, String xBinu) {
    // The reason phrase carries the proxy's error code, such as EAGAIN or EPERM.
    MockResponse r = new MockResponse().setStatus("HTTP/1.1 500 " + reason);
    return xBinu == null ? r : r.addHeader("X-Binu", xBinu);
  }

  @Test
  public void requestsGoThroughProxyWithAuthAfter407() throws Exception {
    assertTrue(init());
    route("/app.xml", new MockResponse().setBody("<app/>"));
    assertEquals("<app/>", get("http://apps.example/app.xml?x=1", Map.of("X-App", "a")));
    // The first recorded request is the one that got the 407; it already has the query, the app's
    // header, an Accept header and X-Binu.
    RecordedRequest first = take("GET", "/app.xml", 5000);
    assertEquals("GET http://apps.example/app.xml?x=1 HTTP/1.1", first.getRequestLine());
    assertEquals("a", first.getHeader("X-App"));
    assertEquals("application/xml", first.getHeader("Accept"));
    assertTrue(first.getHeader("X-Binu").contains("did=dev1, appId=7"));
    // The retry carries basic credentials, with the app id 7 as user and the device id dev1 as
    // password.
    assertEquals(Credentials.basic("7", "dev1"), take("GET", "/app.xml", 5000).getHeader("Proxy-Authorization"));

    // images: Picasso's client goes through the proxy too
    Thread t = new Thread(() -> {
      // Picasso's get blocks and may not run on the main thread, hence the worker thread; its
      // errors are ignored, since only the recorded request is checked.
      try { Http.mPicasso.load("http://media.example/i.png").get(); } catch (Exception ignored) { }
    });
    t.start();
    t.join(20000);
    RecordedRequest img = take("GET", "/i.png", 5000);
    assertEquals("GET http://media.example/i.png HTTP/1.1", img.getRequestLine());
    assertEquals("image/*", img.getHeader("Accept"));
  }

  @Test
  public void httpsProxyIsReachedOverTls() throws Exception {
    // The certificate names the server's host, so hostname checks pass.
    HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName(server.getHostName()).build();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
    // trust settings of this JVM: the default SSL context and the default trust store
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(null, null);
    ks.setCertificateEntry("proxy", cert.certificate());
    File store = File.createTempFile("trust", ".p12");
    // The trust store is written to a temp file, because the javax.net.ssl properties take a path.
    try (FileOutputStream out = new FileOutputStream(store)) { ks.store(out, "pw".toCharArray()); }
    System.setProperty("javax.net.ssl.trustStore", store.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "pw");
    SSLContext old = SSLContext.getDefault();
    SSLContext.setDefault(new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslContext());
    try {
      String host = "https://" + server.getHostName() + ":" + server.getPort();
      // The config is fetched over https, and the proxy protocol is https too.
      assertTrue(init(ProxySettings.BINU_KEY_CONFIG_URL, host, ProxySettings.BINU_KEY_PROXY_PROTOCOL, "https"));
      assertEquals(host, Http.getProxyUrl());
      assertNotNull(take("PUT", "/client", 5000));
      route("/app.xml", new MockResponse().setBody("<app/>"));
      assertEquals("<app/>", get("http://apps.example/app.xml", null));
    } finally {
      // The finally block restores the default SSL context and clears the properties, so later
      // tests use the usual trust settings.
      SSLContext.setDefault(old);
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
      store.delete();
    }
  }

  @Test
  public void eagainIsRetriedOnceWhenFlagged() throws Exception {
    assertTrue(init());
    // A 500 EAGAIN with flag 0x10000 is retried once, and the second route answer becomes the
    // result.
    route("/again", status("EAGAIN", "flags=0x10000"), new MockResponse().setBody("second"));
    assertEquals("second", get("http://apps.example/again", null));

    route("/other", status("EAGAIN", "proto=3, flags=0x10000"), new MockResponse().setBody("put"));
    CompletableFuture<String> f = new CompletableFuture<>();
    // The retry applies to a PUT sent to a path on the proxy as well.
    new HttpPut("/other", null, null, RequestBody.create("x", MediaType.parse("text/plain"))) {
      @Override public void onSuccess(Response response, String text) { f.complete(text); }
    };
    assertEquals("put", f.get(20, TimeUnit.SECONDS));
    // 0x10000 is 65536; hex that doesn't parse, and a null header, both give 0.
    assertEquals(65536, BinuHeaders.parseFlags("proto=3, flags=0x10000"));
    assertEquals(0, BinuHeaders.parseFlags("flags=zz"));
    assertEquals(0, BinuHeaders.parseFlags(null));
  }

  @Test
  public void proxyFailuresBecomeErrorPages() throws Exception {
    assertTrue(init());
    route("/eperm", status("EPERM", null));
    route("/slow", status("etimedout", null));
    route("/gone", new MockResponse().setResponseCode(404));
    route("/drop", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    String restricted = get("http://apps.example/eperm", null);
    // EPERM turns into a "not available" page with the code in brackets.
    assertTrue(restricted, restricted.contains("not available") && restricted.contains("[EPERM]"));
    String net = get("http://apps.example/slow", null);
    // The lower-case etimedout shows up upper-cased, as [ETIMEDOUT], in a "could not be loaded"
    // page.
    assertTrue(net, net.contains("could not be loaded") && net.contains("[ETIMEDOUT]"));
    String drop = get("http://apps.example/drop", null);
    assertTrue(drop, drop.contains("[Network Error]"));
    // A 404 isn't a 500, so it reaches onFailure rather than an error page.
    assertEquals("failure 404", get("http://apps.example/gone", null));
  }

  @Test
  public void staleCacheServedOfflineOrTaggedUntilCleared() throws Exception {
    assertTrue(init());
    // max-age=0 makes the cached copy stale at once.
    route("/page", new MockResponse().setBody("v1").addHeader("Cache-Control", "max-age=0"));
    assertEquals("v1", get("http://apps.example/page", null));
    route("/page", new MockResponse().setBody("v2").addHeader("Cache-Control", "max-age=0"));
    setNetwork(-1);
    // Offline, the stale v1 is served from cache, though v2 is routed.
    assertEquals("v1", get("http://apps.example/page", null));
    setNetwork(ConnectivityManager.TYPE_MOBILE);
    // Back online, the stale entry is refetched and v2 arrives.
    assertEquals("v2", get("http://apps.example/page", null));
    route("/page", new MockResponse().setBody("v3"));
    // With binuTag the cached v2 is served even though v3 is routed, until the cache is cleared.
    assertEquals("v2", get("http://apps.example/page?binuTag=1", null));
    assertTrue(Http.clearCache());
    assertEquals("v3", get("http://apps.example/page?binuTag=1", null));
    route("/tagged", new MockResponse().setBody("t"));
    assertEquals("t", get("http://apps.example/tagged?binuTag=1&x=2", null));
    // binuTag is removed before sending: "?binuTag=1&x=2" goes out as "?x=2".
    assertEquals("GET http://apps.example/tagged?x=2 HTTP/1.1", take("GET", "/tagged", 5000).getRequestLine());
  }

  @Test
  public void relativeUrlsResolveAgainstTheOriginsFolder() {
    HttpUtil u = new HttpUtil();
    // A relative path resolves against the origin's folder, /dir/.
    assertEquals("http://apps.example/dir/b.png", u.getAbsoluteUrl("b.png", "http://apps.example/dir/a.xml"));
    assertEquals("http://apps.example/b.png", u.getAbsoluteUrl("b.png", "http://apps.example"));
    // A leading slash resolves from the host root.
    assertEquals("http://apps.example/b.png", u.getAbsoluteUrl("/b.png", "http://apps.example/dir/a.xml"));
  }

  @Test
  public void aProxyEntryWithABadPortIsSkipped() {
    String good = server.getHostName() + ":" + server.getPort();
    // The first entry's port "80a" isn't a number, so that entry is skipped and the next one is
    // used.
    route("/config/7", new MockResponse().setBody("{\"server\":\"" + server.getHostName() + ":80a," + good + "\"}"));
    assertTrue(init());
    assertEquals("http://" + good, Http.getProxyUrl());
  }

  @Test
  public void contextSendReleasesItsConnection() {
    OkHttpClient c = new OkHttpClient();
    route("/client", new MockResponse().setBody("ok"));
    c.newCall(new Request.Builder().url(server.url("/client")).build()).enqueue(new ContextSendCallback());
    // One idle connection means ContextSendCallback closed the response and the connection went
    // back to the pool.
    await(() -> c.connectionPool().idleConnectionCount() == 1);
  }
}
