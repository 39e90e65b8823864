/*
 * Builds two small tables by hand and checks where TablesToXls.writeTables puts them on a sheet.
 * The cell and table helpers fill the fields of Cell and TableResult directly.
 */
package com.beltanex.jpdfex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

public class TablesToXlsTest {

    private static Cell cell(final int top, final int bottom, final int left, final int right, final String text) {
        final Cell cell = new Cell();
        cell.topIndex = top;
        cell.bottomIndex = bottom;
        cell.leftIndex = left;
        cell.rightIndex = right;
        cell.text = text;
        return cell;
    }

    private static TableResult table(final String title, final Cell[] cells) {
        final TableResult table = new TableResult();
        table.title = title;
        table.rows = new ArrayList(Arrays.asList(cells));
        return table;
    }

    @Test
    public void spanningCellIsMergedAndNextTitleFollowsAnEmptyRow() {
        final HSSFWorkbook wb = new HSSFWorkbook();
        final Sheet sh = wb.createSheet();
        final List tables = new ArrayList();
        // The first table's title goes in row 0 and its cells in rows 1 and 2. Its largest bottom
        // index, 2, ends it at row 2, so the next title goes in row 4 and row 3 stays empty.
        tables.add(table("first", new Cell[] {cell(0, 1, 0, 2, "wide\n"), cell(1, 2, 0, 1, "x\n"), cell(1, 2, 1, 2, "y\n")}));
        tables.add(table("second", new Cell[] {cell(0, 1, 0, 1, "z\n")}));
        TablesToXls.writeTables(sh, wb.createCellStyle(), tables);

        assertEquals("wide", sh.getRow(1).getCell(0).getStringCellValue());
        assertEquals(1, sh.getNumMergedRegions());
        // The wide cell spans columns 0 to 2 in row 0. That merges sheet row 1, columns 0 to 1,
        // which is A2:B2.
        assertEquals("A2:B2", sh.getMergedRegion(0).formatAsString());
        assertNull(sh.getRow(3));
        assertEquals("second", sh.getRow(4).getCell(0).getStringCellValue());
        assertEquals("z", sh.getRow(5).getCell(0).getStringCellValue());
    }
}
