package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Stands in for the config server: GET {configUrl}/config/{appId}, which
 * nu.bi.binuproxy.session.SessionManager.init reads into AppConfig and CclConfig. For an app id in
 * the "apps" setting it answers JSON with "server" (the proxy stand-in's address), "datafreeHni",
 * "error" and "ccl" (exit, block, domains) built from the settings; any other id gets 404.
 */
final class ConfigServer implements ProxyServer.Site {
  private final Properties settings;
  private final String server;

  ConfigServer(Properties settings, String server) {
    this.settings = settings;
    this.server = server;
  }

  @Override
  public Message serve(Message request) {
    String path = request.target.replaceFirst("^\\w+://[^/]*", "").replaceFirst("\\?.*", "");
    if (!path.startsWith("/config/")) return Message.text(404, "Not Found", path);
    if (!request.method.equals("GET")) return Message.text(405, "Method Not Allowed", request.method);
    String appId = path.substring("/config/".length());
    if (!list(settings, "apps").contains(appId)) return Message.text(404, "Not Found", "unknown app id " + appId);
    List<String> rules = new ArrayList<>();
    // "pattern navigation resource" per rule, e.g. "*.blocked.example n n, exit.example e y"
    for (String rule : list(settings, "ccl.domains")) {
      rules.add(Arrays.stream(rule.split("\\s+")).map(ConfigServer::quote).collect(Collectors.joining(",", "[", "]")));
    }
    String json = "{\"server\":" + quote(server)
        + ",\"datafreeHni\":" + list(settings, "datafreeHni").stream().map(ConfigServer::quote).collect(Collectors.joining(",", "[", "]"))
        + ",\"error\":" + quote(settings.getProperty("error", ""))
        + ",\"ccl\":{\"exit\":" + quote(settings.getProperty("ccl.exit", ""))
        + ",\"block\":" + quote(settings.getProperty("ccl.block", ""))
        + ",\"domains\":[" + String.join(",", rules) + "]}}";
    return Message.response(200, "OK", "application/json", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  /** The non-empty entries of a comma-separated setting. */
  static List<String> list(Properties settings, String key) {
    return Arrays.stream(settings.getProperty(key, "").split(",")).map(String::trim)
        .filter(s -> !s.isEmpty()).collect(Collectors.toList());
  }

  private static String quote(String text) {
    return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
  }
}
