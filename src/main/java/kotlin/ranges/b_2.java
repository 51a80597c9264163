package kotlin.ranges;

/**
 * A closed range of values of type `Float`.
 */
public final class b_2 implements ClosedFloatingPointRange {
    public final float a, b;
    public b_2(float val1, float val2){
        a = val1;
        b = val2;
    }

    @Override
    public final boolean contains(Comparable val) {
        float value = ((Number)val).floatValue();
        // A NaN value fails both comparisons and is never contained.
        return (value >= a) && (value <= b);
    }

    @Override
    public final Comparable getEndInclusive(){
        return b;
    }

    @Override
    public final Comparable getStart() {
        return a;
    }

    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    @Override
    public final boolean isEmpty (){
        // Negated so that a NaN start or end counts as an empty range.
        return !(a <= b);
    }

    @Override
    public final boolean equals(Object other){
        if(other instanceof b_2) {
            // Empty ranges compare equal regardless of bounds. A non-empty range needs matching
            // start and end.
            if(!isEmpty() || !((b_2)other).isEmpty()){
                b_2 range = (b_2) other;
                return (a == range.a) && (b == range.b);
            }
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // All empty ranges share hash -1, matching equals, which treats them as equal.
        if (isEmpty()) return -1;
        return (31 * Float.hashCode(a)) + Float.hashCode(b);
    }

    @Override
    public final boolean lessThanOrEquals(Comparable first, Comparable second) {
        return ((Number) first).floatValue() <= ((Number) second).floatValue();
    }

    @Override
    public final String toString() {
        return a + ".." + b;
    }
}
