/*
 * Turns one JSON array of the form [domain, navigation, resource] into a compiled host pattern and
 * a map with one action for each action type. The domain wildcard is converted into a
 * case-insensitive regex, and the action letters are decoded by _toAction. Rules order by their
 * regex text, which is how CclConfig's TreeSet sorts them.
 */
package nu.bi.binuproxy.session;

import android.support.v4.media.ListsAndStrings;

import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;

@SuppressWarnings({"WeakerAccess","unused"})
public final class DomainRule implements Comparable{
	public final Pattern pattern;
	public final HashMap<AppConfig.DomainActionType, AppConfig.DomainAction> actions = new HashMap<>();

	public DomainRule(JSONArray ruleArray) {

		// check valid jsonArray with 3 elements
		int len = ruleArray == null ? 0 : ruleArray.length();
		// A null array, which optJSONArray returns for a non-array entry, counts as length 0 and
		// is rejected like a short one; elements after the third are ignored.
		if (len<3) throw new IllegalArgumentException(ListsAndStrings.withNumber(len, "expect 3 got "));

		// parse domain pattern
		String domain = ruleArray.optString(0,"*");
		Pattern p;
		try {
			// Dots are escaped before stars are expanded, so the dot in the ".*" made for a star
			// stays unescaped; for example "*.example.com" becomes ".*\.example\.com".
			p = Pattern.compile(domain.replace(".","\\.").replace("*",".*"), Pattern.CASE_INSENSITIVE);
		}
		catch (PatternSyntaxException pse) {
			throw new IllegalArgumentException(ListsAndStrings.prefixed("invalid domain pattern: ", domain));
		}
		this.pattern = p;

		// add navigation action
		actions.put( AppConfig.DomainActionType.NAVIGATION,
				_toAction(ruleArray.optString(1,"y"))
		);

		// add resource action
		actions.put( AppConfig.DomainActionType.RESOURCE,
				_toAction(ruleArray.optString(2,"y"))
		);
	}

	@Override
	public int compareTo(Object o) {
		DomainRule other = (DomainRule) o;
		// Ordering by pattern text also decides equality inside a TreeSet, because two rules with
		// identical patterns compare as 0.
		return this.pattern.toString().compareTo(other.pattern.toString());
	}

	private static AppConfig.DomainAction _toAction(String s) {
		// Matching ignores case: "n" blocks, "e" exits, and any other string, including "y" or an
		// empty one, allows.
		if (s.equalsIgnoreCase("n")) { return AppConfig.DomainAction.BLOCKED; }
		else if (s.equalsIgnoreCase("e")) { return AppConfig.DomainAction.EXIT; }
		else return AppConfig.DomainAction.ALLOW;
	}
}
