/*
 * Lists four action kinds: update, view, rate and share.
 */
package nu.bi.coreapp.layoutnodes;

public enum ActionKind {
    UPDATE,
    VIEW,
    RATE,
    SHARE
}
