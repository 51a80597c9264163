/*
 * Builds the content-control settings from the "ccl" JSON object: exit and block texts, plus
 * domain rules kept in a TreeSet sorted in reverse order of their pattern strings. Malformed
 * entries are logged and skipped. When no rule survives, or the object is null, a single catch-all
 * rule is added.
 */
package nu.bi.binuproxy.session;

import java.util.Collections;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess","unused"})
public final class CclConfig {

	public String exitText = "";
	public String blockText = "";
	// The set compares rules by pattern string, so add drops a later rule whose domain pattern
	// equals an earlier one, and the first listed in the JSON is kept.
	public final TreeSet<DomainRule> domainRules = new TreeSet<DomainRule>(Collections.<DomainRule>reverseOrder());

	public CclConfig(JSONObject jsonConfig) {
		if (jsonConfig != null) {
			exitText = jsonConfig.optString("exit", "");
			blockText = jsonConfig.optString("block", "");
			JSONArray rules = jsonConfig.optJSONArray("domains");
			if (rules != null) {
				for (int i = 0; i < rules.length(); i++) {
					try {
						DomainRule rule = new DomainRule(rules.optJSONArray(i));
						domainRules.add(rule);
					} catch (IllegalArgumentException iae) {
						System.out.println("invalid domains entry " + i);
						iae.printStackTrace();
					}
				}
			}
		}

		// add default if no domains were cfg'd
		if (domainRules.size() < 1) {
			try {
				// Domain "*" becomes ".*", navigation "e" maps to EXIT and resource "y" to ALLOW,
				// so with no configured domains every page navigation is an exit while resources
				// still load.
				JSONArray fallback = new JSONArray("[\"*\",\"e\",\"y\"]");
				DomainRule defaultRule = new DomainRule(fallback);
				domainRules.add(defaultRule);
			} catch (JSONException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

}
