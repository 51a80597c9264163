package nu.bi.coreapp.layoutnodes;

import nu.bi.coreapp.treebuilder.TagNode;

/**
 * The adview element of a doc or item. Pages keep it among their elements; no view is built for it.
 */
public class AdNode extends TagNode {

    public AdNode(TagNode nodeData) {
        super(nodeData.getName());
    }
}
