package nu.bi.coreapp;

import android.text.SpannableStringBuilder;

/**
 * A subclass of SpannableStringBuilder that reverses the order of the spans returned when you call
 * getSpans().
 */
public final class SpanReversingBuilder extends SpannableStringBuilder {
    @Override
    @SuppressWarnings("unchecked")
    public final <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
        Object[] originalSpans = super.getSpans(queryStart, queryEnd, kind);

        if(originalSpans != null) { // Just a safety thing...
            // Swaps pairs from both ends inward, reversing the array in place; with an odd length
            // the middle span stays where it is.
            for(int from = 0, to = originalSpans.length-1; to > from; to--, from++) {
                Object temp = originalSpans[to];
                originalSpans[to] = originalSpans[from];
                originalSpans[from] = temp;
            }
        }

        return (T[])originalSpans;
    }
}
