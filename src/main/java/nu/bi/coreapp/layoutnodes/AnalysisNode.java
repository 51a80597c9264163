/*
 * Turns an analysis tag from the parsed layout tree into a holder of tracking settings. The
 * constructor walks the tag's attributes once and copies each recognised one into a public field,
 * and the getters hand those values out. Relative URLs are resolved against the base URL passed
 * in. A navigate attribute can also set mDisablePiwik on the shared Constants.mConfig.
 */
package nu.bi.coreapp.layoutnodes;

import android.content.Context;
import android.support.v4.media.ListsAndStrings;

import java.util.Iterator;
import java.util.Locale;

import nu.bi.coreapp.Constants;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;

public class AnalysisNode extends TagNode {


    public String eventValue;
    public String category;
    public String eventName;
    /**
     * The constructor sets this to true, so navigation tracking stays on unless a navigate
     * attribute turns it off.
     */
    public boolean navigate;
    public String url;
    public String id;
    public AnalyticPlatform platform = AnalyticPlatform.NONE;
    public String caption;
    public String action;


    /**
     * There is one constant, so every platform value ends up as NONE; AppNode keys its map of
     * analysis nodes by this value.
     */
    public enum AnalyticPlatform {
        NONE;

        public int value() {
            return 0;
        }
    }

    public void sendRequest(Context context, String url) {
    }


    public AnalysisNode(TagNode nodeData, String baseURL) {
        super(nodeData.getName());
        navigate = true; // default trackNavigation
        AttributeList attrs = nodeData.getAttrList();
        if (attrs != null) {
            Iterator iterator = attrs.getIterator();
            while (iterator.hasNext()) {
                Attribute attr = (Attribute) iterator.next();

                // Names are lowercased before matching, so "SiteId" fills id too; if a name
                // repeats, the later value wins.
                switch (attr.getName().toLowerCase()) {
                    case "src":
                    case "url":
                        String url = attr.getValue();
                        // A value that does not match httpRegex is joined to baseURL with
                        // ListsAndStrings.concat; a matching one is kept as given.
                        if (!httpRegex.matcher(url).matches()) {
                            url = ListsAndStrings.concat(baseURL, url);
                        }
                        this.url = url;
                        break;
                    case "siteid":
                        id = attr.getValue();
                        break;
                    case "category":
                        category = attr.getValue();
                        break;
                    case "action":
                        action = attr.getValue();
                        break;
                    case "name":
                        eventName = attr.getValue();
                        break;
                    case "alttext":
                        caption = attr.getValue();
                        break;
                    case "value":
                        eventValue = attr.getValue();
                        break;
                    case "platform":
                        try {
                            // Locale.ROOT keeps the lookup independent of the device locale, and
                            // an unknown name makes valueOf throw, which the catch turns into
                            // NONE.
                            platform = AnalyticPlatform.valueOf(attr.getValue().toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException ex) {
                            platform = AnalyticPlatform.NONE;
                        }
                        break;
                    case "navigate":
                        navigate = attr.getValue().equalsIgnoreCase("true");
                        if (Constants.mConfig != null) {
                            // The OR works one way only: navigate=false sets the shared flag, and
                            // a later navigate=true cannot clear it.
                            Constants.mConfig.mDisablePiwik = Constants.mConfig.mDisablePiwik || !navigate;
                        }
                    default:
                        break;
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public AnalyticPlatform getPlatform() {
        return platform;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public boolean trackNavigation() {
        return navigate;
    }


    public String getCaption() {
        return caption;
    }

    public boolean isEventTracking() {
        // Needs both category and action; name and value may still be null when this returns true.
        return category != null && action != null; // TODO: do we need to consider null name and value?
    }


}
