package telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Objects;

import nu.bi.binuproxy.Util;
import nu.bi.binuproxy.session.SessionManager;

/**
 * An immutable snapshot of telephony and connectivity state. roaming is 1 or 0, or -1 when there
 * is no active network.
 */
public final class NetworkState {
    public final String networkOperatorName;
    public final String simOperatorName;
    public final String connectionType;
    public final NetworkInfo networkInfo;
    public final String networkOperator;
    public final String networkCountryIso;
    public final String simOperator;
    public final int roaming;
    public final int phoneCount;

    public NetworkState(
            String networkOperatorName,
            String simOperatorName,
            String connectionType,
            NetworkInfo networkInfo,
            String networkOperator,
            String networkCountryIso,
            String simOperator,
            int roaming,
            int phoneCount
    ) {
        this.networkOperatorName=networkOperatorName;
        this.simOperatorName=simOperatorName;
        this.connectionType=connectionType;
        this.networkInfo=networkInfo;
        this.networkOperator=networkOperator;
        this.networkCountryIso=networkCountryIso;
        this.simOperator=simOperator;
        this.roaming=roaming;
        this.phoneCount=phoneCount;
    }

    /**
     * Capture the current network state and store it on SessionManager.
     */
    public static NetworkState collect(Context ctx) {
        String connectionType="";
        NetworkInfo networkInfo;
        int roaming=-1, phoneCount;
        TelephonyManager mTelManager=(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperatorName=mTelManager.getNetworkOperatorName();
        String simOperatorName=mTelManager.getSimOperatorName();
        String networkOperator=mTelManager.getNetworkOperator();
        String networkCountryIso=mTelManager.getNetworkCountryIso();
        String simOperator=mTelManager.getSimOperator();
        ConnectivityManager mConManager=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo=mConManager.getActiveNetworkInfo(); // This may be blocked
        // Sometimes networkInfo will be blocked; in this case, try again.
        if(networkInfo!=null && networkInfo.getDetailedState()== NetworkInfo.DetailedState.BLOCKED) networkInfo=mConManager.getActiveNetworkInfo();
        if(networkInfo!=null) {
            // Type and subtype are joined with a hyphen, e.g. "MOBILE-LTE". A null or empty
            // subtype leaves just the type.
            connectionType=networkInfo.getTypeName();
            String subName=networkInfo.getSubtypeName();
            if(subName!=null && !subName.isEmpty()) connectionType+="-"+subName;
            roaming=(networkInfo.isRoaming())?1:0;
        }
        // This is read even when there is no active network.
        phoneCount=mTelManager.getPhoneCount();

        // These two results are discarded and have no effect on the returned state.
        Objects.toString(networkInfo);
        String.format("pollNetwork: roaming=%d slots=%d", roaming, phoneCount);
        NetworkState networkState = new NetworkState(
                networkOperatorName, simOperatorName,
                connectionType, networkInfo,
                networkOperator, networkCountryIso, simOperator,
                roaming, phoneCount
        );
        // Published before returning, so each call replaces the session's network status.
        SessionManager.updateNetworkStatus(networkState);

        return networkState;
    }

    @Override
    public final String toString() {
        // Fields are positional, and networkCountryIso and networkInfo are left out. roaming and
        // phoneCount are sent as strings.
        return "["+
                Util.jsonEncode(networkOperatorName)+", "+
                Util.jsonEncode(simOperatorName)+", "+
                Util.jsonEncode(connectionType)+", "+
                Util.jsonEncode(networkOperator)+", "+
                Util.jsonEncode(simOperator)+", "+
                Util.jsonEncode(Integer.toString(roaming))+", "+
                Util.jsonEncode(Integer.toString(phoneCount))+
        "]";
    }
}
