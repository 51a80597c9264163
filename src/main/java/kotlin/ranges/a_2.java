package kotlin.ranges;

/**
 * A closed range of values of type `Double`.
 */
public final class a_2 implements ClosedFloatingPointRange {
    public final double a, b;
    public a_2(double val1, double val2){
        a = val1;
        b = val2;
    }

    @Override
    public final boolean contains(Comparable val) {
        double mVal = ((Number)val).doubleValue();
        // A NaN value fails both comparisons, so it is never contained.
        return (mVal >= a) && (mVal <= b);
    }

    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    @Override
    public final boolean isEmpty (){
        // Written as a negation so that a NaN bound also makes the range empty.
        return !(a <= b);
    }

    @Override
    public final boolean equals(Object other){
        if(other instanceof a_2) {
            // Two empty ranges are equal whatever their bounds. Otherwise both bounds must match
            // exactly.
            if(!isEmpty() || !((a_2)other).isEmpty()){
                a_2 range = (a_2) other;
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
    // Every empty range hashes to -1, which agrees with equals treating all empty ranges as equal.
    if (isEmpty()) return -1;
    return (31 * Double.hashCode(a)) + Double.hashCode(b);
}

    @Override
    public final Comparable getEndInclusive() {
        return b;
    }

    @Override
    public final Comparable getStart() {
        return a;
    }

    @Override
    public final boolean lessThanOrEquals(Comparable first, Comparable second) {
        return ((Number) first).doubleValue() <= ((Number) second).doubleValue();
    }

    @Override
    public final String toString() {
        return a + ".." + b;
    }
}
