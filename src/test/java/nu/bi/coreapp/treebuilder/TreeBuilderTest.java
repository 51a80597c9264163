/*
 * Plain JUnit tests of the XML tree. TreeBuilder turns markup into tag, text, comment and
 * entity-reference nodes linked by first child and next sibling, and LayoutTree reads only an app
 * root. TreeToXML and TreeToString print a tree, and AttributeList looks up, inserts and appends
 * attributes. The kids helper walks one level of the child chain so it can be compared as a single
 * string, and parse errors surface as XmlPullParserException.
 */
package nu.bi.coreapp.treebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Locale;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParserException;

// The parser is the xmlpull implementation on the android-all class path; no Robolectric needed.
public class TreeBuilderTest {
    static TagNode parse(String xml) throws Exception {
        return (TagNode) new TreeBuilder().parseXML(new StringReader(xml));
    }

    /** Joins type:text of a node's children in sibling order. */
    static String kids(TreeNode node) {
        StringBuilder s = new StringBuilder();
        // Each child prints as type:text followed by '|', so a node with no children gives an
        // empty string.
        for (TreeNode c = node.getChild(); c != null; c = c.getSibling()) s.append(c.getType()).append(':').append(c).append('|');
        return s.toString();
    }

    @Test
    public void parsesAppDocument() throws Exception {
        TreeBuilder builder = new TreeBuilder();
        TagNode app = (TagNode) builder.parseXML(new StringReader(
                "<?xml version=\"1.0\"?>\n<app title=\"T\">\n <!--c-->\n <drawer><menuitem url=\"a\">One</menuitem></drawer>\n <menu/>\n</app>"));
        // The builder keeps the root it returned in its root field.
        assertSame(builder.root, app);
        assertEquals(TagNode.Label.APP, app.mLabel);
        assertEquals("T", app.findAttribute("title").getValue());
        // The XML declaration and whitespace-only text between tags leave no node, but the comment
        // does.
        assertEquals("COMMENT:c|TAG:drawer|TAG:menu|", kids(app));
        TagNode item = (TagNode) app.getChild().getSibling().getChild();
        assertEquals(TagNode.Label.MENUITEM, item.mLabel);
        assertEquals("TEXT:One|", kids(item));
        // Both a text node and an empty element such as <menu/> are leaves.
        assertTrue(item.getChild().isLeaf() && app.getChild().getSibling().getSibling().isLeaf());
    }

    @Test
    public void parsesDocDocument() throws Exception {
        TagNode doc = parse("<doc title=\"P\"><md><![CDATA[# H <b>]]></md><button>a &amp; b&#65;</button><img src=\"x\"/></doc>");
        assertEquals(TagNode.Label.DOC, doc.mLabel);
        assertEquals("TAG:md|TAG:button|TAG:img|", kids(doc));
        // CDATA content arrives as plain text, and '<b>' stays unparsed.
        assertEquals("TEXT:# H <b>|", kids(doc.findChildTag(TagNode.Label.MD)));
        // Each entity or character reference becomes its own ENTITY_REF node holding the resolved
        // character, which splits the text around it: '&amp;' gives '&' and '&#65;' gives 'A'.
        assertEquals("TEXT:a |ENTITY_REF:&|TEXT: b|ENTITY_REF:A|", kids(doc.findChildTag(TagNode.Label.BUTTON)));
        assertEquals("x", doc.findChildTag(TagNode.Label.IMG).findAttribute("src").getValue());
    }

    @Test
    public void malformedXmlThrowsPullParserError() throws Exception {
        // One document has an unclosed tag and the other an unquoted attribute value; the
        // AssertionError fires only if parsing succeeds.
        for (String xml : new String[] {"<app><doc></app>", "<app title=x/>"}) {
            try {
                parse(xml);
                throw new AssertionError(xml);
            } catch (XmlPullParserException expected) {
            }
        }
    }

    @Test
    public void layoutTreeReadsOnlyTheAppRoot() throws Exception {
        LayoutTree layout = new LayoutTree();
        TagNode app = (TagNode) layout.parseXML(new ByteArrayInputStream("<app name=\"x\"><doc/></app>".getBytes()));
        assertEquals(TagNode.Label.APP, app.mLabel);
        assertEquals("x", app.findAttribute("name").getValue());
        // Children of app, here the doc, are not read.
        assertNull(app.getChild());
        try {
            // A root other than app is rejected with the parser's exception.
            layout.parseXML(new ByteArrayInputStream("<doc/>".getBytes()));
            throw new AssertionError("root other than app");
        } catch (XmlPullParserException expected) {
        }
    }

    @Test
    public void printsTreeAsXml() throws Exception {
        TagNode doc = parse("<doc a=\"1\"><!--c--><list><item>x</item></list><img/></doc>");
        // Nested tags indent four spaces per level, the comment is not indented, closing tags
        // follow the last child directly, and the output ends with two newlines.
        assertEquals("<doc a=\"1\">\n<!--c-->\n    <list>\n        <item>x</item></list>\n    <img/></doc>\n\n", new TreeToXML(doc).toString());
    }

    @Test
    public void printsTreeAsString() throws Exception {
        TagNode doc = parse("<doc a=\"1\"><list><item> x </item></list><img/></doc>");
        // Each level indents two spaces, text is trimmed ('&nbsp;x&nbsp;' prints as 'x'), and the
        // childless img prints as just its name.
        assertEquals("<doc \n  <list \n    <item x > \n  > img \n> \n", new TreeToString(doc).toString());
    }

    @Test
    public void attributeListLookups() throws Exception {
        TagNode tag = parse("<item Title=\"A\" url=\"u\" title=\"B\"/>");
        // Lookup ignores case and returns the first match, so 'Title' wins over 'title'.
        assertEquals("A", tag.findAttribute("TITLE").getValue());
        assertNull(tag.findAttribute("none"));
        // A tag with no attributes has a null list, not an empty one.
        assertNull(parse("<item/>").getAttrList());
        AttributeList list = tag.getAttrList();
        // toMap keeps both case variants as separate keys.
        assertEquals("{Title=A, title=B, url=u}", new java.util.TreeMap<>(list.toMap()).toString());
        Attribute ns = new Attribute("app", "xmlns", "urn:x");
        ns.setValue("urn:x");
        list.insert(ns);
        list.append(null);
        // insert puts the namespace attribute first, printed as prefix:name. Appending null adds
        // nothing, and the other attributes keep their order.
        assertEquals("<item xmlns:app=\"urn:x\" Title=\"A\" url=\"u\" title=\"B\"/>\n", new TreeToXML(tag).toString());
        assertTrue(list.hasAttributes() && !new AttributeList().hasAttributes());
    }

    @Test
    public void printedXmlReadsBackTheSameCommentAndValues() throws Exception {
        TagNode doc = parse("<doc href=\"p.xml?a=1&amp;b=&quot;&lt;x&gt;&quot;\"><!-- c --><img/></doc>");
        TagNode again = parse(new TreeToXML(doc).toString());
        // The escapes TreeToXML writes for ampersands, quotes and angle brackets read back to the
        // same value, and the comment keeps its spaces.
        assertEquals("p.xml?a=1&b=\"<x>\"", again.findAttribute("href").getValue());
        assertEquals("COMMENT: c |TAG:img|", kids(again));
    }

    @Test
    public void tagNamesMapToLabelsUnderATurkishLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            // Tag names must map to labels whatever the default locale, since Turkish case rules
            // for 'i' would otherwise break 'list' and 'item'.
            assertSame(TagNode.Label.LIST, new TagNode("list").mLabel);
            assertSame(TagNode.Label.ITEM, parse("<item/>").mLabel);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
