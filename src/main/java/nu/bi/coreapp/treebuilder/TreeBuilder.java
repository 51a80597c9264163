package nu.bi.coreapp.treebuilder;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds a tree of treenodes from an XML document.
 */
public class TreeBuilder
{
    /**
     * XML Parser used to parse the layout file
     */
    public XmlPullParser parser;

    /**
     * The root of the parsed document
     */
    public TagNode root;

    /**
     * Constructor
     */
    public TreeBuilder()
    {
        // Both fields are set by parseXML. readNode needs the parser already assigned.
        parser = null;
        root = null;
    }

    /**
     * Reads the next node from the parser. A start tag is
     * returned with its whole subtree; whitespace-only text
     * and unhandled tokens are skipped.
     *
     * @return The next node, or an EndTag at the end of an
     *         element or of the document
     */
    public final TreeNode readNode()
            throws XmlPullParserException, IOException
    {
        boolean done = false;

        TreeNode first = null, next = null, node = null;

        do
        {
            // nextToken reports comments, entity references and CDATA as separate events. Event
            // types not handled below leave done false and are skipped.
            int eventType = parser.nextToken();
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = parser.getName();
                // With namespace processing off, the prefix is null, the namespace is empty, and
                // the name holds the raw qualified name.
                String prefix = parser.getPrefix();
                String namespace = parser.getNamespace();
                TagNode tag = new TagNode(name,prefix,namespace); // start tag
                // process attributes
                int attrCount;
                AttributeList alist = null;
                attrCount = parser.getAttributeCount();
                if (attrCount >= 1)
                {
                    alist = new AttributeList();
                    for (int i = 0; i < attrCount; i++)
                    {
                        Attribute attr = new Attribute(parser.getAttributeName(i));
                        attr.setAttrType(parser.getAttributeType(i));
                        attr.setValue(parser.getAttributeValue(i));
                        alist.append(attr);
                    }
                }
                tag.setAttrList(alist);
                // A start tag at depth 1 is the document element, and it becomes root.
                if (parser.getDepth() == 1)
                {
                    root = tag;
                }
                // recursively build subtree
                while (!((node = readNode()) instanceof EndTag))
                {
                    // add node to subtree list
                    if (next == null)
                    {
                        // Each recursive call returns one complete child, and the EndTag of this
                        // element ends the loop. first and next belong to this call, so every
                        // level builds its own sibling chain in document order.
                        first = next = node;
                    }
                    else
                    {
                        next.setSibling(node);
                        next = node;
                    }
                }

                // For an element with no children, first stays null.
                tag.setChild(first);
                node = tag;
                done = true; // no more loops
            }
            else if (eventType == XmlPullParser.CDSECT
                    || (eventType == XmlPullParser.TEXT && !parser.isWhitespace()))
            {
                // Text that is only whitespace is dropped, but CDATA sections are kept even when
                // blank.
                String text = parser.getText();
                node = new TextNode(text);
                done = true;
            }
            else if (eventType == XmlPullParser.COMMENT)
            {
                String text = parser.getText();
                // Comments are kept in the tree as TextNodes with type COMMENT.
                node = new TextNode(TreeNodeType.COMMENT, text);
                done = true;
            }
            else if (eventType == XmlPullParser.ENTITY_REF)
            {
                String text = parser.getText();
                node = new EntityRefNode(text);
                done = true;
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                String name = parser.getName();
                TreeNode endTag = new EndTag(name);
                done = true;
                // The EndTag only tells the caller that an element has closed; it is never added
                // as a child.
                node = endTag;

                // if this was the end tag of the root element then add
                // namespace declaration(s) if present
                int depth = parser.getDepth();
                if (depth == 1)
                {
                    AttributeList alist = root.getAttrList();
                    // The counts at depths 0 and 1 bound the namespace declarations made on the
                    // root element itself.
                    int nBegin = parser.getNamespaceCount(depth-1);
                    int nEnd = parser.getNamespaceCount(depth);
                    // Walking from the highest index down while inserting at the front keeps the
                    // declared order. For example, declarations 0 and 1 are inserted as 1, then 0,
                    // giving 0, 1 followed by the existing attributes.
                    for (int i = nEnd - 1 ; i >= nBegin ; i--)
                    {
                        final String prefix = parser.getNamespacePrefix(i);
                        String namespace = parser.getNamespaceUri(i);
                        Attribute attr = new Attribute(prefix, "xmlns", namespace);
                        attr.setValue(namespace);
                        alist.insert(attr);
                    }
                }
            }
            else if (eventType == XmlPullParser.END_DOCUMENT)
            {
                // END_DOCUMENT also produces an EndTag, so an input with no element returns this
                // marker.
                node = new EndTag("END DOCUMENT");
                done = true;
            }
        }
        while (!done);
        return node;
    }

    /**
     * Parses a layout reader into a treenode sequence.
     *
     * @param snippedXMLStream XML reader to parse
     *
     * @return A sequence of treenodes that are equal
     *          to the tree build from parsing
     *          the snippedXMLStream.
     *
     */
    public TreeNode parseXML(FileReader snippedXMLStream )
            throws XmlPullParserException, IOException
    {
        XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        // Namespace processing is off, so tag and attribute names keep any prefix as written.
        pullParserFactory.setNamespaceAware(false);
        pullParserFactory.setValidating(false);
        parser = pullParserFactory.newPullParser();

        if (parser != null)
        {
            // Only the first node is returned. A comment or entity before the root element is
            // returned instead of the root, and root then stays null.
            parser.setInput(snippedXMLStream);

            // start parsing xml file
            return readNode();
        }
        return null;
    }

    /**
     * Parses an InputStream into a treenode sequence.
     *
     * @param snippedXMLStream XML file to parse
     *
     * @return A sequence of treenodes that are equal
     *          to the tree built from parsing
     *          the snippedXMLStream.
     *
     */
    public TreeNode parseXML(InputStream snippedXMLStream )
            throws XmlPullParserException, IOException
    {
        XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(false);
        pullParserFactory.setValidating(false);
        parser = pullParserFactory.newPullParser();

        if (parser != null)
        {
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(snippedXMLStream, null);

             // start parsing xml file

            return readNode();
        }
        return null;
    }

    /**
     * Parses a StringReader into a treenode sequence.
     *
     * @param snippedXMLStream XML reader to parse
     *
     * @return A sequence of treenodes that are equal
     *          to the tree built from parsing
     *          the snippedXMLStream.
     *
     */
    public TreeNode parseXML(StringReader snippedXMLStream )
            throws XmlPullParserException, IOException
    {
        XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(false);
        pullParserFactory.setValidating(false);
        parser = pullParserFactory.newPullParser();

        if (parser != null)
        {
            // As with the other overloads, only the first top-level node is returned.
            parser.setInput(snippedXMLStream);

            // start parsing xml file

            return readNode();
        }
        return null;
    }
}
