/*
 * Stores each connectivity or free-status change from the proxy in Util, then refreshes the banner
 * so it reads the new status.
 */
package nu.bi.coreapp;

import nu.bi.binuproxy.BinuProxy;

public final class NetworkChangeListener implements BinuProxy.OnNetworkChangeListener {
    public NetworkChangeListener() {
    }

    @Override
    public final void onConnectivityChange(BinuProxy.NetStatus s) {
        Util.setNetStatus(s);
        Banner.update();
    }

    @Override
    public final void onFreeStatusChanged(BinuProxy.FreeStatus s) {
        Util.setFreeStatus(s);
        Banner.update();
    }
}
