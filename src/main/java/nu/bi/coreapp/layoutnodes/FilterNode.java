/*
 * Represents a filter tag with an id, a prompt, a hide flag and a list of OPTION children, each
 * added once. getDefaultOptionPosition picks the marked default or the first option.
 * removeSelected drops placeholder options, and isValid tells whether the filter has anything to
 * render.
 */
package nu.bi.coreapp.layoutnodes;

import java.util.ArrayList;
import java.util.Iterator;

import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

public class FilterNode extends TagNode {

	public boolean hidden = false;
	public final ArrayList options = new ArrayList();
	public String id;
	public String prompt;

	public String getId() {
		return id;
	}

	public int getOptionCount() {
		return options.size();
	}

	public ArrayList<OptionNode> getOptions() {
		return options;
	}

	public String getPrompt() {
		return prompt;
	}

	public boolean hideFilter() {
		return hidden;
	}

	/**
	 * Returns the index of the first option marked default, 0 when none is marked and -1 when
	 * there are no options.
	 */
	public int getDefaultOptionPosition() {
		// The first option is the default when none is marked
		if (options != null && !options.isEmpty()) {
			for (Object o : options) if (((OptionNode) o).isDefault()) {
				return options.indexOf(o);
			}
			return 0;
		} else return -1;
	}

	public void removeSelected() {
		// Drop options whose value is the "#SELECTED" placeholder
		final Iterator iter = options.iterator();
		while (iter.hasNext()) {
			OptionNode option = (OptionNode) iter.next();
			if (option.getValue().equalsIgnoreCase("#SELECTED")) {
				iter.remove();
			}
		}
	}

	/**
	 * If this doesn't make sense, no renderer needed
	 * @return false if filter is empty
	 */
	public boolean isValid() {
		// A non-empty id alone is enough, even with zero options.
		return (getId() != null && !getId().isEmpty()) || (getOptionCount() > 0);
	}

	public FilterNode(final TagNode tag) {
		super(tag.getName());

		final AttributeList attributes = tag.getAttrList();
		if (attributes != null) {
			final Iterator<Attribute> iter = attributes.getIterator();
			while (iter.hasNext()) {
				final Attribute attr = iter.next();
				switch (attr.getName().toLowerCase()) {
					case "hide":
						this.hidden = attr.getValue().equalsIgnoreCase("true");
						break;
					case "prompt":
						this.prompt = attr.getValue();
						break;
					case "id":
						this.id = attr.getValue();
						break;
				}
			}
		}

		// Unlike the drawer walk, non-tag children are skipped and the loop goes on to the next
		// sibling.
		TreeNode node = tag.getChild();
		while (node != null) {
			if (node.getType() == TreeNodeType.TAG) {
				final TagNode optionTag = (TagNode) node;
				if (optionTag.mLabel == TagNode.Label.OPTION) {
					final OptionNode option = new OptionNode(optionTag);
					// Duplicates, as judged by OptionNode.equals, are kept out, so the first
					// occurrence wins.
					if (!options.contains(option))
						options.add(option);
				}
			}
			node = node.getSibling();
		}
	}

}
