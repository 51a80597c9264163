package nu.bi.coreapp.treebuilder;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over a linked list of {@link Attribute}, following {@link Attribute#getNext()}.<br>
 * Note: the "remove" method is not supported.
 */
public final class AttributeIterator implements Iterator {
	/**
	 * Null once the list is exhausted; a null start gives an empty iteration.
	 */
	public Attribute nextAttribute;

	public AttributeIterator(Attribute nextAttribute) {
		this.nextAttribute = nextAttribute;
	}

	@Override
	public final boolean hasNext() {
		return nextAttribute != null;
	}

	@Override
	public final Object next() {
		Attribute result = nextAttribute;
		// Throws before advancing, so an exhausted iterator stays exhausted.
		if (result == null) throw new NoSuchElementException();
		nextAttribute = result.getNext();
		return result;		
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
