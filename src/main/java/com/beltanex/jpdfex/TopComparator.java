package com.beltanex.jpdfex;

import java.util.Comparator;

/**
 * Orders rules by index, then by the start of their extent.
 */
final class TopComparator implements Comparator {
    public final int compare(final Object o1, final Object o2) {
        final Rule r1 = (Rule) o1;
        final Rule r2 = (Rule) o2;
        if (r1.index != r2.index) return Integer.compare(r1.index, r2.index);
        return Float.compare(r1.y, r2.y);
    }
}
