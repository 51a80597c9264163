package telemetry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;

import java.util.Locale;

import nu.bi.binuproxy.Util;

public final class TelemetrySnapshot {
    public final long startTime;
    public final NetworkState network;
    public final AppInfo app;
    public final DeviceInfo device;
    public final LocationInfo location;
    public final String appId;

    public TelemetrySnapshot(Context context, long time) {
        startTime=time;

        // Network state is collected first, because its country code feeds into LocationInfo.
        network=NetworkState.collect(context);
        String isoCountryCode=network.networkCountryIso;
        LocationManager mLocManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location loc = null;
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_COARSE);
        String provider=mLocManager.getBestProvider(crit, true);
        // A cached fix is read only when there is a provider, location is enabled and coarse
        // permission is granted. Otherwise loc stays null and LocationInfo requests an update.
        if(provider!=null && LocationInfo.isLocationEnabled(context,mLocManager) && (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED))
            loc=mLocManager.getLastKnownLocation(provider);
        location=new LocationInfo(context, loc, isoCountryCode);
        app=new AppInfo(context);
        device=new DeviceInfo(context);

        appId="";
    }

    public final String buildPayload() {
        // Returns object members without surrounding braces; toString adds them. Nested parts are
        // written by their own toString.
        return String.format(Locale.US,
            "\"did\":%s,\"aid\":%s,\"ux\":%s,\"c\":%s,\"a\":%s,\"d\":%s,\"l\":%s,\"mid\":%s",
            Util.jsonEncode(device.androidId), Util.jsonEncode(appId), Util.jsonEncode(""),
            network, app, device, location, Util.jsonEncode("")
        );
    }
    @Override public final String toString() { return "{"+buildPayload()+"}"; }
}
