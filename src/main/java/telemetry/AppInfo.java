package telemetry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.BuildConfig;
import nu.bi.binuproxy.ProxySettings;
import nu.bi.binuproxy.Util;

public final class AppInfo {
    public String appId, versionCode, versionName, channel, versionTag, buildId, referral, productCode;
    public long apkSize, lastUpdateTime, firstInstallTime;

    public AppInfo(Context context) {
        // These defaults remain whenever package info cannot be read.
        appId = "";
        versionCode = "";
        versionName = "";
        versionTag = BuildConfig.VERSION_TAG;
        apkSize = 0;
        lastUpdateTime = 0;
        firstInstallTime = 0;
        channel = "";
        buildId = "0";
        referral = "";
        productCode = "SW";

        PackageInfo pInfo;
        try {
            pInfo=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
        } catch(Throwable ex) {
            pInfo=null;
        }

        if(pInfo!=null) {
            ProxySettings settings= BinuProxy.getSettings();
            appId=Integer.toString(BinuProxy.getBinuAppId());
            versionCode=Integer.toString(pInfo.versionCode);
            versionName=pInfo.versionName;
            // The current value is passed as the fallback for the extras lookup.
            versionTag= Util.getOrDefault(settings.mExtras, ProxySettings.BINU_KEY_VERSION_TAG, versionTag);

            // Package times are in milliseconds; dividing by 1000 gives seconds, e.g. 1500 ms
            // becomes 1.
            lastUpdateTime=pInfo.lastUpdateTime/1000;
            firstInstallTime=pInfo.firstInstallTime/1000;

            // Size of the installed APK file
            try{
                ApplicationInfo info=context.getPackageManager().getApplicationInfo(context.getPackageName(),0);
                File apk=new File(info.publicSourceDir);
                apkSize=apk.length();
            } catch (PackageManager.NameNotFoundException ex) {}

            buildId= Util.getOrDefault(settings.mExtras, ProxySettings.BINU_KEY_BUILD_ID, buildId);
            referral= Util.getOrDefault(settings.mExtras, ProxySettings.BINU_KEY_REFERRAL, referral);
            channel= Util.getOrDefault(settings.mExtras, ProxySettings.BINU_KEY_CHANNEL, channel);
            productCode= Util.getOrDefault(settings.mExtras, ProxySettings.BINU_KEY_PRODUCT_CODE, productCode);
        }
    }

    @Override public final String toString() {
        // Fields are positional. The empty string after channel holds a fixed slot, so the order
        // must not change.
        return "[" +
            Util.jsonEncode(appId) + ", " +
            Util.jsonEncode(versionCode) + ", " +
            Util.jsonEncode(versionName) + ", " +
            apkSize + ", " +
            lastUpdateTime + ", " +
            firstInstallTime + ", " +
            Util.jsonEncode(channel) + ", " +
            Util.jsonEncode("") + ", " +
            Util.jsonEncode(versionTag) + ", " +
            Util.jsonEncode(buildId) + ", " +
            Util.jsonEncode(referral) + ", " +
            Util.jsonEncode(productCode) +
            ']';
    }
}
