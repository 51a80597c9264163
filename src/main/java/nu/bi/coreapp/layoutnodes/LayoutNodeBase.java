/*
 * Declares an empty abstract class with no fields or methods.
 */
package nu.bi.coreapp.layoutnodes;

public abstract class LayoutNodeBase
{
}
