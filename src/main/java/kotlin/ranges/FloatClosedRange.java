package kotlin.ranges;

/**
 * A closed range of values of type `Float`.
 */
public final class FloatClosedRange implements ClosedFloatingPointRange {
    public final float start, endInclusive;
    public FloatClosedRange(float start, float endInclusive){
        this.start = start;
        this.endInclusive = endInclusive;
    }

    @Override
    public final boolean contains(Comparable val) {
        float value = ((Number)val).floatValue();
        // A NaN value fails both comparisons and is never contained.
        return (value >= start) && (value <= endInclusive);
    }

    @Override
    public final Comparable getEndInclusive(){
        return endInclusive;
    }

    @Override
    public final Comparable getStart() {
        return start;
    }

    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    @Override
    public final boolean isEmpty (){
        // Negated so that a NaN start or end counts as an empty range.
        return !(start <= endInclusive);
    }

    @Override
    public final boolean equals(Object other){
        if(other instanceof FloatClosedRange) {
            // Empty ranges compare equal regardless of bounds. A non-empty range needs matching
            // start and end.
            if(!isEmpty() || !((FloatClosedRange)other).isEmpty()){
                FloatClosedRange range = (FloatClosedRange) other;
                return (start == range.start) && (endInclusive == range.endInclusive);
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
        return (31 * Float.hashCode(start)) + Float.hashCode(endInclusive);
    }

    @Override
    public final boolean lessThanOrEquals(Comparable first, Comparable second) {
        return ((Number) first).floatValue() <= ((Number) second).floatValue();
    }

    @Override
    public final String toString() {
        return start + ".." + endInclusive;
    }
}
