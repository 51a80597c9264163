/*
 * Bundles a fixed depth with a mutable counter that starts at zero and an empty raw list.
 */
package nu.bi.coreapp.treebuilder;

import java.util.ArrayList;

public final class TreeLevel {
	public final int depth;
	public int count;
	public final ArrayList children;
	
	public TreeLevel(int depth) {
		this.depth = depth;
		count = 0;
		children = new ArrayList(); 
	}
}
