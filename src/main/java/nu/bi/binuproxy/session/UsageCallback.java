/*
 * Handles the result of an asynchronous usage PUT from SessionManager.pushUsage. When the call
 * fails or the server answers with a non-success status, it marks the tracker's last focus
 * interval as reported. It then writes the original request body back into the SQLite usage table,
 * where the next online onNavigate drains it and sends it again. Successful responses are only
 * closed.
 */
package nu.bi.binuproxy.session;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.ListsAndStrings;
import android.util.Log;

import telemetry.FocusInterval;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/** Callback for usage push; stores the payload for later when the push fails */
public final class UsageCallback implements Callback {

	/**
	 * The exact body that was sent, kept so it can be serialized again for storage.
	 */
	public final RequestBody body;

	public UsageCallback(RequestBody body) {
		this.body = body;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		Log.e("SessionManager", "onFailure: Failed to push usage data, saving for later", e);

		FocusInterval fi = (FocusInterval) ListsAndStrings.fromEnd(SessionManager.tracker.intervals,1);
		fi.reported = true; // mark as reported

		// The body is written into an in-memory okio buffer and read back as UTF-8, which recovers
		// the JSON string it was built from.
		Buffer buffer = new Buffer();
		try {
			body.writeTo(buffer);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		String sessionJson = buffer.readUtf8();
		// Runs on OkHttp's callback thread and uses the tracker's database helper, which
		// SessionManager also uses.
		SQLiteDatabase db = SessionManager.tracker.database.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("data", sessionJson);
		db.insert("usage", null, values);

	}

	@Override
	public void onResponse(Call call, Response response) {
		// isSuccessful depends only on the status code, so the response can be closed before the
		// check.
		response.close();
		if (!response.isSuccessful()) {

			// Any status outside 200 to 299 gets the same recovery as onFailure, and the payload
			// is stored for a later retry.
			FocusInterval fi = (FocusInterval) ListsAndStrings.fromEnd(SessionManager.tracker.intervals,1);
			fi.reported = true; // mark as reported

			Buffer buffer = new Buffer();
			try {
				body.writeTo(buffer);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			String sessionJson = buffer.readUtf8();
			SQLiteDatabase db = SessionManager.tracker.database.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("data", sessionJson);
			db.insert("usage", null, values);

		}
	}
}
