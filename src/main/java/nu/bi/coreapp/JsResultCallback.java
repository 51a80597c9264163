/*
 * Casts each JavaScript evaluation result to String and passes it to ContentFragment.doNothing.
 */
package nu.bi.coreapp;

import android.webkit.ValueCallback;

public final class JsResultCallback implements ValueCallback {
  @Override
  public void onReceiveValue(Object value) {
    ContentFragment.doNothing((String) value);
  }
}
