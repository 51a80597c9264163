/*
 * Checks DoubleClosedRange and FloatClosedRange: both ends are inside, NaN is never contained, a
 * range is empty when start exceeds end or an end is NaN, and empty ranges equal each other and
 * hash to -1.
 */
package kotlin.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangesTest {
    @Test
    public void doubleRangeRules() {
        DoubleClosedRange r = new DoubleClosedRange(1.0, 2.0);
        assertTrue(r.contains(1.0) && r.contains(2.0));
        assertFalse(r.contains(Double.NaN));
        assertTrue(new DoubleClosedRange(Double.NaN, 2.0).isEmpty());
        assertTrue(new DoubleClosedRange(3.0, 1.0).isEmpty());
        // These are equal although their ends differ, because both ranges are empty.
        assertEquals(new DoubleClosedRange(3.0, 1.0), new DoubleClosedRange(5.0, 0.0));
        // An empty range has a fixed hash of -1, matching the rule that all empty ranges are
        // equal.
        assertEquals(-1, new DoubleClosedRange(3.0, 1.0).hashCode());
        assertEquals(new DoubleClosedRange(1.0, 2.0), r);
        assertEquals(new DoubleClosedRange(1.0, 2.0).hashCode(), r.hashCode());
        assertNotEquals(new DoubleClosedRange(1.0, 3.0), r);
    }

    @Test
    public void floatRangeRules() {
        FloatClosedRange r = new FloatClosedRange(1f, 2f);
        assertTrue(r.contains(1.5f));
        assertFalse(r.contains(Float.NaN));
        assertTrue(new FloatClosedRange(1f, Float.NaN).isEmpty());
        assertEquals(new FloatClosedRange(2f, 1f), new FloatClosedRange(9f, 0f));
        assertEquals(-1, new FloatClosedRange(2f, 1f).hashCode());
        assertNotEquals(new FloatClosedRange(2f, 1f), r);
        // toString joins the two ends with "..".
        assertEquals("1.0..2.0", r.toString());
    }
}
