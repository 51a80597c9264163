package nu.bi.coreapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import org.json.JSONArray;

import java.util.HashMap;

import nu.bi.binuproxy.session.SessionManager;

import okhttp3.RequestBody;

/**
 * Sends the package names of the installed apps, as a JSON array, with a PUT to "/other".
 */
public final class InstalledAppsTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
        JSONArray apps = new JSONArray();
        for (ApplicationInfo info : contexts[0].getPackageManager().getInstalledApplications(0)) {
            apps.put(info.packageName);
        }
        new OtherPutRequest(new HashMap<String, String>(), RequestBody.create(apps.toString(), SessionManager.jsonMediaType));
        return null;
    }
}
