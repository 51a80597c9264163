package nu.bi.coreapp.treebuilder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class for enums whose values are numbered per enum class
 * in the order they are constructed.
 */
public abstract class TypeSafeEnum {

    /**
     * The registry is shared by all enum classes. Each entry holds one class's counter and its
     * values.
     */
    public static final ArrayList registry = new ArrayList();
    public final String name;
    public final int value;

    public TypeSafeEnum(String name, Class enumType) {
        this.name = name;

        boolean found = false;

        // look up the entry of this enum class, keyed by its hash code
        int kind = enumType.hashCode();
        EnumEntry r = null;

        for (Object o : registry) {
            r = (EnumEntry) o;
            if (r.classHash == kind) {
                found = true;
                break;
            }
        }

        if (!found) {
            r = new EnumEntry(kind);
            registry.add(r);
        }

        // take the next free value of this enum class
        value = r.nextValue;
        r.nextValue = value + 1;
        r.values.add(this);
    }

    /**
     * Returns null, not an empty iterator, for a class with no values constructed yet.
     */
    public static Iterator enumValues(Class enumType) {
        Iterator it = null;
        boolean found = false;
        int kind = enumType.hashCode();
        EnumEntry r = null;

        for (Object o : registry) {
            r = (EnumEntry) o;
            if (r.classHash == kind) {
                found = true;
                break;
            }
        }

        if (found) {
            it = r.values.iterator();
        }

        return it;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * One enum class in the registry: its next free value and its values in order.
     */
    public static final class EnumEntry {
        public final int classHash;
        public int nextValue = 0;
        public final ArrayList values = new ArrayList();

        public EnumEntry(int classHash) {
            this.classHash = classHash;
        }
    }
}
