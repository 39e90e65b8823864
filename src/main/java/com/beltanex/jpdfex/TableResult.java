package com.beltanex.jpdfex;

import java.util.List;

/**
 * A table found on a page: its cells and a title.
 */
public final class TableResult {
    /**
     * Holds the table's Cell objects as one flat list.
     */
    public List rows;
    public String title;
}
