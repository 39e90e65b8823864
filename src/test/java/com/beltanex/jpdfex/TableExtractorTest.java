/*
 * Builds PDFs in a temporary folder with TestPdfs and checks what TableExtractor.extractTables
 * finds in them. Each result is compared through TestPdfs.describe, which lists every cell as
 * row,column and its text. The tests cover page ranges, nested transforms, a rotated page, a
 * border stroked twice, and rules in only one direction.
 */
package com.beltanex.jpdfex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableExtractorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Four vertical lines and three horizontal lines make three columns and two rows, which
     * TestPdfs fills with a to f row by row from the top.
     */
    private static final float[] XS = {50, 150, 250, 350};
    private static final float[] YS = {700, 670, 640};
    private static final String[] WORDS = {"a", "b", "c", "d", "e", "f"};
    private static final String TABLE = "Page 1 table 1: 0,0 a; 0,1 b; 0,2 c; 1,0 d; 1,1 e; 1,2 f;";

    @Test
    public void extractsTablesOfThePagesAsked() throws Exception {
        final PDDocument doc = new PDDocument();
        PDPageContentStream cs = TestPdfs.addPage(doc);
        TestPdfs.grid(cs, XS, YS, WORDS);
        // The lower table: thin filled rectangles at x 20, 70, 120 and y 50, 100, 150 under nested
        // cm, which the page shows at 2 x (x + 150) and 2 x y.
        cs.saveGraphicsState();
        cs.concatenate2CTM(2, 0, 0, 2, 0, 0);
        cs.concatenate2CTM(1, 0, 0, 1, 150, 0);
        for (int i = 0; i < 3; i++) {
            cs.fillRect(20 + 50 * i - 0.25f, 50, 0.5f, 100);
            cs.fillRect(20, 50 + 50 * i - 0.25f, 100, 0.5f);
        }
        cs.restoreGraphicsState();
        // Words index i goes to column i % 2 and to row line i / 2 + 1. So g is at (345, 205), h
        // at (445, 205), i at (345, 105) and j at (445, 105): a 2 by 2 table.
        TestPdfs.words(cs, new float[] {340, 440, 540}, new float[] {300, 200, 100}, new String[] {"g", "h", "i", "j"});
        cs.close();
        // Pages 2 and 3 get the same grid, with one word in its first cell only.
        for (int p = 2; p <= 3; p++) {
            cs = TestPdfs.addPage(doc);
            TestPdfs.grid(cs, XS, YS, new String[] {"p" + p});
            cs.close();
        }
        final File file = TestPdfs.save(doc, this.folder.newFile("tables.pdf"));

        // With -1 for both page bounds, the test expects all four tables: two from page 1 and one
        // each from pages 2 and 3.
        List tables = TableExtractor.extractTables(file, -1, -1, new Options());
        assertEquals(4, tables.size());
        assertEquals(TABLE, TestPdfs.describe((TableResult) tables.get(0)));
        assertEquals("Page 1 table 2: 0,0 g; 0,1 h; 1,0 i; 1,1 j;", TestPdfs.describe((TableResult) tables.get(1)));

        // Bounds 2 and 2 give page 2 only. Its empty cells are still listed, each with empty text.
        tables = TableExtractor.extractTables(file, 2, 2, new Options());
        assertEquals(1, tables.size());
        assertEquals("Page 2 table 1: 0,0 p2; 0,1 ; 0,2 ; 1,0 ; 1,1 ; 1,2 ;", TestPdfs.describe((TableResult) tables.get(0)));
    }

    @Test
    public void rotatedPageSwapsRowsAndColumns() throws Exception {
        final PDDocument doc = new PDDocument();
        final PDPageContentStream cs = TestPdfs.addPage(doc);
        ((PDPage) doc.getDocumentCatalog().getAllPages().get(0)).setRotation(90);
        TestPdfs.grid(cs, XS, YS, WORDS);
        cs.close();
        final File file = TestPdfs.save(doc, this.folder.newFile("rotated.pdf"));

        final List tables = TableExtractor.extractTables(file, -1, -1, new Options());
        // After a 90 degree rotation, each column of the grid becomes a row: three rows of two
        // cells. The bottom word of each column comes first, so the first row is d then a.
        assertEquals("Page 1 table 1: 0,0 d; 0,1 a; 1,0 e; 1,1 b; 2,0 f; 2,1 c;", TestPdfs.describe((TableResult) tables.get(0)));
    }

    @Test
    public void borderStrokedAgainOverPartOfALineKeepsEveryCell() throws Exception {
        final PDDocument doc = new PDDocument();
        final PDPageContentStream cs = TestPdfs.addPage(doc);
        TestPdfs.grid(cs, XS, YS, WORDS);
        // This strokes the top border between x 150 and 250 a second time; all six cells must
        // still be found.
        cs.drawLine(150, 700, 250, 700);
        cs.close();
        final File file = TestPdfs.save(doc, this.folder.newFile("restroked.pdf"));

        final List tables = TableExtractor.extractTables(file, -1, -1, new Options());
        assertEquals(TABLE, TestPdfs.describe((TableResult) tables.get(0)));
    }

    @Test
    public void onlyHorizontalRulesGiveNoTable() throws Exception {
        final PDDocument doc = new PDDocument();
        final PDPageContentStream cs = TestPdfs.addPage(doc);
        // Horizontal rules alone must yield no table.
        for (int i = 0; i < YS.length; i++) cs.drawLine(XS[0], YS[i], XS[3], YS[i]);
        cs.close();
        final File file = TestPdfs.save(doc, this.folder.newFile("lines.pdf"));

        assertEquals(0, TableExtractor.extractTables(file, -1, -1, new Options()).size());
    }
}
