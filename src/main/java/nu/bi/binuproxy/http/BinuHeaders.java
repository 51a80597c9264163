/*
 * Builds the X-Binu request header from shared request state, plus X-Binu-Context when session
 * context is sent, and reads a flags value back out of a response's X-Binu header. Several global
 * switches raise flag bits or force the context to be sent.
 */
package nu.bi.binuproxy.http;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.Util;
import nu.bi.binuproxy.session.SessionManager;

public class BinuHeaders {
  public static boolean firstRequest = true;
  
  /**
   * Synchronized so that only one caller sees firstRequest set and clears it.
   */
  public static synchronized HashMap buildHeaders(boolean sendContext, int flags) {
    
    // The first call in the process always sends the context.
    if (firstRequest) {
      firstRequest= false;
      flags |= 0x000100;
      sendContext= true;
    }
    
    if (!Http.APP_NET_CHANGE_SENT) {
      flags |= 0x001000;
      sendContext = true;
    }
    
    if (BinuProxy.getSettings().useOptTrace()) {
      flags |= 0x000008;
    }
    
    if (Http.IMAGE_REQUEST_RESEND) {
      sendContext = true;
    }
    
    if (BinuProxy.FREE_STATUS == BinuProxy.FreeStatus.FREE) {
      flags |= 0x100000;
    }
    
    byte[] sessionData = null;
    if (sendContext && SessionManager.getSession() != null) {
      // Context goes out only if a session exists. Compression adds bit 0x1, so a 2000-byte
      // session is sent gzipped with flags including 0x7, while a failed compression leaves it raw
      // with 0x6.
      flags |= 0x0006;
      
      sessionData = SessionManager.getSession().getBytes();
      
      if (sessionData.length > 1024) {
        try {
          sessionData = Util.compress(sessionData);
          flags |= 0x0007;
        }
        catch (IOException ie) {
          Log.e("BinuHeaders", "getBinuHeaders: session data compression failed", ie);
        }
      }
    }
    
    HashMap headerMap = new HashMap();
    // echo and t both carry the current time, and auth formats null as the text null. A first
    // request with a small session and no other switches set prints flags=0x106.
    headerMap.put("X-Binu", String.format(Locale.US,
        "proto=%d, did=%s, appId=%s, flags=%#x, echo=%s, auth=%s, t=%d",
        3,                           // protocol version
        SessionManager.getDeviceId(),    // device ID
        BinuProxy.getBinuAppId(),        // app ID
        flags,                       // request flags
        System.currentTimeMillis(),  // echo
        null,                        // session auth
        System.currentTimeMillis()   // request time
        ));
    if (sendContext && sessionData != null) {
      headerMap.put("X-Binu-Context", Base64.encodeToString(sessionData, Base64.NO_WRAP));
    }
    
    return headerMap;
  }
  
  public static Map<String, String> getHeaders(boolean sendContext) {
    return buildHeaders(sendContext, 0);
  }
  
  /**
   * Splits on commas, then each part on its first '=', and decodes the value of the first part
   * named flags or of a part with no '='. So "proto=3, flags=0x10000" gives 65536, while null,
   * empty, unmatched or undecodable input gives 0.
   */
  public static int parseFlags(String binuHeader) {
    /* Look for something that may look like flags */
    if (binuHeader != null && !binuHeader.isEmpty()) {
      String[] parts = binuHeader.split(", *");
      String[] elem;
      int len;
      for (String part : parts) {
        elem = part.split(" *= *", 2);
        len = elem.length;
        if (elem[0].equals("flags") || len == 1) {
          try {
            return Integer.decode(elem[(len == 1) ? 0 : 1]);
          }
          catch (Exception ex) {
            Log.e("BinuHeaders", "getBinuHeaderFlags: " + part, ex);
            return 0;
          }
        }
      }
    }
    
    return 0;
  }
}
