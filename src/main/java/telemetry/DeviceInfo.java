package telemetry;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Locale;

import nu.bi.binuproxy.Util;

public final class DeviceInfo {
    public final String androidId, manufacturer, model, osVersion;
    public final int screenWidth, screenHeight;
    public final float screenDensity;
    public final ArrayList primaryList, secondaryList;

    public DeviceInfo(Context context) {
        manufacturer=Build.MANUFACTURER;
        model=Build.MODEL;
        osVersion=Build.VERSION.RELEASE;

        DisplayMetrics metrics=context.getResources().getDisplayMetrics();
        screenWidth=metrics.widthPixels;
        screenHeight=metrics.heightPixels;
        screenDensity=metrics.density;

        // Both lists start empty, and nothing in this class adds to them.
        primaryList=new ArrayList<>();
        secondaryList=new ArrayList<>();

        androidId=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public final String toString() {
        // androidId is not part of this array; TelemetrySnapshot emits it separately. Locale.US
        // keeps a dot as the decimal separator in the density.
        return String.format(Locale.US, "[%s, %s, %s, %d, %d, %.2f, %s, %s]",
            Util.jsonEncode(manufacturer),
            Util.jsonEncode(model),
            Util.jsonEncode(osVersion),
            screenWidth, screenHeight, screenDensity,
            Util.jsonEncode(primaryList),
            Util.jsonEncode(secondaryList)
        );
    }
}
