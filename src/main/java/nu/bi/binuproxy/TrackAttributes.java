/*
 * Collects the attributes of one tracked analytics event. The constructor seeds fixed dimensions
 * from the settings held by BinuProxy and from the session, so it needs those settings to be set
 * first. The setters and addDimension return this so that calls can be chained, and toString
 * prints only the fields that are set.
 */
package nu.bi.binuproxy;

import java.util.ArrayList;

import nu.bi.binuproxy.session.SessionManager;

@SuppressWarnings("unused")
public class TrackAttributes {
    public String url;

    public String title;

    public String category;

    public String action;

    public String name;

    public String value;

    /**
     * Position matters. Indexes 0 to 3 always hold the referral, build ID, channel and HNI, and
     * any added dimensions follow from index 4.
     */
    public final ArrayList<String> dimensions = new ArrayList<String>();

    public TrackAttributes() {
        ProxySettings settings = BinuProxy.getSettings();
        dimensions.add(0,
                settings.mExtras.get(ProxySettings.BINU_KEY_REFERRAL));
        dimensions.add(1,
                settings.mExtras.get(ProxySettings.BINU_KEY_BUILD_ID));
        dimensions.add(2,
                settings.mExtras.get(ProxySettings.BINU_KEY_CHANNEL));
        dimensions.add(3, SessionManager.getHNI());

    }

    public TrackAttributes addDimension(String dimension) {
        // Appends after the four seeded entries, so the first added dimension lands at index 4.
        dimensions.add(dimensions.size(), dimension);
        return this;
    }

    public TrackAttributes setAction(String action) {
        this.action = action;
        return this;
    }

    public TrackAttributes setCategory(String category) {
        this.category = category;
        return this;
    }

    public TrackAttributes setName(String name) {
        this.name = name;
        return this;
    }

    public TrackAttributes setTitle(String title) {
        this.title = title;
        return this;
    }

    public TrackAttributes setUrl(String url) {
        this.url = url;
        return this;
    }

    public TrackAttributes setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        // For example, with only url "a" set, this yields "attributes=[url=(a) dimensions=[...]]".
        String str = "attributes=[";
        if (url != null)
            str += "url=(" + url + ") ";

        if (title != null)
            str += "title=(" + title + ") ";

        if (category != null)
            str += "category=(" + category + ") ";

        if (action != null)
            str += "action=(" + action + ") ";

        if (name != null)
            str += "name=(" + name + ") ";

        if (value != null)
            str += "value=(" + value + ") ";

        str += "dimensions=[";
        for (int i = 0; i < dimensions.size(); i++)
        {
            // Entries are joined with commas and no spaces. A null entry prints as "null", as in
            // "r,b,null,h".
            str += (i > 0 ? "," : "") + dimensions.get(i);
        }
        str += "]]";
        return str;
    }
}
