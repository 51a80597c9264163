package nu.bi.binuproxy.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import telemetry.NetworkState;

/**
 * The one receiver of connectivity changes. Each change collects the network state, which updates
 * the net and free status in SessionManager and tells BinuProxy's listener.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

  public static NetworkChangeReceiver instance;

  public static synchronized NetworkChangeReceiver getInstance() {
    if (instance == null) {
      instance = new NetworkChangeReceiver();
    }
    return instance;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    NetworkState.collect(context);
  }
}
