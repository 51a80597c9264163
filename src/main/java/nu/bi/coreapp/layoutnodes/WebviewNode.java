/*
 * Holds the settings of an embedded web view, read from a parsed tag. These cover the target and
 * base URLs, JavaScript and scrolling switches, proxy and content modes, URL pattern lists, a
 * style and a warning message. The constructor first sets defaults, then applies attributes in
 * order by lower-cased name, so a later attribute overrides an earlier one. It then takes text
 * from a leaf child and forces progress display when useurlproxy is on. Most getters return stored
 * values; the base URL falls back to the click URL, and the style is resolved lazily.
 */
package nu.bi.coreapp.layoutnodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import nu.bi.coreapp.BinuWebView;
import nu.bi.coreapp.Util;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.styles.WebviewStyle;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class WebviewNode extends TagNode {
    /**
     * Compiled, case-insensitive wildcard patterns from the acl attribute; it stays null when the
     * attribute is absent.
     */
    public ArrayList acl;
    public String baseUrl;
    public String binuContext;
    public String binuImgOpt;
    public String clickUrl;
    public BinuWebView.ContentMode contentMode;
    /**
     * Patterns from the extdomains attribute, built the same way as acl; null when absent.
     */
    public ArrayList extDomains;
    public boolean hScrollEnabled;
    public boolean internal;
    public boolean jsEnabled;
    public BinuWebView.ProxyMode proxyMode;
    public boolean showAds;
    public boolean showProgress;
    public WebviewStyle style;
    public String text;
    public TargetView targetView;
    public String title;
    public boolean useUrlProxy;
    public String warningMsg;
    public int weight;

    public enum TargetView {
        BINU,
        BROWSER
    }

    public WebviewNode(TagNode tag) {
        super(tag.getName());
        // Defaults hold when an attribute is absent: JavaScript on, BINU target, no horizontal
        // scroll, weight 0, no progress, LIMITED content and NATIVE proxy.
        this.jsEnabled = true;
        this.internal = false;
        this.targetView = TargetView.BINU;
        this.hScrollEnabled = false;
        this.weight = 0;
        this.showProgress = false;
        this.useUrlProxy = false;
        this.contentMode = BinuWebView.ContentMode.LIMITED;
        this.showAds = false;
        this.proxyMode = BinuWebView.ProxyMode.NATIVE;
        AttributeList attrList = tag.getAttrList();
        if (attrList != null) {
            Iterator<Attribute> it = attrList.getIterator();
            while (it.hasNext()) {
                Attribute attr = it.next();
                // Names are lower-cased so matching ignores case, while values are not; boolean
                // flags become true only for "true" in any case.
                String attrName = attr.getName().toLowerCase();
                switch (attrName) {
                    case "showprogress":
                        this.showProgress = attr.getValue().equalsIgnoreCase("true");
                        break;
                    case "binucontext":
                        this.binuContext = attr.getValue();
                        break;
                    case "target":
                        try {
                            // The value is upper-cased with Locale.ROOT so the enum lookup does
                            // not depend on the device locale: "browser" gives BROWSER. An unknown
                            // value falls back to BROWSER, not to the BINU default.
                            this.targetView = TargetView.valueOf(attr.getValue().toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException e) {
                            this.targetView = TargetView.BROWSER;
                        }
                        break;
                    case "weight":
                        // A value that Util.getIntValue cannot read yields 0.
                        this.weight = Util.getIntValue(attr.getValue(), 0);
                        break;
                    case "binuimgopt":
                        this.binuImgOpt = attr.getValue();
                        break;
                    case "proxymode":
                        try {
                            // An unknown value falls back to NATIVE.
                            this.proxyMode = BinuWebView.ProxyMode.valueOf(attr.getValue().toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException e) {
                            this.proxyMode = BinuWebView.ProxyMode.NATIVE;
                        }
                        // Parsed modes are then remapped: DIRECT becomes EXTERNAL, and INAPP or
                        // URLPROXY become NATIVE, so proxymode="direct" stores EXTERNAL.
                        switch (this.proxyMode) {
                            case DIRECT:
                                this.proxyMode = BinuWebView.ProxyMode.EXTERNAL;
                                break;
                            case INAPP:
                            case URLPROXY:
                                this.proxyMode = BinuWebView.ProxyMode.NATIVE;
                                break;
                            default:
                                break;
                        }
                        break;
                    case "contentmode":
                        try {
                            // An unknown content mode falls back to LIMITED, the same as the
                            // default.
                            this.contentMode = BinuWebView.ContentMode.valueOf(attr.getValue().toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException e) {
                            this.contentMode = BinuWebView.ContentMode.LIMITED;
                        }
                        break;
                    case "baseurl":
                        this.baseUrl = attr.getValue();
                        break;
                    case "disablejs":
                        // The flag is inverted: disablejs="true" turns JavaScript off, and any
                        // other value, even "yes", leaves it on.
                        this.jsEnabled = !attr.getValue().equalsIgnoreCase("true");
                        break;
                    case "acl":
                        // The value is split on commas, with spaces around them dropped, so
                        // "*.a.org , b.org" gives two entries. Dots are escaped before * becomes
                        // .*, since the other order would escape the dot inside .*. That turns
                        // *.a.org into .*\.a\.org. A repeated acl attribute replaces the earlier
                        // list.
                        String[] acl = attr.getValue().split(" *, *");
                        if (acl.length > 0) {
                            this.acl = new ArrayList();
                            for (String strPtrn : acl) {
                                try {
                                    // Entries that fail to compile are dropped and the rest are
                                    // kept.
                                    this.acl.add(Pattern.compile(strPtrn.replace(".", "\\.").replace("*", ".*"), Pattern.CASE_INSENSITIVE));
                                } catch (PatternSyntaxException e) {
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                        }
                        break;
                    case "href":
                        // This also serves as the base URL when no baseurl attribute is given.
                        this.clickUrl = attr.getValue();
                        break;
                    case "warn":
                        this.warningMsg = attr.getValue();
                        break;
                    case "style":
                        // The named style is looked up in the webview group during construction;
                        // getStyle falls back to the default when this stores null.
                        this.style = (WebviewStyle) Stylesheet.getStyle("webview", attr.getValue(), null);
                        break;
                    case "title":
                        this.title = attr.getValue();
                        break;
                    case "useurlproxy":
                        this.useUrlProxy = attr.getValue().equalsIgnoreCase("true");
                        if (this.proxyMode == BinuWebView.ProxyMode.INAPP) {
                            this.proxyMode = this.useUrlProxy ? BinuWebView.ProxyMode.URLPROXY : BinuWebView.ProxyMode.INAPP;
                        }
                        break;
                    case "hscrollenabled":
                        this.hScrollEnabled = attr.getValue().equalsIgnoreCase("true");
                        break;
                    case "internal":
                        this.internal = attr.getValue().equalsIgnoreCase("true");
                        break;
                    case "extdomains":
                        // Parsed exactly like acl, into its own list.
                        String[] domains = attr.getValue().split(" *, *");
                        System.out.printf("extDomains=[%s]", Arrays.toString(domains));
                        if (domains.length > 0) {
                            this.extDomains = new ArrayList();
                            for (String strPtrn : domains) {
                                try {
                                    this.extDomains.add(Pattern.compile(strPtrn.replace(".", "\\.").replace("*", ".*"), Pattern.CASE_INSENSITIVE));
                                } catch (PatternSyntaxException e) {
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                        }
                        break;
                    case "showads":
                        this.showAds = attr.getValue().equalsIgnoreCase("true");
                        break;
                    default:
                        break;
                }
            }
        }
        // Only a first child that is a text leaf becomes the text; otherwise text stays null.
        TreeNode child = tag.getChild();
        if (child != null && child.isLeaf() && child.getType() == TreeNodeType.TEXT) {
            this.text = ((TextNode) child).getText();
        }
        // Applied after all attributes, so useurlproxy="true" shows progress even if
        // showprogress="false" appears anywhere in the tag.
        if (this.useUrlProxy) {
            this.showProgress = true;
        }
    }

    /**
     * Returns the live list, or null when no acl attribute was read.
     */
    public ArrayList<Pattern> getACL() {
        return this.acl;
    }

    public String getBaseUrl() {
        // Falls back to the click URL when no baseurl attribute was set, and gives null when
        // neither was set.
        return this.baseUrl == null ? this.clickUrl : this.baseUrl;
    }

    public String getBinuContext() {
        return this.binuContext;
    }

    public String getBinuImgOpt() {
        return this.binuImgOpt;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public BinuWebView.ContentMode getContentMode() {
        return this.contentMode;
    }

    public ArrayList<Pattern> getExtDomains() {
        return this.extDomains;
    }

    public BinuWebView.ProxyMode getProxyMode() {
        return this.proxyMode;
    }

    public WebviewStyle getStyle() {
        // Resolved on the first call and cached.
        if (this.style == null) {
            this.style = (WebviewStyle) Stylesheet.getStyle("webview", "default", null);
        }
        return this.style;
    }

    public TargetView getTargetView() {
        return this.targetView;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    public String getWarningMsg() {
        return this.warningMsg;
    }

    public int getWeight() {
        return this.weight;
    }

    public boolean isHScrollEnabled() {
        return this.hScrollEnabled;
    }

    public boolean isInternalSite() {
        return this.internal;
    }

    public boolean showAds() {
        return this.showAds;
    }

    public boolean showProgress() {
        return this.showProgress;
    }

    public boolean useUrlProxy() {
        return this.useUrlProxy;
    }

    public boolean IsEnableJS() {
        return this.jsEnabled;
    }
}
