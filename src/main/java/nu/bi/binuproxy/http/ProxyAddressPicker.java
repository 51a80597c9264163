/*
 * Chooses the proxy by trying the app config's proxy server first, then the deployment's secondary
 * proxies, keeping the first that accepts a TCP connection within two seconds. If none does, it
 * falls back to the primary address without probing it. Addresses are host or host:port strings,
 * and the default port comes from the proxy-protocol extra. toUrlString turns the chosen address
 * back into a URL.
 */
package nu.bi.binuproxy.http;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.ProxySettings;
import nu.bi.binuproxy.session.SessionManager;

public final class ProxyAddressPicker {

  public final InetSocketAddress proxyAddress;

  /**
   * Construction blocks on the network, for up to 2000 ms per address tried.
   */
  public ProxyAddressPicker() {
    ProxySettings settings = BinuProxy.getSettings();
    String proxyServer = SessionManager.getAppConfig().mProxyServer;
    // With no secondary proxies the string ends in ",", and split drops the trailing empty entry,
    // leaving only the primary.
    String addresses = proxyServer + "," + TextUtils.join(",", settings.mDeployment.mSecondaryProxies);
    InetSocketAddress chosenAddress = null;
    for (String addressText : addresses.split(",")) {
      // parseAddress returns null for bad input; connect then throws, and the catch moves on to
      // the next address.
      InetSocketAddress address = parseAddress(addressText.trim());
      try {
        Socket socket = new Socket();
        socket.connect(address, 2000);
        socket.close();
        address.toString();
        chosenAddress = address;
        break; // out of for loop
      } catch (Exception ignored) {
        Objects.toString(address);
      }
    }
    if (chosenAddress == null) {
      chosenAddress = parseAddress(proxyServer);
    }
    proxyAddress = chosenAddress;
  }

  public static InetSocketAddress parseAddress(String str) {
    InetSocketAddress address;
    String proxyProtocol = BinuProxy.getSettings().mExtras.get(ProxySettings.BINU_KEY_PROXY_PROTOCOL);
    try {
      String[] parts = str.split(":");
      int port;
      if (parts.length >= 2) {
        port = Integer.parseInt(parts[1]);
      } else {
        // Example: "p.host" gives port 80 when the protocol is "http", and 443 otherwise,
        // including when the extra is missing. "p.host:8080" gives 8080, and a non-numeric port
        // makes the method return null.
        port = Objects.equals(proxyProtocol, "http") ? 80 : 443;
      }
      address = new InetSocketAddress(parts[0], port);
    } catch (Exception ex) {
      ex.printStackTrace();
      address = null;
    }
    return address;
  }

  public final String toUrlString() {
    String proxyProtocol = BinuProxy.getSettings().mExtras.get(ProxySettings.BINU_KEY_PROXY_PROTOCOL);
    String hostname = proxyAddress.getHostName();
    int port = proxyAddress.getPort();
    boolean standardPort = (Objects.equals(proxyProtocol, "https") && port == 443) ||
            (Objects.equals(proxyProtocol, "http") && port == 80);
    return proxyProtocol + "://" + hostname + (standardPort ? "" : (":" + port));
  }

}
