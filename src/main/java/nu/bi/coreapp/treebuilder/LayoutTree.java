package nu.bi.coreapp.treebuilder;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Constructs a treenode set of elements.
 *
 * A layout file MUST have the following format:
 *
 *   <app>
 *   ...
 *   </app>
 *
 * i.e. a layout file can only have one root element - app.
 *
 */
public class LayoutTree
{
    /**
     * XML Parser used to parse the layout file
     */
    public XmlPullParser parser;

    /**
     * Constructor
     */
    public LayoutTree()
    {
    }

    /**
     * Parses the root element of a layout file into a treenode.
     *
     * @param snippedXMLStream XML file to parse
     *
     * @return The root tag node with its attributes,
     *         or null if no parser could be created.
     *
     */
    public TreeNode parseXML(InputStream snippedXMLStream )
            throws XmlPullParserException, IOException
    {
        XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        // With namespace processing off, a prefixed element name such as "app:style" is reported
        // as one raw name.
        pullParserFactory.setNamespaceAware(false);
        pullParserFactory.setValidating(false);
        parser = pullParserFactory.newPullParser();
        TreeNode tree = null;
        if (parser != null)
        {
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(snippedXMLStream, null);

            int attrCount;
            AttributeList alist = null;

            // start parsing xml file
            parser.nextTag();
            // nextTag skips leading whitespace. require throws unless the first element is named
            // "app".
            parser.require(XmlPullParser.START_TAG, null, "app");

            // found an xml element
            String name = parser.getName();
            TagNode node = new TagNode(name);
            attrCount = parser.getAttributeCount();
            // An element with no attributes keeps a null list, so callers must null-check
            // getAttrList.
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
            node.setAttrList(alist);
            // Only the root start tag and its attributes are read. Its children are not parsed,
            // and the stream is left just after that tag.
            tree = node;
        }
        return tree;
    }
}
