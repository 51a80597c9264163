/*
 * Static helpers for extracting a URL's host, gzip compression, reading raw resources, building
 * JSON text, parsing integers and supplying defaults.
 */
package nu.bi.binuproxy;

import android.content.Context;
import android.content.res.Resources;
import android.util.JsonWriter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class Util {
  static public String getDomain(String url) {
    if (url == null || url.isEmpty()) {
      return url;
    }
    
    try {
      URL u = new URL(url);
      url = u.getHost();
    }
    catch (MalformedURLException mue) {
      url= "";
    }
    
    return url;
  }
  
  static public byte[] compress(byte[] data) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
    OutputStream stream = new GZIPOutputStream(bos);
    stream.write(data);
    // Closing the gzip stream writes its trailer, so the bytes are read only afterwards.
    stream.close();
    data = bos.toByteArray();
    bos.close();
    return data;
  
  }
  
  static public String readRawFile(Context context, @RawRes int rfile) {
    byte[] data = new byte[512];
    Resources res = context.getResources();
    InputStream inputStream = res.openRawResource( rfile);
    ByteArrayOutputStream buff = new ByteArrayOutputStream();
    int numBytes;
    try {
      // Reads 512-byte chunks until read returns -1 at the end of the stream.
      for (numBytes = inputStream.read(data); numBytes > 0; numBytes = inputStream.read(data)) {
        buff.write(data, 0, numBytes);
      }
      inputStream.close();
    } catch (IOException ie) {
      Log.e("Util", "readRawFile: Error reading " + res.getResourceName(rfile), ie);
      return "";
    }
    // Bytes are decoded with the platform default charset.
    return buff.toString();
  }
  
  static public String jsonEncode(List list) {
    if (list == null || list.isEmpty()) {
      return "[]";
    }
    
    StringBuilder b = new StringBuilder("[");
    Object elem;
    for (int i = 0; i < list.size(); i++) {
      elem = list.get(i);
      // Each element's toString is inserted as it is, so elements must already be JSON text.
      b.append(elem.toString()).append(',');
    }
    
    // Turns the trailing comma into the closing bracket, so elements 1 and 2 give "[1,2]".
    b.setCharAt(b.length()-1, ']');
    return b.toString();
  }
  
  static public String jsonEncode(String s) {
    StringWriter stringWriter = new StringWriter();
    JsonWriter jsonWriter = new JsonWriter(stringWriter);
    try {
      // Wrapping the value in an array lets JsonWriter, which needs an array or object at the top
      // level, write a lone string.
      jsonWriter.beginArray().value(s).endArray();
    } catch (Throwable tr) {
      Log.e("Util", "Unable to JSON-encode string \"" + s + "\"");
    }
    String sj = stringWriter.toString();
    // Dropping the outer brackets leaves the quoted, escaped string, so the input a"b comes back
    // as "a\"b" with its quotes.
    return sj.substring(1, sj.length()-1);
  }
  
  static public int getIntValue(String value, int defaultValue) {
    if (value != null) {
      try {
        // "12" gives 12; "x" is logged and the default is kept.
        defaultValue = Integer.parseInt(value);
      }
      catch (NumberFormatException nfe) {
        Log.e("Util", "getIntValue: ", nfe);
      }
    }
    return defaultValue;
  }
  
  static public <T> T defaultIfNull(@Nullable T value, @NonNull T defaultValue) {
    if (value == null) {
      value = defaultValue;
    }
    return value;
  }
  
  /**
   * A key that is present but mapped to null returns null, not defaultValue.
   */
  static public <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
    if (map.containsKey(key)) {
      return map.get(key);
    }
    else {
      return defaultValue;
    }
  }
}
