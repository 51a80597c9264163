/*
 * Declares an empty abstract base class that has no members.
 */
package nu.bi.coreapp;

public abstract class BinuBaseComponent {

}
