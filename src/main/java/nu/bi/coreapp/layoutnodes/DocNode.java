/*
 * Holds the parsed children of a DOC tag as a flat list of layout nodes in document order. The tag
 * constructor reads the url, title, segmentid and refresh attributes. It then walks the sibling
 * chain of children and wraps each known tag in its node type, resolving relative URLs against the
 * base of the document URL. At most one webview, list or tabs element is kept. Only the first
 * share intent and the first bookmark are added, and their list positions are saved for the
 * getters. The other constructors wrap a single tabs, list or markdown node.
 */
package nu.bi.coreapp.layoutnodes;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.Util;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

/**
 * Capsule for one or more elements on a document
 */
public class DocNode extends TagNode {

	/**
	 * Raw list of TagNode subclasses; getElements hands out this same list typed as
	 * ArrayList<TagNode>.
	 */
	public final ArrayList elements;
	public String title;
	public String refUrl;
	public String segmentId;
	/**
	 * Stays -1 unless the refresh attribute sets it.
	 */
	public int refreshInterval = -1;
	public boolean bookmarkDisabled = false;
	/**
	 * Position of the share node in elements, or -1; only the first SHARE tag is recorded.
	 */
	public int shareIntentIndex = -1;
	/**
	 * Position of the bookmark node in elements, or -1; only the first BOOKMARK tag is recorded.
	 */
	public int bookmarkIndex = -1;
	/**
	 * Starts true for the tabs and list constructors, which already hold their one exclusive
	 * element; the tag and markdown constructors reset it to false.
	 */
	public boolean exclusive = true; // There can be only one! (Plus, Markdown &c.)

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public ShareIntentNode getShareIntent() {
		if (hasShareIntent())
			return (ShareIntentNode) elements.get(shareIntentIndex);
		else return null;
	}

	public boolean hasShareIntent() {
		return shareIntentIndex>-1;
	}

	public ArrayList<TagNode> getElements() {
		return elements;
	}

	/**
	 * Returns the first element whose label matches, or null.
	 */
	public TagNode getElement(final TagNode.Label whichKind) {
		for (final Object e : elements) {
			TagNode node = (TagNode)e;
			if (node.mLabel == whichKind)
				return node;
		}
		return null;
	}

	/**
	 * Returns null only for an empty list; a non-empty list still throws IndexOutOfBoundsException
	 * for an index outside it.
	 */
	public TagNode getElementAt(final int index) {
		if (elements == null || elements.isEmpty()) return null;
		return (TagNode) elements.get(index);
	}

	public boolean hasExclusive() {
		return exclusive;
	}

	public String getRefUrl() {
		return refUrl;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String theTitle) {
		title = theTitle;
	}

	public String getSegmentId() {
		return segmentId;
	}

	/**
	 * Creates this node from a DOC tag node
	 * @param docTag tag node to build from
	 * @param url URL of the document
	 */
	public DocNode(final TagNode docTag, final String url) {
		super(docTag.getName());
		// Cleared so the first webview, list or tabs child can claim the exclusive slot.
		exclusive = false;

		final AttributeList attributes = docTag.getAttrList();
		if (attributes != null) {
			final Iterator<Attribute> iter = attributes.getIterator();
			while (iter.hasNext()) {
				final Attribute attr = iter.next();
				switch (attr.getName().toLowerCase()) {
					case "url":
						refUrl = attr.getValue();
						break;
					case "title":
						title = attr.getValue();
						break;
					case "segmentid":
						segmentId = attr.getValue();
						break;
					case "refresh":
						refreshInterval = Integer.parseInt(attr.getValue());
						break;
				}
			}
		}
		// Child URLs are resolved against this base rather than the full document URL.
		final String baseUrl = Util.getBaseUrl(url);
		elements = new ArrayList<>();

		TreeNode element = docTag.getChild();
		while (element != null) {
			switch (element.getType()) {
				case TAG:
					final TagNode tag = (TagNode) element;
					switch(tag.mLabel) {
						case IMG: elements.add(new ImageNode(tag, baseUrl)); break;
						case MD: elements.add(new MarkdownNode(tag, baseUrl)); break;
						case WEBVIEW:
							// Once one of WEBVIEW, LIST or TABS is added, later ones of any of the
							// three are dropped; WEBVIEW followed by LIST keeps only the webview
							// and leaves bookmarks enabled.
							if (!exclusive) {
								elements.add(new WebviewNode(tag));
								exclusive = true;
							}
							break;
						case ADVIEW:
							elements.add(new AdNode(tag));
							break;
						case SHARE:
							if (shareIntentIndex<0) {
								final ShareIntentNode shareIntent = new ShareIntentNode(tag);
								elements.add(shareIntent);
								// The index is taken right after the add, so it points at the node
								// just appended.
								shareIntentIndex = elements.size()-1;
							}
							break;
						case LIST:
							if (!exclusive) {
								elements.add(new ListNode(tag, baseUrl));
								exclusive = true;
								// List documents turn bookmarks off, so hasBookmark is false even
								// if a BOOKMARK tag is present.
								bookmarkDisabled = true;
							}
							break;
						case TABS:
							if (!exclusive) {
								elements.add(new TabNode(tag, baseUrl));
								exclusive = true;
							}
							break;
						case CARDS:
							elements.add(new CardNode(tag, baseUrl));
							break;
						case BOOKMARK:
							if (bookmarkIndex<0) {
								// An absolute document URL is used as it is; otherwise the base
								// URL is prepended.
								final String bookmarkUrl = TagNode.httpRegex.matcher(url).matches() ? url : baseUrl + url;
								elements.add(new BookmarkNode(tag, bookmarkUrl, baseUrl));
								bookmarkIndex = elements.size()-1;
							}
							break;
						case ANALYSIS: elements.add(new AnalysisNode(tag, baseUrl)); break;
						case BUTTON: elements.add(new ButtonNode(tag, baseUrl)); break;
						default:
							break;
					}
					break;
				case TEXT: // Text children are ignored
					break;
			}
			element = element.getSibling();
		}
	}

	/**
	 * @param tabNode Construct DocNode with a single TabsNode element
	 */
	public DocNode(final TabNode tabNode) {
		super(TagNode.Label.DOC.toString());
		elements = new ArrayList<>();
		elements.add(tabNode);
		title = tabNode.getTitle();
	}

	/**
	 * Construct DocNode with a single ListNode element
	 * @param listNode ListNode from tag list
	 */
	public DocNode(final ListNode listNode) {
		super(TagNode.Label.DOC);
		bookmarkDisabled = true;
		elements = new ArrayList<>();
		elements.add(listNode);
		title = listNode.getTitle();
	}

	/**
	 * @param text MD text
	 * @param docUrl Url of content, unused
	 */
	public DocNode(final String text, final String docUrl) { // Construct MD node only
		super(TagNode.Label.DOC.toString());
		exclusive = false;
		// The markdown node gets null as its base URL.
		final MarkdownNode md = new MarkdownNode(text, null);
		elements = new ArrayList<>();
		elements.add(md);
	}

	/**
	 * @return true if a bookmark element is present and bookmarks are enabled
	 */
	public boolean hasBookmark() {
		return !bookmarkDisabled && bookmarkIndex > -1;
	}

	/**
	 * Casts the element at bookmarkIndex; returns null whenever hasBookmark is false.
	 */
	public BookmarkNode getBookmark() {
		if (hasBookmark())
			return (BookmarkNode) elements.get(bookmarkIndex);
		else return null;
	}

}
