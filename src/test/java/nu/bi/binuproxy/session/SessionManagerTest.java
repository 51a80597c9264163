package nu.bi.binuproxy.session;

import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import java.util.Map;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.ProxyTestBase;
import nu.bi.binuproxy.http.Http;
import nu.bi.binuproxy.session.AppConfig.DomainAction;
import nu.bi.binuproxy.session.AppConfig.DomainActionType;

import okhttp3.ConnectionPool;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;

import static nu.bi.binuproxy.session.AppConfig.DomainAction.*;
import static org.junit.Assert.*;

public class SessionManagerTest extends ProxyTestBase {

  long stored() {
    return DatabaseUtils.queryNumEntries(SessionManager.tracker.database.getReadableDatabase(), "usage");
  }

  @Test
  public void usageIsQueuedPushedAndClientDeletedOnStop() throws Exception {
    assertTrue(init());
    // a failed push goes to the queue
    route("/usage", new MockResponse().setResponseCode(503));
    SessionManager.onNavigate(activity, null, null);
    assertNotNull(take("PUT", "/usage", 5000));
    await(() -> stored() == 1);

    // the next online navigation sends the queue, then the current usage
    route("/usage", new MockResponse().setBody("ok"));
    SessionManager.onNavigate(activity, "http://apps.example/a.xml", "A");
    assertEquals(1, stored()); // within the log interval only the url is kept
    SessionManager.onNavigate(activity, null, null);
    assertEquals(0, stored());
    // the backlog and the current usage are sent at once, so they may arrive in either order
    JSONObject u1 = new JSONObject(take("PUT", "/usage", 5000).getBody().readUtf8());
    JSONObject u2 = new JSONObject(take("PUT", "/usage", 5000).getBody().readUtf8());
    assertEquals("dev1", u2.getString("did"));
    assertEquals(1, Math.max(events(u1), events(u2))); // one page event, in the current usage
    ConnectionPool pool = SessionManager.httpClient.connectionPool();
    await(() -> pool.idleConnectionCount() == pool.connectionCount()); // replies are closed

    // the activity stops: usage flushed, client state deleted; offline usage is kept
    setNetwork(-1);
    controller.pause().stop();
    assertNotNull(take("PUT", "/usage", 5000));
    RecordedRequest delete = take("DELETE", "/client", 5000);
    assertEquals(2, new JSONObject(delete.getBody().readUtf8()).getInt("v"));
    controller.start();
    SessionManager.onNavigate(activity, null, null);
    assertEquals(1, stored());

    controller.pause().stop().destroy();
    assertNull(BinuProxy.networkReceiver);
    assertNull(BinuProxy.instance);
  }

  @Test
  public void usageIsStoredWhileHttpIsNotReady() {
    assertTrue(init());
    Http.retrofit = null; // as before Http.init has run
    SessionManager.onNavigate(activity, null, null);
    assertEquals(1, stored());
  }

  @Test
  public void cclDomainRules() {
    assertTrue(init());
    AppConfig cfg = SessionManager.getAppConfig();
    assertEquals(3, cfg.cclConfig.domainRules.size()); // the short entry is skipped
    assertEquals("bye", cfg.getCCLExitText("x"));
    assertEquals("blocked", cfg.getCCLBlockedText("blocked"));
    assertActions(cfg.getCCLDomainActions("news.example"), BLOCKED, BLOCKED);
    assertActions(cfg.getCCLDomainActions("ok.example"), ALLOW, ALLOW); // a plain host wins over a wildcard
    assertActions(cfg.getCCLDomainActions("EXIT.test"), EXIT, ALLOW);
    assertActions(cfg.getCCLDomainActions("example"), ALLOW, ALLOW);
    // without ccl every host exits to the browser
    assertActions(new AppConfig("{\"server\":\"p:1\"}").getCCLDomainActions("a.b"), EXIT, ALLOW);
    // an entry that is not an array is skipped
    String cfg2 = "{\"server\":\"p:1\",\"ccl\":{\"domains\":[\"a.b\",[\"a.b\",\"n\",\"n\"]]}}";
    assertActions(new AppConfig(cfg2).getCCLDomainActions("a.b"), BLOCKED, BLOCKED);
  }

  static int events(JSONObject usage) throws Exception {
    return usage.getJSONArray("a").getJSONArray(0).getInt(4);
  }

  static void assertActions(Map<DomainActionType, DomainAction> a, DomainAction nav, DomainAction res) {
    assertEquals(nav, a.get(DomainActionType.NAVIGATION));
    assertEquals(res, a.get(DomainActionType.RESOURCE));
  }
}
