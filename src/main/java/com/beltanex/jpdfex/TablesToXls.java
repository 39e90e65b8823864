package com.beltanex.jpdfex;

import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Writes the tables one after the other on one sheet: the title in the given style, the cells
 * beneath it at their row and column, and one empty row before the next title.
 */
final class TablesToXls {

    static void writeTables(final Sheet sh, final CellStyle titleStyle, final List tables) {
        int titleRow = 0;
        TableResult table;
        Cell cell;
        Row row;
        int lastRow;
        for (Iterator it = tables.iterator(); it.hasNext();) {
            table = (TableResult) it.next();
            final org.apache.poi.ss.usermodel.Cell title = sh.createRow(titleRow).createCell(0);
            title.setCellValue(table.title);
            title.setCellStyle(titleStyle);
            lastRow = titleRow;
            for (Iterator it1 = table.rows.iterator(); it1.hasNext();) {
                cell = (Cell) it1.next();
                row = sh.getRow(titleRow + 1 + cell.topIndex);
                if (row == null) row = sh.createRow(titleRow + 1 + cell.topIndex);
                row.createCell(cell.leftIndex).setCellValue(cell.text.trim());
                // A cell spanning several rows or columns is merged over its span.
                if (cell.bottomIndex - cell.topIndex > 1 || cell.rightIndex - cell.leftIndex > 1) {
                    sh.addMergedRegion(new CellRangeAddress(titleRow + 1 + cell.topIndex, titleRow + cell.bottomIndex,
                            cell.leftIndex, cell.rightIndex - 1));
                }
                lastRow = Math.max(lastRow, titleRow + cell.bottomIndex);
            }
            titleRow = lastRow + 2;
        }
    }
}
