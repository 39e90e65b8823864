/*
 * Background thread that converts each given PDF into an .xls file beside it. The whole batch runs
 * while it holds the shared lock. For each file it logs the path, extracts tables from every page
 * with default Options, writes them to one sheet with a bold style, and saves the workbook. An
 * exception on one file is logged as ERR, and the loop goes on with the next file.
 */
package com.beltanex.jpdfex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import javax.swing.JTextArea;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

final class ExtractionWorker extends Thread {
    private final Object lock;
    private final File[] files;
    private final JTextArea logArea;

    ExtractionWorker(final ExtractionStarter extractionStarter, final Object lock, final File[] files, final JTextArea logArea) {
        this.lock = lock;
        this.files = files;
        this.logArea = logArea;
    }

    public final void run() {

        List tables;
        File offile = null;
        Workbook wb = null;
        Sheet sh;
        CellStyle cs;
        Font f;
        OutputStream out;
        synchronized (this.lock) {
             String fname;
            for (int countfile = 0; countfile < this.files.length; countfile++) {
                try {

                    fname = this.files[countfile].getPath();
                    this.logArea.append("got " + this.files[countfile].getPath() + "\n");
                    // Everything from the last dot on is replaced, so a/b.pdf gives a/b.xls; a
                    // path with no dot makes substring throw, and that file is logged as an error.
                    offile = new File(fname.substring(0, fname.lastIndexOf('.')) + ".xls");
                    tables = TableExtractor.extractTables(this.files[countfile], -1, -1, new Options());
                    this.logArea.append("found " + tables.size() + " tables" + "\n");
                    wb = new HSSFWorkbook();
                    sh = wb.createSheet();

                    cs = wb.createCellStyle();
                    f = wb.createFont();
                    f.setBoldweight(Font.BOLDWEIGHT_BOLD);
                    cs.setFont(f);
                    TablesToXls.writeTables(sh, cs, tables);

                    out = new FileOutputStream(offile);
                    try {
                        wb.write(out);
                        out.flush();
                    } finally {
                        // Closing in finally releases the file even when write fails.
                        out.close();
                    }

                } catch (Exception er) {
                    this.logArea.append("ERR " + er + "\n");
                }

            }
        }
    }

}
