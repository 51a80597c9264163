package telemetry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.TimeZone;

import nu.bi.binuproxy.Util;

public final class LocationInfo {
    public final String countryIso, locale, timeZoneId;
    public double latitude, longitude;
    public long time; // UTC time of fix
    public float accuracy;
    /** Listener of the last single update requested; a newer request replaces it. */
    public static LocationUpdateListener pendingListener;

    public LocationInfo(Context ctx, Location loc, String networkCountryIso) {
        LocationUpdateListener locListener=new LocationUpdateListener(this);

        // With no cached fix, every field starts at zero and a single coarse update is requested.
        // That update arrives later on the main looper and overwrites these fields.
        if(loc==null) {
            latitude=0;
            longitude=0;
            time=0;
            accuracy=0;
            // Without permission, or with location switched off, the zero values stay in place.
            if(ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
                LocationManager mLocManager=(LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
                if(isLocationEnabled(ctx, mLocManager)) {
                    Criteria crit = new Criteria();
                    crit.setAccuracy(Criteria.ACCURACY_COARSE);
                    System.out.println("Requesting location update");
                    if (pendingListener != null) mLocManager.removeUpdates(pendingListener);
                    pendingListener = locListener;
                    mLocManager.requestSingleUpdate(crit, locListener, ctx.getMainLooper());
                }
            }
        } else {
            latitude=loc.getLatitude();
            longitude=loc.getLongitude();
            time=loc.getTime();
            accuracy=loc.getAccuracy();
        }

        // Get user-preferred locale
        Locale uLocale=ctx.getResources().getConfiguration().getLocales().get(0);
        // Language and country are joined by a hyphen, e.g. "en-US". An empty country gives "en-".
        locale=uLocale.getLanguage()+"-"+uLocale.getCountry();

        countryIso=networkCountryIso;
        timeZoneId=TimeZone.getDefault().getID();
    }

    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled(Context c, LocationManager lm) {
        // Before API 28, location counts as enabled when the secure mode setting is not off. A
        // missing setting reads as off.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) return lm.isLocationEnabled();
        return Settings.Secure.getInt(c.getContentResolver(),
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF)!=Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public final String toString() {
        // Locale.US keeps a dot as the decimal separator, so the array stays valid JSON.
        // Coordinates are rounded to two places.
        return String.format(Locale.US,
            "[%.2f,%.2f,%s,%s,%s,%d,%.2f]",
            latitude, longitude,
            Util.jsonEncode(countryIso), Util.jsonEncode(locale), Util.jsonEncode(timeZoneId),
            time, accuracy
        );
    }
}
