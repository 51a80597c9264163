/*
 * Takes the result of an install referrer connection, puts the referrer string into the proxy
 * settings' extras under the referral key, and writes to the install_referrer pref how many tries
 * remain. The connection is ended after the pref is written, whether or not the read succeeded.
 */
package referrer;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.ProxySettings;

/**
 * Reads the install referrer once. The pref install_referrer holds the tries left: 0 after the
 * referrer was read, one less after each failed try.
 */
public final class ReferrerStateListener implements InstallReferrerStateListener {
  public final InstallReferrerClient client;
  public final SharedPreferences pref;
  public final int tries;

  public ReferrerStateListener(InstallReferrerClient client, SharedPreferences pref, int tries) {
    this.client = client;
    this.pref = pref;
    this.tries = tries;
  }

  @Override
  public void onInstallReferrerSetupFinished(int responseCode) {
    // Counts this call as a failed try until the read succeeds; for example, tries 2 stores 1
    // after a non-OK response or a RemoteException.
    int left = tries - 1;
    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
      try {
        String referrer = client.getInstallReferrer().getInstallReferrer();
        BinuProxy.getSettings().mExtras.put(ProxySettings.BINU_KEY_REFERRAL, referrer);
        // Zero records that the referrer was read, whatever tries were left.
        left = 0;
      } catch (RemoteException re) {
        Log.e("ReferrerStateListener", "getInstallReferrer failed", re);
      }
    }
    // apply updates the in-memory prefs at once, so a read right after this call already sees the
    // new count.
    pref.edit().putInt("install_referrer", left).apply();
    client.endConnection();
  }

  @Override
  public void onInstallReferrerServiceDisconnected() {
  }
}
