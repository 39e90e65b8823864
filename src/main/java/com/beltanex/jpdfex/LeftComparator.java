package com.beltanex.jpdfex;

import java.util.Comparator;

/**
 * Orders rules by position, left (or bottom) first.
 */
final class LeftComparator implements Comparator {
    public final int compare(final Object o1, final Object o2) {
        return Float.compare(((Rule) o1).x, ((Rule) o2).x);
    }
}
