package telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.Util;

public final class SessionTracker {
    public long focusStart;
    public final ArrayList<FocusInterval> intervals;
    public final UsageDatabaseHelper database;
    public final String deviceId;
    public int navCount;

    public SessionTracker(Context context, TelemetrySnapshot snapshot) {
        intervals=new ArrayList<>();
        long time=snapshot.startTime;
        focusStart=time;
        deviceId=snapshot.device.androidId;
        // Tracking starts with one zero-length interval at the snapshot time.
        intervals.add(new FocusInterval(time, time, true));
        database=new UsageDatabaseHelper(context);

        SharedPreferences sPrefs=context.getSharedPreferences(BinuProxy.BINU_PREF_NAME, Context.MODE_PRIVATE);
        navCount=sPrefs.getInt("nav_count", 0);
    }

    /**
     * Clears the events of every old interval before dropping it, then starts one new interval and
     * saves navCount.
     */
    public final void resetIntervals(Context ctx, long time, long focusStart, boolean foreground) {
        for(FocusInterval interval: intervals) interval.events.clear();
        intervals.clear();
        intervals.add(new FocusInterval(time, focusStart, foreground));
        ctx.getSharedPreferences(BinuProxy.BINU_PREF_NAME, Context.MODE_PRIVATE).edit().putInt("nav_count", navCount).apply();
    }

    @Override
    public final String toString() {
        // time is read on every call, so two calls give different output.
        return "\"did\":"+ Util.jsonEncode(deviceId) +",\"appId\":"+ Util.jsonEncode(Integer.toString(BinuProxy.getBinuAppId())) +",\"time\":"+ System.currentTimeMillis() +",\"focusStart\":"+ focusStart +",\"a\":"+Util.jsonEncode(intervals) +",\"dataTest\":"+false;
    }
}
