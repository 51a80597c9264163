/*
 * Robolectric tests that build AppNode, DocNode and smaller layout nodes from XML parsed by
 * TreeBuilder, then check what they expose: URLs resolved against the page URL, menu actions,
 * dialogs, share intents, list items and bookmarks. Before each test, setUp gives a fresh
 * activity, a Constants config built from it and an initialised Stylesheet, because nodes read
 * styles and resources while they are built. The parse helper turns a string into a TagNode, and
 * kinds reduces a DocNode's elements to class names so a whole layout can be checked in one
 * assertion. Two tests change global state, the proxy settings and the default locale, and put it
 * back themselves.
 */
package nu.bi.coreapp.layoutnodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.Deployment;
import nu.bi.binuproxy.ProxySettings;
import nu.bi.coreapp.BinuActivity;
import nu.bi.coreapp.Constants;
import nu.bi.coreapp.MenuAction;
import nu.bi.coreapp.R;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Nodes built as AppPageCallback (new AppNode) and ContentRequest (new DocNode) build them.
@RunWith(RobolectricTestRunner.class)
public class LayoutNodesTest {
    static final String PAGE = "http://apps.example/pages/p.xml";
    BinuActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BinuActivity.class).get();
        Constants.mConfig = new Constants.Config(activity);
        // Must run after the config is set and before any node is built, since the app test reads
        // a style that building its AppNode adds to Stylesheet.
        Stylesheet.init(activity);
    }

    static TagNode parse(String xml) throws Exception {
        // The cast holds for every document here because each has an element root; malformed input
        // fails with the parser's exception instead.
        return (TagNode) new TreeBuilder().parseXML(new StringReader(xml));
    }

    static String kinds(DocNode doc) {
        StringBuilder s = new StringBuilder();
        // Simple class names in element order, space separated; trim drops the trailing space, and
        // a doc with no elements gives an empty string.
        for (TagNode e : doc.getElements()) s.append(e.getClass().getSimpleName()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void appDocumentGivesNavigationDialogsAndStyles() throws Exception {
        // The menu lists a share item and an unknown 'nope' item, yet only one item is expected,
        // so menu items whose action is not recognised are dropped; the drawer's second item has
        // no text and takes its title from MenuAction.ABOUT.
        AppNode app = new AppNode(parse("<app title='T' styleurl='s.css'><style>md note { color: #00FF00 }</style>"
                + "<share action='send' text='Try it'>Tell</share>"
                + "<drawer><menuitem clickurl='home.xml' default='true'>Home</menuitem><menuitem action='about' msg='hi'/></drawer>"
                + "<menu><menuitem action='share'>S</menuitem><menuitem action='nope'>N</menuitem></menu>"
                + "<bottom_nav><menuitem href='a.xml' segmentid='s1'>A</menuitem></bottom_nav>"
                + "<dialog action='rate' atcount='3' mode='daily'>Rate?</dialog><md>Hello</md></app>"), "http://apps.example/app.xml");
        assertEquals("T", app.getTitle());
        assertEquals("http://apps.example/s.css", app.getStyleUrl());
        assertEquals("#00FF00", Stylesheet.getString("md.note.color"));
        DrawerNode drawer = app.getDrawer();
        assertEquals("http://apps.example/home.xml", drawer.getMenuItemAt(0).getClickUrl());
        // The item marked default='true' is the first one, so the default position is 0.
        assertEquals(0, drawer.getDefaultMenuItemPosition());
        assertSame(MenuAction.ABOUT, drawer.getMenuItemAt(1).getAction());
        assertEquals(MenuAction.ABOUT.getTitle(), drawer.getMenuItemAt(1).getTitle());
        assertEquals(1, app.getMenu().getMenuItems().size());
        assertSame(MenuAction.SHARE, app.getMenu().getMenuItemAt(0).getAction());
        // The bottom_nav element has no id, so it is stored and fetched under 'default'.
        MenuItemNode tab = app.getBottomNav("default").getMenuItemAt(0);
        assertEquals("http://apps.example/a.xml s1", tab.getClickUrl() + " " + tab.getBottomNavSegmentId());
        DialogNode dialog = app.getDialogNodes().get(0);
        // Action 'rate' reads as RATE, atcount keeps 3, mode 'daily' reads as 1 and the body
        // becomes the text.
        assertEquals("RATE 3 1 Rate?", dialog.getAction() + " " + dialog.atCount + " " + dialog.mode + " " + dialog.getText());
        // Action 'send' maps to Intent.ACTION_SEND and the text attribute goes into EXTRA_TEXT.
        assertEquals(Intent.ACTION_SEND, app.getShareIntent().getAction());
        assertEquals("Try it", app.getShareIntent().getExtras().get(Intent.EXTRA_TEXT));
        assertEquals("Hello", app.getMarkdown().getText());
    }

    @Test
    public void docKeepsOneListTabsOrWebviewAndItsOtherElements() throws Exception {
        // Of list, tabs and webview this doc keeps only the one that comes first, the list; the
        // dialog and the second share add no element.
        DocNode doc = new DocNode(parse("<doc title='P' refresh='30'><md clickurl='next.xml'>Hi</md>"
                + "<img src='i.png' href='big.xml' mode='onclick'/>"
                + "<list maxselected='2' action='fav'><filter id='f'><option value='#ALL'>All</option></filter>"
                + "<item tags='a | b' clickUrl='x.xml'><md>Row</md></item></list>"
                + "<tabs><menuitem href='t.xml'>T</menuitem></tabs><webview href='http://w.example/'/>"
                + "<cards><item><md>C</md></item></cards><button type='refresh'>Again</button><bookmark days='7'/>"
                + "<share action='view'/><share action='send'/><adview/><dialog>x</dialog></doc>"), PAGE);
        assertEquals("MarkdownNode ImageNode ListNode CardNode ButtonNode BookmarkNode ShareIntentNode AdNode", kinds(doc));
        assertEquals("P 30", doc.getTitle() + " " + doc.getRefreshInterval());
        assertEquals("http://apps.example/pages/next.xml", ((MarkdownNode) doc.getElementAt(0)).getClickUrl());
        ImageNode img = (ImageNode) doc.getElementAt(1);
        assertEquals("http://apps.example/pages/i.png http://apps.example/pages/big.xml onclick", img.getUrl() + " " + img.getClickUrl() + " " + img.getMode());
        ListNode list = (ListNode) doc.getElement(TagNode.Label.LIST);
        ItemNode item = list.getItemAt(0);
        assertEquals("http://apps.example/pages/x.xml Row", item.getClickUrl() + " " + item.getText());
        // Tags 'a | b' split on the bar with spaces trimmed, so the bare 'b' is found.
        assertTrue(item.getItemTags().contains("b"));
        // The list's action 'fav' picks the item_fav_r layout for its items.
        assertEquals(R.layout.item_fav_r, item.getLayoutId());
        // The only filter option gives default position 0.
        assertEquals("2 f 0", list.getMaxSelected() + " " + list.getFilter().getId() + " " + list.getFilter().getDefaultOptionPosition());
        assertEquals(ButtonNode.ButtonType.REFRESH, ((ButtonNode) doc.getElement(TagNode.Label.BUTTON)).getButtonType());
        // False even though a BookmarkNode is among this doc's elements.
        assertFalse(doc.hasBookmark());
        assertEquals(Intent.ACTION_VIEW, doc.getShareIntent().getAction());

        // Here the webview comes first, so it is kept and the later list is dropped.
        doc = new DocNode(parse("<doc><webview href='http://w.example/' proxymode='direct'/><list/><bookmark days='7'/></doc>"), PAGE);
        assertEquals("WebviewNode BookmarkNode", kinds(doc));
        // Proxymode 'direct' reads as the EXTERNAL proxy mode.
        assertEquals("EXTERNAL", ((WebviewNode) doc.getElementAt(0)).getProxyMode().name());
        // With no href the bookmark points back at the page, and days='7' gives 7 valid days.
        assertEquals(PAGE + " 7", doc.getBookmark().getClickUrl() + " " + doc.getBookmark().getValidDays());
    }

    @Test
    public void menuActionsMapIdsNamesAndIcons() {
        // Each action's id lies in 1..32, maps back to the same action through getName, and has an
        // alt icon that resolves to a drawable.
        for (MenuAction action : MenuAction.values()) {
            assertTrue(action.getId() >= 1 && action.getId() <= 32);
            assertSame(action, MenuAction.getName(action.getId()));
            assertNotNull(ContextCompat.getDrawable(activity, action.getIconResAlt()));
        }
        // 33 lies just past the range, and the platform's home id is not an action id either; both
        // give UNKNOWN.
        assertSame(MenuAction.UNKNOWN, MenuAction.getName(33));
        assertSame(MenuAction.UNKNOWN, MenuAction.getName(android.R.id.home));
        // MenuItemNode looks up its action by name, so 'share_d' gives SHARE_D and an unknown name
        // gives UNKNOWN.
        assertSame(MenuAction.SHARE_D, new MenuItemNode("t", null, "share_d", false).getAction());
        assertSame(MenuAction.UNKNOWN, new MenuItemNode("t", null, "x", false).getAction());
    }

    @Test
    public void nodesKeepEveryChildAndTheirGivenParts() throws Exception {
        // The comment and the stray text 'note' between the items are not counted, which leaves
        // two items.
        BottomNavNode nav = new BottomNavNode(parse("<bottom_nav><!--tabs--><menuitem href='a.xml'>A</menuitem>note<menuitem href='b.xml'>B</menuitem></bottom_nav>"), "http://apps.example/");
        assertEquals(2, nav.getCount());
        // Built from an empty list, the nav takes its id from the second argument.
        assertEquals("side", new BottomNavNode(new ArrayList<>(), "side").getId());
        ItemNode empty = new ItemNode(parse("<item clickUrl='x.xml'/>"), "http://apps.example/");
        // A childless item still resolves its clickUrl and has zero elements.
        assertEquals("http://apps.example/x.xml 0", empty.getClickUrl() + " " + empty.getElementCount());
        // Layout name 'linear' selects R.layout.item_linear.
        assertEquals(R.layout.item_linear, new ItemNode(new ArrayList<>(), "u", "linear", null, null, false).getLayoutId());
        // Each entry is key=value split at the first '=' only, so the thumb URL keeps '?w=1&h=2',
        // and 'title=' gives an empty title, which is why the expected string ends in a space.
        BookmarkNode mark = new BookmarkNode(PAGE, new HashSet<>(Arrays.asList("thumbUrl=http://apps.example/i?w=1&h=2", "title=")));
        assertEquals("http://apps.example/i?w=1&h=2 ", mark.getThumbURL() + " " + mark.getTitle());
    }

    @Test
    public void stylesheetLoaderCallsBackForAnEmptyStyle() {
        // The loader reads app id, token and config URL from BinuProxy.settings; the old settings
        // are saved here and put back after both callbacks.
        ProxySettings settings = BinuProxy.settings;
        BinuProxy.settings = new ProxySettings(Deployment.PRODUCTION, new java.util.HashMap<>(java.util.Map.of(
                ProxySettings.BINU_KEY_APP_ID, "42", ProxySettings.BINU_KEY_TOKEN, "t", ProxySettings.BINU_KEY_CONFIG_URL, "http://c.example")));
        // A one-element array lets the lambda count its calls.
        int[] calls = {0};
        StylesheetLoader loader = new StylesheetLoader("http://apps.example/s.xml", null, () -> calls[0]++);
        // Both an empty style and one after a comment must call back, which gives two calls.
        loader.onSuccess(null, "<style/>");
        loader.onSuccess(null, "<!--sheet--><style>md x { color: #00FF00 }</style>");
        BinuProxy.settings = settings;
        assertEquals(2, calls[0]);
    }

    @Test
    public void actionNamesMatchUnderATurkishLocale() throws Exception {
        // Under the Turkish locale, changing the case of 'i' gives a dotless or dotted variant, so
        // action names must still match 'info'; the finally block restores the old locale for
        // later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ListNode list = (ListNode) new DocNode(parse("<doc><list action='info'><item>x</item></list></doc>"), PAGE).getElement(TagNode.Label.LIST);
            assertSame(ItemNode.Action.INFO, list.getItemAt(0).getAction());
            assertSame(ItemNode.Action.INFO, new ItemNode(parse("<item action='info'>x</item>"), PAGE).getAction());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
