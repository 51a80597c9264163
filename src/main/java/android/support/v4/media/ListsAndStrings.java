package android.support.v4.media;

import java.util.List;

/**
 * Shrunk helper: list access from the end and string joins.
 */
public final class ListsAndStrings {

  /** Element i places from the end: fromEnd(list, 1) is the last one. */
  public static Object fromEnd(List list, int i) {
    return list.get(list.size() - i);
  }

  public static String withNumber(int i, String s) {
    return s + i;
  }

  public static String concat(String a, String b) {
    return a + b;
  }

  public static String concat(String a, String b, String c) {
    return a + b + c;
  }

  public static String prefixed(String a, String b) {
    return a + b;
  }
}
