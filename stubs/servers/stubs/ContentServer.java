package stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Stands in for the content host (apps.example, where R.string.homeUrl points): serves the files
 * of a folder at their path (app and page documents, stylesheets, images) with their type and
 * Last-Modified, answers If-Modified-Since with 304 and a missing file with 404.
 */
final class ContentServer implements ProxyServer.Site {
  private final Path root;

  ContentServer(Path root) {
    this.root = root.toAbsolutePath().normalize();
  }

  @Override
  public Message serve(Message request) throws IOException {
    String path = request.target.replaceFirst("^\\w+://[^/]*", "").replaceFirst("\\?.*", "");
    Path file = root.resolve(URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8).replaceFirst("^/+", "")).normalize();
    if (!file.startsWith(root) || !Files.isRegularFile(file)) return Message.text(404, "Not Found", path);
    if (!request.method.equals("GET") && !request.method.equals("HEAD")) return Message.text(405, "Method Not Allowed", request.method);
    Instant modified = Files.getLastModifiedTime(file).toInstant().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
    String since = request.header("If-Modified-Since");
    Message response = notModifiedSince(since, modified) ? Message.response(304, "Not Modified", null, new byte[0])
        : Message.response(200, "OK", java.net.URLConnection.guessContentTypeFromName(file.toString()),
            request.method.equals("HEAD") ? new byte[0] : Files.readAllBytes(file));
    response.headers.add(new String[] {"Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified.atZone(ZoneOffset.UTC))});
    return response;
  }

  private static boolean notModifiedSince(String since, Instant modified) {
    try {
      return since != null && !ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().isBefore(modified);
    } catch (DateTimeParseException e) {
      return false;
    }
  }
}
