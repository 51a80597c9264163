package nu.bi.coreapp;

import java.util.HashMap;

import nu.bi.binuproxy.http.HttpPut;

import okhttp3.RequestBody;

/**
 * A PUT request to the "/other" path.
 */
public final class OtherPutRequest extends HttpPut {
    /**
     * Sends hdrs and body as a PUT to the fixed path "/other".
     */
    public OtherPutRequest(HashMap hdrs, RequestBody body) {
        super("/other", null, hdrs, body);
    }
}
