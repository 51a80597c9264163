/*
 * Receives the asynchronous result of the DELETE to /client that SessionManager sends when the app
 * stops. It closes any response to release the connection, and nothing is retried or stored on
 * failure or on an unsuccessful status.
 */
package nu.bi.binuproxy.session;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Callback for session delete call */
public final class DeleteCallback implements Callback {

	@Override
	public void onFailure(Call call, IOException e) {
		call.request().method();
		Objects.toString(call.request().url());
	}

	@Override
	public void onResponse(Call call, Response response) {
		// isSuccessful reads only the status code, so the response can be closed before the check.
		response.close();
		if (!response.isSuccessful()) {
			call.request().method();
			Objects.toString(call.request().url());
		}
	}
}
