/*
 * Parses the app configuration JSON fetched from the server into final fields: the proxy server
 * address, an optional error text, the set of operator HNIs treated as data-free, and a CclConfig
 * holding domain rules. The text getters return a caller-supplied default when the configured text
 * is empty. getCCLDomainActions picks the navigation and resource actions for a host from the
 * first rule that matches it.
 */
package nu.bi.binuproxy.session;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

	public final String mProxyServer;
	public final String errorText;
	public final CclConfig cclConfig;
	/**
	 * Operator codes that SessionManager compares against the network operator to decide FREE or
	 * PAID; an empty set means the cost is unknown.
	 */
	public final HashSet freeHnis;

	public AppConfig(String jsonString) {

		freeHnis = new HashSet();

		try {
			JSONObject config = new JSONObject(jsonString);

			// A missing "datafreeHni" array leaves freeHnis empty, and blank entries are
			// skipped so they can never match an operator.
			JSONArray free = config.optJSONArray("datafreeHni");
			if (free != null) {
				for (int j = 0; j < free.length(); j++) {
					String hni = free.optString(j, "");
					if (!hni.isEmpty()) freeHnis.add(hni);
				}
			}

			// Required key: getString throws JSONException when "server" is absent, which becomes
			// the RuntimeException below, so a config without a server never yields an object.
			mProxyServer = config.getString("server");
			errorText = config.optString("error","");
			cclConfig = new CclConfig(config.optJSONObject("ccl"));
		}
		catch (JSONException e) {
			Log.e("AppConfig", "AppConfig: invalid JSON" );
			throw new RuntimeException("invalid or empty appConfig");
		}
	}

	public String getErrorText(@NonNull String defaultText) {
		if (errorText.isEmpty()) return defaultText;
		return errorText;
	}

	public String getCCLExitText(@NonNull String defaultText) {
		if (cclConfig.exitText.isEmpty()) return defaultText;
		return cclConfig.exitText;
	}

	public String getCCLBlockedText(@NonNull String defaultText) {
		if (cclConfig.blockText.isEmpty()) return defaultText;
		return cclConfig.blockText;
	}

	// Get CCL domain actions for host
	public Map<DomainActionType, DomainAction> getCCLDomainActions(String host) {
		// Rules are tried in the TreeSet's reverse lexical order of their regex strings, and the
		// first full, case-insensitive match wins; "www\.example\.com" is tried before
		// ".*\.example\.com" because 'w' sorts after '.'.
		for (DomainRule domainRule : cclConfig.domainRules) {
			if (domainRule.pattern.matcher(host).matches()) {
				return domainRule.actions;
			}
		}
		// Reached only when no rule matches; each call returns a new map that allows both
		// navigation and resources.
		HashMap<DomainActionType, DomainAction> defaults = new HashMap<>();
		defaults.put(DomainActionType.NAVIGATION, DomainAction.ALLOW);
		defaults.put(DomainActionType.RESOURCE, DomainAction.ALLOW);
		return defaults;
	}

	public enum DomainActionType { NAVIGATION, RESOURCE }
	public enum DomainAction { ALLOW, BLOCKED, EXIT }
}
