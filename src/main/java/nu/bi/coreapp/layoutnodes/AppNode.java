/*
 * Builds the app-level configuration from the root tag of a layout tree. The constructor first
 * reads the root's attributes, such as title, free-mode flags, stylesheet and data-test URLs and
 * logo. It resolves relative URLs against Util.getBaseUrl(baseUrl). It then walks the direct
 * children once and wraps each recognised tag in its own node type. Single parts keep the first
 * child of their kind, bottom navs keep the first per id, dialogs are all collected and analysis
 * nodes are keyed by platform. fetchStylesheet later requests styleUrl and passes the Callback to
 * the loader.
 */
package nu.bi.coreapp.layoutnodes;

import android.support.v4.media.ListsAndStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nu.bi.coreapp.BinuActivity;
import nu.bi.coreapp.Util;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class AppNode extends TagNode {
    /**
     * Implemented by the caller of fetchStylesheet; the instance is handed to StylesheetLoader
     * together with the request.
     */
    public interface Callback {
        public abstract void onStylesheetDone();
    }

    public final MenuNode menu;
    public final ShareIntentNode shareIntent;
    public final StylesheetNode stylesheet;
    public DrawerNode drawer;
    public final MarkdownNode markdown;
    public final DocNode doc;
    /**
     * Static, so it is shared by every AppNode: the last one built with a datatest attribute
     * decides what getDataTestUrl returns.
     */
    public static String dataTestUrl;
    /**
     * Holds one entry per AnalyticPlatform, and a later analysis child with the same platform
     * replaces an earlier one. As the enum has only NONE, just the last analysis child is kept.
     */
    public final HashMap<AnalysisNode.AnalyticPlatform, AnalysisNode> analysisNodes;
    public String title;
    public String showFreeUrl;
    public String styleUrl;
    public String logo;
    /**
     * Stays null when the root has no dialog child, so callers of getDialogNodes must expect null
     * rather than an empty list.
     */
    public ArrayList<DialogNode> dialogNodes;
    public boolean showFree = false;
    public boolean sendApps = false;
    /**
     * Keyed by BottomNavNode.getId(), which is "default" for a bottom nav without a bnid
     * attribute.
     */
    public final HashMap<String, BottomNavNode> bottomNavs = new HashMap<>();

    public AppNode(TagNode nodeData, String baseUrl) {
        super(nodeData.getName());
        this.analysisNodes = new HashMap<>();
        // Attribute URLs and most children resolve against this derived base; only DocNode
        // receives the raw baseUrl.
        String currentUrl = Util.getBaseUrl(baseUrl);
        AttributeList attributeList = nodeData.getAttrList();
        if (attributeList != null) {
            Iterator iterator = attributeList.getIterator();
            while (iterator.hasNext()) {
                Attribute curr = (Attribute) iterator.next();
                // Read for every attribute, but only the three URL cases below use it.
                String url = curr.getValue();
                switch (curr.getName().toLowerCase()) {
                    case "title":
                        title = curr.getValue();
                        break;
                    case "showfree":
                        showFree = curr.getValue().equalsIgnoreCase("true");
                        break;
                    case "showfree_url":
                        showFreeUrl = httpRegex.matcher(url).matches() ? url : ListsAndStrings.concat(currentUrl, url);
                        break;
                    case "sendapps":
                        sendApps = curr.getValue().equalsIgnoreCase("true");
                        break;
                    case "styleurl":
                        styleUrl = httpRegex.matcher(url).matches() ? url : ListsAndStrings.concat(currentUrl, url);
                        break;
                    case "datatest":
                        dataTestUrl = httpRegex.matcher(url).matches() ? url : ListsAndStrings.concat(currentUrl, url);
                        break;
                    case "logo":
                        logo = curr.getValue();
                        break;
                    default:
                        break;
                }
            }
        }

        // Children are collected in locals first, so each final field below is assigned exactly
        // once after the loop.
        MenuNode menu = null;
        StylesheetNode stylesheet = null;
        ShareIntentNode shareIntent = null;
        DrawerNode drawer = null;
        MarkdownNode markdown = null;
        DocNode doc = null;

        for (TreeNode curr = nodeData.getChild(); curr != null; curr = curr.getSibling()) {
            if (curr.getType() == TreeNodeType.TAG) {
                TagNode child = (TagNode) curr;
                switch (child.mLabel) {
                    case STYLE:
                        // Only the first style child is used and later ones are ignored; share,
                        // menu, drawer, md and doc follow the same first-wins rule.
                        if (stylesheet == null) {
                            stylesheet = new StylesheetNode(child, currentUrl);
                        }
                        break;
                    case SHARE:
                        if (shareIntent == null) {
                            shareIntent = new ShareIntentNode(child);
                        }
                        break;
                    case MENU:
                        if (menu == null) {
                            menu = new MenuNode(child, currentUrl);
                        }
                        break;
                    case DRAWER:
                        if (drawer == null) {
                            drawer = new DrawerNode(child, currentUrl);
                        }
                        break;
                    case MD:
                        if (markdown == null) {
                            markdown = new MarkdownNode(child, currentUrl);
                        }
                        break;
                    case DOC:
                        if (doc == null) {
                            doc = new DocNode(child, baseUrl);
                        }
                        break;
                    case DIALOG:
                        if (dialogNodes == null) {
                            dialogNodes = new ArrayList<>();
                        }
                        dialogNodes.add(new DialogNode(child));
                        break;
                    case BOTTOM_NAV:
                        // Each bottom nav is built before its id is checked; for a repeated id the
                        // new node is dropped and the first one kept.
                        BottomNavNode bottomNavNode = new BottomNavNode(child, currentUrl);
                        if (!bottomNavs.containsKey(bottomNavNode.getId())) {
                            bottomNavs.put(bottomNavNode.getId(), bottomNavNode);
                        }
                        break;
                    case ANALYSIS:
                        AnalysisNode analysisNode = new AnalysisNode(child, currentUrl);
                        analysisNodes.put(analysisNode.getPlatform(), analysisNode);
                        break;
                    default:
                        break;
                }
            }
        }
        this.menu = menu;
        this.shareIntent = shareIntent;
        this.stylesheet = stylesheet;
        this.drawer = drawer;
        this.markdown = markdown;
        this.doc = doc;
    }

    public static String getDataTestUrl() {
        return dataTestUrl;
    }

    public static void executeDataTest(Map<String, String> attrs) {
    }


    public Map<AnalysisNode.AnalyticPlatform, AnalysisNode> getAnalysisNodes() {
        return this.analysisNodes;
    }

    public BottomNavNode getBottomNav(String id) {
        return bottomNavs.get(id);
    }

    public int getBottomNavCount() {
        return bottomNavs.size();
    }

    public Map<String, BottomNavNode> getBottomNavs() {
        return bottomNavs;
    }

    public ArrayList<DialogNode> getDialogNodes() {
        return dialogNodes;
    }

    public DocNode getDoc() {
        return this.doc;
    }

    public DrawerNode getDrawer() {
        return this.drawer;
    }

    public String getLogo() {
        return logo;
    }

    public MarkdownNode getMarkdown() {
        return this.markdown;
    }

    public MenuNode getMenu() {
        return this.menu;
    }

    public ShareIntentNode getShareIntent() {
        return this.shareIntent;
    }

    public boolean showFreeStatus() {
        return showFree;
    }

    public String getShowFreeUrl() {
        return showFreeUrl;
    }

    public void fetchStylesheet(AppNode.Callback callback) {
        HashMap<String, String> headers = new HashMap<>();
        // This Cache-Control value asks HTTP caches neither to store nor to reuse a response, so
        // each call requests the stylesheet afresh.
        headers.put("Cache-Control", "no-cache, no-store, must-revalidate");
        headers.put("Accept", "*/*");
        headers.put("x-binu-version", BinuActivity.getBinuVersion());
        // The loader is not stored here, so the callback is its only link back to the caller.
        new StylesheetLoader(styleUrl, headers, callback);
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public StylesheetNode getStylesheet() {
        return this.stylesheet;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * A drawer that was parsed but has no entries counts as no drawer; hasMenu applies the same
     * rule to the menu.
     */
    public boolean hasDrawer() {
        return (drawer != null && !drawer.isEmpty());
    }

    public boolean hasMenu() {
        return (menu != null && !menu.isEmpty());
    }

    public boolean sendApps() {
        return sendApps;
    }


    /**
     * drawer is the one child part that is not final, so it can be replaced after parsing, and
     * hasDrawer then reflects the new drawer.
     */
    public void setDrawer(DrawerNode drawer) {
        this.drawer = drawer;
    }
}
