/*
 * Initialises the session manager, then the HTTP layer, then sends the context, all on a
 * background thread. Back on the UI thread it stores the Boolean outcome in
 * BinuProxy.isInitialised and tells the registered listener, if there is one.
 */
package nu.bi.binuproxy;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import nu.bi.binuproxy.http.Http;
import nu.bi.binuproxy.http.HttpUtil;
import nu.bi.binuproxy.session.SessionManager;

public final class InitTask extends AsyncTask<Object, Void, Object> {
  
  public InitTask() {
  }
  
  @Override
  public Object doInBackground(Object[] params) {
    // The caller must pass a Context as the first argument.
    Context context = (Context)params[0];
    try {
      SessionManager.init(context);
      Http.init(context);
      HttpUtil.sendBinuContext(true);
    } catch(Exception exception) {
      Log.e("BinuProxy", "Initialisation failed", exception);
      // Any failure clears BinuProxy.instance and yields false.
      BinuProxy.instance = null;
      return Boolean.valueOf(false);
    }
    return Boolean.valueOf(true);
  }
  
  @Override
  public void onPostExecute(Object result) {
    BinuProxy.isInitialised = ((Boolean)result).booleanValue();
    if(BinuProxy.initFinishedListener != null) {
      if(BinuProxy.isInitialised)
        BinuProxy.initFinishedListener.onSuccess();
      else
        BinuProxy.initFinishedListener.onFailure();
    }
  }
}
