/*
 * Holds one node of a parsed markdown tree: its text, a kind decoded from an integer code, string
 * attributes, a parent link and an array of children. Parent and children are set after
 * construction, through separate setters. The Type enum maps one-byte codes to kinds, and bit 0x40
 * of a code marks block elements.
 */
package nu.bi.binumarkdown;

import java.util.HashMap;
import java.util.Map;

public class MarkdownElement {
    private MarkdownElement mParent;
    private MarkdownElement[] mChldn;
    private String mText;
    private Type mType;
    private Map<String, String> mAttrs;

    public MarkdownElement(String text, int type) {
        mAttrs = new HashMap<String, String>();
        mText = text;
        // A code that matches no Type leaves mType null.
        mType = Type.forCode(type);
    }

    public void setParent(MarkdownElement parent) {
        mParent = parent;
    }

    public MarkdownElement getParent() {
        return mParent;
    }

    public void setChldn(MarkdownElement[] children) {
        mChldn = children;
    }

    public void addAttr(String attr, String value) {
        mAttrs.put(attr, value);
    }

    public String getAttr(String attr) {
        return mAttrs.get(attr);
    }

    public Map<String, String> getAttrs() {
        return mAttrs;
    }

    public int noOfChldn() {
        // Children that were never set count as zero.
        return (mChldn == null ? 0 : mChldn.length);
    }

    public MarkdownElement getChld(int ind) {
        // An index at or past the end returns null instead of throwing.
        return (mChldn == null || ind >= mChldn.length ? null : mChldn[ind]);
    }

    public String getText() {
        return mText;
    }

    // Returns true for block-level element types.
    public boolean isBlk() {
        // For example, HEADER 0x43 & 0x40 is nonzero, so it is a block. TEXT 0x09 and INTENT 0x80
        // are not blocks. GROUP 0xC0 also has the bit, so it counts as a block.
        return ((Type.getCode(mType) & 0xFF) & 0x40) != 0;
    }

    public Type getType() {
        return mType;
    }

    public boolean isOrdLs() {
        // returns true for numbered list i.e. <ol> element
        if(mType != Type.LIST) return false;
        String lsFlgAttr = getAttr("flags");
        // The flags value is parsed as a decimal int, and bit 0 marks an ordered list. So "1" or
        // "3" gives true and "2" gives false. Text that is not a number throws
        // NumberFormatException.
        return lsFlgAttr != null && (Integer.parseInt(lsFlgAttr) & (1 << 0)) != 0;
    }

    public enum Type {

        // DO_NOT_CHANGE_ANY_OF_THE_MARKDOWN_TYPE_BELOW
        // DO_NOT_CHANGE_ANY_OF_THE_MARKDOWN_TYPE_BELOW
        // DO_NOT_CHANGE_ANY_OF_THE_MARKDOWN_TYPE_BELOW

        // Span-level elements
        AUTOLINK (0x00),
        CODE_SPAN (0x01),
        DOUBLE_EMPHASIS (0x02),
        EMPHASIS (0x03),
        IMAGE (0x04),
        LINEBREAK (0x05),
        LINK (0x06),
        RAW_HTML_TAG (0x07),
        TRIPLE_EMPHASIS (0x08),
        TEXT (0x09),
        STRIKETHROUGH (0x0A),
        BUTTON (0x0B),
        // "block" elements
        BLOCK_CODE (0x40),
        BLOCK_QUOTE (0x41),
        BLOCK_HTML (0x42),
        HEADER (0x43),
        HRULE (0x44),
        LIST (0x45),
        LIST_ITEM (0x46),
        PARAGRAPH (0x47),
        TABLE (0x48),
        TABLE_CELL (0x49),
        TABLE_ROW (0x4A),
        FORM (0x4B),
        NAV (0x4C),
        VIDEO (0x4D),
        HEAD (0x4E),
        WEBVIEW (0x4F),
        // Container types
        INTENT (0x80),
        MENU (0x81),
        TITLE (0x82),
        GROUP (0xC0);

        private final byte mCode;
        private static final Type[] mTypes = Type.values();

        Type(int code) {
            // Codes are stored as bytes, so 0x80 and above turn negative: 0xC0 becomes -64.
            mCode = (byte)code;
        }

        public static byte getCode(Type type) {
            return type.mCode;
        }

        public static Type forCode(int code) {
            for(Type type : mTypes) {
                // Both sides are masked with 0xFF, so forCode(0xC0) and forCode(-64) both return
                // GROUP. The first match in declaration order wins.
                if((Type.getCode(type) & 0xFF) == (code & 0xFF))
                    return type;
            }
            return null;
        }
    }
}
