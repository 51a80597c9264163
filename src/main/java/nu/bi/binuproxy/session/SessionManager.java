/*
 * Holds the process-wide session state in static fields and drives usage reporting. init must run
 * first: it builds the telemetry snapshot and tracker, fetches the AppConfig synchronously and
 * derives net and free status, and until it succeeds the other entry points return early or give
 * defaults. onNavigate records URLs in the tracker's last focus interval. Once the log interval
 * has passed, it closes that interval and either stores its JSON in the SQLite usage table while
 * offline, or drains that table and pushes every record over HTTP. A lifecycle stop flushes the
 * interval and deletes the client state on the server.
 */
package nu.bi.binuproxy.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.NetworkInfo;
import android.support.v4.media.ListsAndStrings;
import android.util.Log;

import androidx.annotation.Nullable;

import telemetry.FocusInterval;
import telemetry.NetworkState;
import telemetry.SessionTracker;
import telemetry.TelemetrySnapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.ProxySettings;
import nu.bi.binuproxy.TrackAttributes;
import nu.bi.binuproxy.http.BinuHeaders;
import nu.bi.binuproxy.http.Http;
import nu.bi.binuproxy.http.HttpUtil;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
Stores full session info as session tracker in memory and persists.
 */
@SuppressWarnings({"WeakerAccess", "SameReturnValue"})
public abstract class SessionManager {

	public static TelemetrySnapshot session;
	public static SessionTracker tracker;
	public static BinuProxy.NetStatus netStatus;
	public static BinuProxy.FreeStatus freeStatus;
	public static AppConfig appConfig;
	public static OkHttpClient httpClient;
	// Set to true only after the config fetch and the first status update succeed; an exception in
	// init leaves it false, so tracking calls do nothing.
	public static boolean initialized = false;

	public static final MediaType jsonMediaType = MediaType.parse("application/json");

	/**
	 * Initialize the session manager, fetches config, does telemetry + device snapshots, needs internet
	 * @param context Application context
	 */
	public static void init(Context context) {
		session = new TelemetrySnapshot(context, System.currentTimeMillis());
		tracker = new SessionTracker(context, session);
		netStatus = BinuProxy.NetStatus.UNKNOWN;

		OkHttpClient.Builder b = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS);
		// Cleared before the blocking fetch, so a repeated init disables tracking until the new
		// config is in place.
		initialized = false;
		httpClient = b.build();

		// retrieve AppConfig from server
		ProxySettings settings = BinuProxy.getSettings();
		// The URL is the configured config base, then "/config/", then the app id; base B and id
		// 42 give B/config/42.
		Request req = new Request.Builder()
				.url(settings.mExtras.get(ProxySettings.BINU_KEY_CONFIG_URL) + "/config/" + BinuProxy.getBinuAppId())
				.headers(Headers.of(BinuHeaders.getHeaders(true)))
				.build();

		Objects.toString(req.url());
		// execute blocks the calling thread until a response arrives or a 30 second timeout
		// expires; try-with-resources closes the response after the body is read.
		try (Response resp = httpClient.newCall(req).execute()) {
			if (resp.body() == null) throw new RuntimeException("empty appConfig");
			appConfig = new AppConfig(resp.body().string());
			// Status is derived only after appConfig is set, because the free status depends on
			// its free HNI set.
			updateNetworkStatus(session.network);
		}
		catch (IOException e) {
			// A network failure surfaces as a RuntimeException and leaves initialized false.
			throw new RuntimeException("failed getting appConfig",e);
		}
		initialized=true;
	}

	/** Push a lifecycle event (ON_START, ON_STOP)
	 *  1. onStop: flush usage and DELETE client state on server
	 *  2. onStart: start new state/interval
	 *
	 * */
	public static void onLifecycleEvent(Context context, BinuProxy.Event event) {
		if (!initialized) return;

		event.name();
		switch (event) {

			case ON_START:
				long now = System.currentTimeMillis();
				// Restarting the focus clock and the last interval's start keeps time spent in the
				// background out of that interval.
				tracker.focusStart = now;
				session = new TelemetrySnapshot(context, now); // new session snapshot
				FocusInterval fi = (FocusInterval) ListsAndStrings.fromEnd(tracker.intervals, 1); // current interval
				if (fi != null) {
					fi.start = now;
					// An interval not yet marked foreground becomes foreground on start unless the
					// network is known to be offline; one already true stays true.
					if (!fi.foreground) fi.foreground = (netStatus != BinuProxy.NetStatus.OFFLINE);
				}
				if (Http.isInitialized()) HttpUtil.sendBinuContext(true);
				break;

			case ON_STOP:
				if (!Http.isInitialized()) break;
				// A null url skips the log-interval wait in onNavigate, so the current interval is
				// always closed and stored or pushed before the app stops.
				SessionManager.onNavigate(context, null, null); //flush

				String sessionJson = SessionManager.buildUsageJson();
				if (sessionJson == null) break;
				RequestBody requestBody = RequestBody.create(sessionJson, jsonMediaType);
				Request req = new Request.Builder().url(Http.getProxyUrl() + "/client")
						.headers(Headers.of(BinuHeaders.getHeaders(false)))
						.delete(requestBody)
						.build();
				Objects.toString(req.url());
				// Sent asynchronously with the full usage JSON as the DELETE body.
				httpClient.newCall(req).enqueue(new DeleteCallback());
				break;
		}
	}

	/** Push usage info and create interval.
	 *  @param  context A context used when resetting the intervals.
	 *  @param  url The new url that is navigated to.
	 *  @param  title The title of the new page.
	 */
	public static void onNavigate(Context context, String url, @Nullable String title) {
		if (!initialized) return;

		long now = System.currentTimeMillis();
		// Assumes the tracker holds at least one interval; the last one is the interval that is
		// currently open.
		FocusInterval fi = (FocusInterval) ListsAndStrings.fromEnd(tracker.intervals, 1);

		// Incremented on every call, including the null-url flush and calls that return early
		// while waiting for the log interval.
		tracker.navCount++;

		// add url to current interval events list
		if (url != null) fi.events.add(url);

		// update TrackAttributes
		new TrackAttributes().setUrl(url).setTitle(title);

		if (session != null) {
			final long logInterval = BinuProxy.getSettings().getLogInterval();

			// With a 60000 ms log interval and an interval started at 1000, a navigation at 30000
			// only records its url and returns, while one at 61000 closes the interval.
			if ((now-fi.start) < logInterval && url != null) return; // wait for log interval

			fi.end = now;
			NetworkState network = session.network;

			// network.networkInfo may be null. Until Http is initialised the usage is stored as offline.
			if (network == null || network.networkInfo == null || !network.networkInfo.isConnected()
					|| !Http.isInitialized()) {
				fi.reported = true; // mark as reported
				// While offline or before Http is ready, the whole usage JSON is kept as one row
				// in the usage table, for the online branch to push later.
				String sessionJson = SessionManager.buildUsageJson();
				SQLiteDatabase db = tracker.database.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("data", sessionJson);
				db.insert("usage", null, values);

				// reset
				tracker.resetIntervals(context, now, now,
						(session != null && network != null && network.networkInfo != null
								&& network.networkInfo.isConnected())
				);
			} else {
				// online: take stored usage data out of the database and push it

				SQLiteOpenHelper database = tracker.database;
				ArrayList<String> sessionDataArray = new ArrayList<>();
				// Each row is deleted right after its data is copied, which empties the table
				// before pushing; UsageCallback writes a failed push back into it.
				Cursor cursor = database.getReadableDatabase().rawQuery("select * from usage", null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					sessionDataArray.add(cursor.getString(cursor.getColumnIndex("data")));
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					SQLiteDatabase db = database.getWritableDatabase();
					db.delete("usage", "id = ? ", new String[]{Integer.toString(id)});
					cursor.moveToNext();
				}
				cursor.close();

				for (String data : sessionDataArray) {
					try {
						JSONObject dataObj = new JSONObject(data);
						// A stored record's "time" is replaced with the current time before it is
						// pushed; records without that key are sent unchanged.
						if (dataObj.has("time")) {
							dataObj.remove("time");
							dataObj.put("time",now);

						}
						SessionManager.pushUsage(dataObj.toString());
					} catch (JSONException je) {
						// A row that is not valid JSON is logged and lost, since it was already
						// deleted from the table.
						Log.e("SessionManager", "onNavigate: " + data , je);
					}
				}
				String sessionJson = SessionManager.buildUsageJson();
				// The live interval is pushed after the backlog, and the intervals are then reset
				// using the current connectivity.
				if ( sessionJson != null) SessionManager.pushUsage(sessionJson);

				// reset
				NetworkInfo nw = network.networkInfo;
				tracker.resetIntervals(context, now, now,
						(nw != null && nw.isConnected() )
				);
			}
		}

	}

	public static void resetNavCount() {
		tracker.navCount = 0;
	}

	/* Build a complete session object */
	public static String buildUsageJson() {
		if (initialized) {
			// The tracker's string form is placed after a version member inside one object, giving
			// {"v":2,...}; before init the result is null.
			return "{\"v\":2," + tracker + "}";
		} else {
			return null;
		}
	}

	public static AppConfig getAppConfig() { return appConfig; }

	public static String getSession() {
		if (session!=null) {
			return ListsAndStrings.concat("{\"v\":2,", session.buildPayload(), "}");
		} else {
			return null;
		}
	}

	// Before init these getters return neutral values: density 1, and null for the identifier and
	// operator codes.
	public static float getScreenDensity() { return (initialized) ? session.device.screenDensity : 1f ; }

	public static String getDeviceId() { return (initialized) ? session.device.androidId : null ; }

	public static String getHNI() { return (initialized) ? session.network.networkOperator : null; }

	public static String getSimHNI() { return (initialized) ? session.network.simOperator: null; }

	public static void setFreeStatus(BinuProxy.FreeStatus status, boolean onlyIfUnconfigured) {
		// With onlyIfUnconfigured, a config that lists free HNIs takes precedence and the call is
		// ignored.
		if (onlyIfUnconfigured && appConfig != null && appConfig.freeHnis.size() > 0 ) return;

		// Listeners are notified only when the status actually changes.
		if (freeStatus != status) {
			freeStatus = status;
			BinuProxy.onNetworkChange(BinuProxy.NETWORK_STATUS_CHANGE, status);
		}
	}

	public static void pushUsage(String json) {

		// Before the session and Http are both initialized the payload is dropped, and nothing is
		// stored.
		if (!initialized || !Http.isInitialized()) return;

		RequestBody requestBody = RequestBody.create(json, jsonMediaType);

		Request req = new Request.Builder()
				.url(Http.getProxyUrl() + "/usage")
				.headers(Headers.of(BinuHeaders.getHeaders(false)))
				.put(requestBody)
				.build();

		Objects.toString(req.url());
		// The callback keeps the request body so that a failed PUT to /usage can be saved back
		// into the usage table.
		httpClient.newCall(req).enqueue(new UsageCallback(requestBody));
	}

	/* Update the global net and free status from the given network state. */
	public static void updateNetworkStatus(NetworkState network) {

		BinuProxy.NetStatus newNetStatus;
		// This local shadows the static field, which changes only through setFreeStatus at the
		// end.
		BinuProxy.FreeStatus freeStatus;

		NetworkInfo nw = network.networkInfo;
		// A connected network, or one whose detailed state is BLOCKED, counts as online; anything
		// else, including a null NetworkInfo, is OFFLINE with UNKNOWN cost.
		if ((nw != null) &&
				(nw.isConnected()
						|| nw.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) ) {
			// likely connected
			if ((network.connectionType).equalsIgnoreCase("wifi") ) {
				newNetStatus = BinuProxy.NetStatus.WIFI;
			} else { newNetStatus = BinuProxy.NetStatus.ONLINE; }

			// On a mobile network an empty free set gives UNKNOWN, an operator in the set gives
			// FREE, and any other operator gives PAID; with the set {"12345"}, operator "12345" is
			// FREE and "67890" is PAID.
			if (newNetStatus == BinuProxy.NetStatus.WIFI) {
				freeStatus = BinuProxy.FreeStatus.WIFI;
			} else if (network.networkOperator != null) {
				// operator known, check it against the known free set
				if ( appConfig != null && appConfig.freeHnis.size() < 1 ) {
					// unknown cost
					freeStatus = BinuProxy.FreeStatus.UNKNOWN;
				} else if (appConfig != null && appConfig.freeHnis.contains(network.networkOperator)){
					// known free
					freeStatus = BinuProxy.FreeStatus.FREE;
				} else {
					// known paid
					freeStatus = BinuProxy.FreeStatus.PAID;
				}
			} else {
				// operator unknown
				freeStatus = BinuProxy.FreeStatus.UNKNOWN;
			}
		} else {
			newNetStatus = BinuProxy.NetStatus.OFFLINE;
			freeStatus = BinuProxy.FreeStatus.UNKNOWN;
		}

		// Connectivity listeners fire only on a change, and before the free status is applied.
		if (netStatus !=newNetStatus) {
			netStatus = newNetStatus;
			BinuProxy.onNetworkChange(BinuProxy.NETWORK_CONNECTIVITY_CHANGE,netStatus);
		}

		// Passing false applies the computed cost even when free HNIs are configured.
		setFreeStatus(freeStatus,false);
	}

}
