package com.beltanex.jpdfex;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Makes the test PDFs: ruled grids with a word in each cell.
 */
final class TestPdfs {

    /** Strokes a grid with lines at xs (left to right) and ys (top down) and writes the words into it. */
    static void grid(final PDPageContentStream cs, final float[] xs, final float[] ys, final String[] words) throws IOException {
        for (int i = 0; i < ys.length; i++) cs.drawLine(xs[0], ys[i], xs[xs.length - 1], ys[i]);
        for (int i = 0; i < xs.length; i++) cs.drawLine(xs[i], ys[0], xs[i], ys[ys.length - 1]);
        words(cs, xs, ys, words);
    }

    /** Writes the words row by row from the top, one in each cell of the grid. */
    static void words(final PDPageContentStream cs, final float[] xs, final float[] ys, final String[] words) throws IOException {
        cs.beginText();
        cs.setFont(PDType1Font.HELVETICA, 10);
        for (int i = 0; i < words.length; i++) {
            cs.setTextMatrix(1, 0, 0, 1, xs[i % (xs.length - 1)] + 5, ys[i / (xs.length - 1) + 1] + 5);
            cs.drawString(words[i]);
        }
        cs.endText();
    }

    /** Adds a page and opens its content stream. */
    static PDPageContentStream addPage(final PDDocument doc) throws IOException {
        final PDPage page = new PDPage();
        doc.addPage(page);
        return new PDPageContentStream(doc, page);
    }

    static File save(final PDDocument doc, final File file) throws Exception {
        doc.save(file);
        doc.close();
        return file;
    }

    /** The table as "title: row,column text; ...", in the order of its cells. */
    static String describe(final TableResult table) {
        final StringBuffer sb = new StringBuffer(table.title + ":");
        for (Iterator it = table.rows.iterator(); it.hasNext();) {
            final Cell cell = (Cell) it.next();
            sb.append(" " + cell.topIndex + "," + cell.leftIndex + " " + cell.text.trim() + ";");
        }
        return sb.toString();
    }
}
