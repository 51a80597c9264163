/*
 * Parses markdown with BinuMarkdown and compares the resulting element tree, flattened to one line
 * of text by dump, with an expected string. Further tests check that link targets are made
 * absolute against a base page URL and trace getAbsoluteUrl and getAbsUrl through relative,
 * dot-segment, query, fragment and scheme cases.
 */
package nu.bi.binumarkdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.TreeMap;

import org.junit.Test;

public class BinuMarkdownTest {
    static final String BASE = "http://apps.example/pages/home.xml";

    // Element tree as text: TYPE{attrs}'text'(children), checking each child's parent on the way.
    static String dump(MarkdownElement[] els, MarkdownElement parent) {
        StringBuilder sb = new StringBuilder();
        for (MarkdownElement e : els) {
            assertSame(parent, e.getParent());
            sb.append(' ').append(e.getType());
            // The attributes are copied into a TreeMap so they print sorted by key, and the text
            // does not depend on map order.
            if (!e.getAttrs().isEmpty()) sb.append(new TreeMap<>(e.getAttrs()));
            if (!e.getText().isEmpty()) sb.append('\'').append(e.getText()).append('\'');
            MarkdownElement[] k = new MarkdownElement[e.noOfChldn()];
            for (int i = 0; i < k.length; i++) k[i] = e.getChld(i);
            // Recurses with e as the expected parent; trim drops the leading space that every
            // entry gets.
            if (k.length > 0) sb.append('(').append(dump(k, e).trim()).append(')');
        }
        return sb.toString();
    }

    @Test
    public void blocksAndSpans() {
        MarkdownElement[] dd = BinuMarkdown.parseMarkdownString("## T\n\n*e* **s** ***t*** ~~x~~ `c` \uD83D\uDE00\na  \nb\n\n"
                + "1. one\n2. two\n\n- a\n\n  b\n- c\n\n---\n\n> q\n\n```\nx\ny\n```\n\n<p>h</p>\n\n|a|\n|-|\n|1|\n", BASE);
        // Two trailing spaces give LINEBREAK; a "1." list gets flags=1 and a "-" list flags=0; the
        // blank line inside the first bullet splits it into two paragraphs; the table's separator
        // row adds no element.
        assertEquals("HEADER{level=2}(TEXT'T') PARAGRAPH(EMPHASIS(TEXT'e') TEXT' ' DOUBLE_EMPHASIS(TEXT's') TEXT' '"
                + " TRIPLE_EMPHASIS(TEXT't') TEXT' ' STRIKETHROUGH(TEXT'x') TEXT' ' CODE_SPAN'c' TEXT' \uD83D\uDE00' TEXT'\n'"
                + " TEXT'a' LINEBREAK TEXT'b')"
                + " LIST{flags=1}(LIST_ITEM(TEXT'one') LIST_ITEM(TEXT'two'))"
                + " LIST{flags=0}(LIST_ITEM(PARAGRAPH(TEXT'a') PARAGRAPH(TEXT'b')) LIST_ITEM(PARAGRAPH(TEXT'c')))"
                + " HRULE BLOCK_QUOTE(PARAGRAPH(TEXT'q')) BLOCK_CODE(TEXT'x\ny') BLOCK_HTML(TEXT'<p>h</p>')"
                + " TABLE(TABLE_ROW(TABLE_CELL(TEXT'a')) TABLE_ROW(TABLE_CELL(TEXT'1')))", dump(dd, null).trim());
        // Index 2 is the ordered list: header 0, paragraph 1, then the two lists.
        assertTrue(dd[2].isOrdLs());
        assertFalse(dd[3].isOrdLs());
        // A header counts as a block, while EMPHASIS, the paragraph's first child, does not.
        assertTrue(dd[0].isBlk() && !dd[1].getChld(0).isBlk());
    }

    @Test
    public void linksAreAbsolute() {
        MarkdownElement[] dd = BinuMarkdown.parseMarkdown("[l](p.xml) ![i](../i.png) [a](/x?y=1#z) [o](binu-http:/o.org)"
                + " <http://o.org/a> <a@b.org> www.o.org", BASE);
        assertEquals("PARAGRAPH(LINK{link=http://apps.example/pages/p.xml}(TEXT'l') TEXT' '"
                + " IMAGE{link=http://apps.example/i.png} TEXT' ' LINK{link=http://apps.example/x?y=1#z}(TEXT'a') TEXT' '"
                + " LINK{link=binu-http:/o.org}(TEXT'o') TEXT' ' AUTOLINK{link=http://o.org/a} TEXT' '"
                + " AUTOLINK{link=a@b.org} TEXT' ' AUTOLINK{link=http://www.o.org})", dump(dd, null).trim());
        // Empty input yields an empty array rather than null.
        assertEquals(0, BinuMarkdown.parseMarkdown("", BASE).length);
    }

    @Test
    public void absUrlResolvesAgainstBase() {
        String b = "http://a/b/c/d;p?q#f";
        String[][] cases = {{"g", "http://a/b/c/g"}, {"./g/.", "http://a/b/c/g/"}, {"../../../g", "http://a/g"},
                {"/./g", "http://a/g"}, {"g/../h?y#s", "http://a/b/c/h?y#s"}, {"//g/x/../y", "http://g/y"},
                {"?y", "http://a/b/c/d;p?y"}, {"#s", "http://a/b/c/d;p?q#s"}, {"", "http://a/b/c/d;p?q"},
                {"..", "http://a/b/"}, {"mailto:x@y", "mailto:x@y"}};
        // The case's input is the assertion message, so a failure names the reference that went
        // wrong.
        for (String[] c : cases) assertEquals(c[0], c[1], BinuMarkdown.getAbsoluteUrl(c[0], b));
        // A base with no path still gets a slash before the reference.
        assertEquals("http://h/x.png", BinuMarkdown.getAbsUrl("x.png", "http://h"));
        // A null base returns the reference unchanged.
        assertEquals("x.png", BinuMarkdown.getAbsUrl("x.png", null));
    }
}
