package kotlin.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangesTest {
    @Test
    public void doubleRangeRules() {
        a_2 r = new a_2(1.0, 2.0);
        assertTrue(r.contains(1.0) && r.contains(2.0));
        assertFalse(r.contains(Double.NaN));
        assertTrue(new a_2(Double.NaN, 2.0).isEmpty());
        assertTrue(new a_2(3.0, 1.0).isEmpty());
        assertEquals(new a_2(3.0, 1.0), new a_2(5.0, 0.0));
        assertEquals(-1, new a_2(3.0, 1.0).hashCode());
        assertEquals(new a_2(1.0, 2.0), r);
        assertEquals(new a_2(1.0, 2.0).hashCode(), r.hashCode());
        assertNotEquals(new a_2(1.0, 3.0), r);
    }

    @Test
    public void floatRangeRules() {
        b_2 r = new b_2(1f, 2f);
        assertTrue(r.contains(1.5f));
        assertFalse(r.contains(Float.NaN));
        assertTrue(new b_2(1f, Float.NaN).isEmpty());
        assertEquals(new b_2(2f, 1f), new b_2(9f, 0f));
        assertEquals(-1, new b_2(2f, 1f).hashCode());
        assertNotEquals(new b_2(2f, 1f), r);
        assertEquals("1.0..2.0", r.toString());
    }
}
