package stubs;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the image optimizer (Deployment.mImageServer media.example with
 * R.string.binu_img_optimizer_str "/image/", the URLs nu.bi.binuproxy.ImageOptimizer builds):
 * GET /image/{opts}/{original url} fetches the original through the proxy's routes and scales it
 * to the w_ and h_ options (one of them keeps the aspect; both: c_fit fits inside, c_crop and
 * c_fill cover and cut the middle, c_scale stretches). An image that javax.imageio cannot read
 * (e.g. SVG) or options without a size get the original unchanged.
 */
final class ImageServer implements ProxyServer.Site {
  private static final Pattern URL = Pattern.compile("^\\w+://[^/]+/image/([^/]*)/(.+)$");
  private final ProxyServer proxy;

  ImageServer(ProxyServer proxy) {
    this.proxy = proxy;
  }

  @Override
  public Message serve(Message request) throws IOException {
    Matcher matcher = URL.matcher(request.target);
    if (!matcher.matches()) return Message.text(404, "Not Found", request.target);
    Message get = new Message();
    get.method = "GET";
    get.target = matcher.group(2);
    Message original = proxy.fetch(get);
    Map<String, String> options = new HashMap<>();
    for (String option : matcher.group(1).split(",")) {
      String[] pair = option.split("_", 2);
      if (pair.length == 2) options.put(pair[0], pair[1]);
    }
    int w = size(options.get("w")), h = size(options.get("h"));
    BufferedImage source = original.code == 200 && (w > 0 || h > 0) ? ImageIO.read(new ByteArrayInputStream(original.body)) : null;
    if (source == null) return original;
    int sw = source.getWidth(), sh = source.getHeight();
    double sx = (double) w / sw, sy = (double) h / sh;
    String crop = options.getOrDefault("c", "fit");
    double scale = w <= 0 ? sy : h <= 0 ? sx : crop.equals("crop") || crop.equals("fill") ? Math.max(sx, sy) : Math.min(sx, sy);
    int dw = Math.max(1, (int) Math.round(sw * scale)), dh = Math.max(1, (int) Math.round(sh * scale));
    if (w <= 0 || h <= 0 || !crop.equals("crop") && !crop.equals("fill") && !crop.equals("scale")) {
      w = dw;
      h = dh;
    } else if (crop.equals("scale")) {
      dw = w;
      dh = h;
    }
    boolean jpeg = String.valueOf(original.header("Content-Type")).contains("jpeg");
    BufferedImage scaled = new BufferedImage(w, h, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = scaled.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(source, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
    g.dispose();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ImageIO.write(scaled, jpeg ? "jpeg" : "png", bytes);
    return Message.response(200, "OK", jpeg ? "image/jpeg" : "image/png", bytes.toByteArray());
  }

  private static int size(String value) {
    try {
      return value == null ? 0 : Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
