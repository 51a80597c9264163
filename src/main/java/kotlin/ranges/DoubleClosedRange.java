package kotlin.ranges;

/**
 * A closed range of values of type `Double`.
 */
public final class DoubleClosedRange implements ClosedFloatingPointRange {
    public final double start, endInclusive;
    public DoubleClosedRange(double start, double endInclusive){
        this.start = start;
        this.endInclusive = endInclusive;
    }

    @Override
    public final boolean contains(Comparable val) {
        double value = ((Number)val).doubleValue();
        // A NaN value fails both comparisons, so it is never contained.
        return (value >= start) && (value <= endInclusive);
    }

    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    @Override
    public final boolean isEmpty (){
        // Written as a negation so that a NaN bound also makes the range empty.
        return !(start <= endInclusive);
    }

    @Override
    public final boolean equals(Object other){
        if(other instanceof DoubleClosedRange) {
            // Two empty ranges are equal whatever their bounds. Otherwise both bounds must match
            // exactly.
            if(!isEmpty() || !((DoubleClosedRange)other).isEmpty()){
                DoubleClosedRange range = (DoubleClosedRange) other;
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
    // Every empty range hashes to -1, which agrees with equals treating all empty ranges as equal.
    if (isEmpty()) return -1;
    return (31 * Double.hashCode(start)) + Double.hashCode(endInclusive);
}

    @Override
    public final Comparable getEndInclusive() {
        return endInclusive;
    }

    @Override
    public final Comparable getStart() {
        return start;
    }

    @Override
    public final boolean lessThanOrEquals(Comparable first, Comparable second) {
        return ((Number) first).doubleValue() <= ((Number) second).doubleValue();
    }

    @Override
    public final String toString() {
        return start + ".." + endInclusive;
    }
}
