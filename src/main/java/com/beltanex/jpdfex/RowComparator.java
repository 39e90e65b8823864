package com.beltanex.jpdfex;

import java.util.Comparator;

/**
 * Orders cells as a table is read: by row, then by column.
 */
final class RowComparator implements Comparator {
    public final int compare(final Object o1, final Object o2) {
        final Cell c1 = (Cell) o1;
        final Cell c2 = (Cell) o2;
        if (c1.topIndex != c2.topIndex) return Integer.compare(c1.topIndex, c2.topIndex);
        return Integer.compare(c1.leftIndex, c2.leftIndex);
    }
}
