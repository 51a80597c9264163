package telemetry;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationUpdateListener implements LocationListener {
    public final LocationInfo target;
    public LocationUpdateListener(LocationInfo target) {
        this.target=target;
    }

    /**
     * Writes the fix straight into the LocationInfo given at construction, one field at a time.
     */
    @Override
    public final void onLocationChanged(Location loc) {
        target.latitude=loc.getLatitude();
        target.longitude=loc.getLongitude();
        target.time=loc.getTime();
        target.accuracy=loc.getAccuracy();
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
