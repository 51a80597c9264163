package telemetry;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationUpdateListener implements LocationListener {
    public final LocationInfo targetCtx;
    public LocationUpdateListener(LocationInfo ctx) {
        targetCtx=ctx;
    }

    /**
     * Writes the fix straight into the LocationInfo given at construction, one field at a time.
     */
    @Override
    public final void onLocationChanged(Location loc) {
        targetCtx.latitude=loc.getLatitude();
        targetCtx.longitude=loc.getLongitude();
        targetCtx.time=loc.getTime();
        targetCtx.accuracy=loc.getAccuracy();
        System.out.println("location update: "+loc.toString());
    }

    /**
     * Provider changes are ignored; only a delivered fix updates the target.
     */
    @Override
    public final void onProviderDisabled(String s) {}
    @Override
    public final void onProviderEnabled(String s) {}
    @Override
    public final void onStatusChanged(String s, int i, Bundle b) {}
}
