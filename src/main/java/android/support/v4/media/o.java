package android.support.v4.media;

import java.util.List;

/**
 * Shrunk helper: list access from the end and string joins.
 */
public final class o {

  /** Element i places from the end: f(list, 1) is the last one. */
  public static Object f(List list, int i) {
    return list.get(list.size() - i);
  }

  public static String g(int i, String s) {
    return s + i;
  }

  public static String m(String a, String b) {
    return a + b;
  }

  public static String n(String a, String b, String c) {
    return a + b + c;
  }

  public static String B(String a, String b) {
    return a + b;
  }
}
