/*
 * Forwards lifecycle events of one Activity to SessionManager: start, stop and destroy only for
 * the tracked activity, and resume for any activity. On destroy it also unregisters the network
 * receiver, unregisters itself and clears BinuProxy.instance.
 */
package nu.bi.binuproxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import nu.bi.binuproxy.session.SessionManager;

public final class ProxyActivityCallbacks implements Application.ActivityLifecycleCallbacks {

  public final Activity activity;
  
  public ProxyActivityCallbacks(Context context) {
    // The context must be an Activity, or the cast throws ClassCastException.
    this.activity = (Activity) context;
  }

  @Override
  public final void onActivityCreated(Activity activity, Bundle bundle) {
  
  }

  @Override
  public final void onActivityDestroyed(Activity activity) {
    // Other activities in the application are ignored; the match is by identity.
    if (activity == this.activity) {
      SessionManager.onLifecycleEvent(activity, BinuProxy.Event.ON_DESTROY);
      if (BinuProxy.networkReceiver != null) {
        activity.getApplicationContext().unregisterReceiver(BinuProxy.networkReceiver);
        // Cleared so a later destroy does not try to unregister the same receiver again.
        BinuProxy.networkReceiver = null;
      }
      activity.getApplication().unregisterActivityLifecycleCallbacks(this);
      BinuProxy.instance = null;
    }
  }

  @Override
  public final void onActivityPaused(Activity activity) {
  
  }

  @Override
  public final void onActivityResumed(Activity activity) {
    // Unlike the other events, resume is not filtered by activity.
    SessionManager.onLifecycleEvent(activity, BinuProxy.Event.ON_RESUME);
  }

  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  
  }

  @Override
  public final void onActivityStarted(Activity activity) {
    if (activity == this.activity) {
      SessionManager.onLifecycleEvent(activity, BinuProxy.Event.ON_START);
    }
  }

  @Override
  public final void onActivityStopped(Activity activity) {
    if (activity == this.activity) {
      SessionManager.onLifecycleEvent(activity, BinuProxy.Event.ON_STOP);
    }
  }
}
