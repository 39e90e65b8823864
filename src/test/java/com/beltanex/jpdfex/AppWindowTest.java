/*
 * Starts the program's window once, before the tests run, and keeps its frame and log area in
 * static fields that both tests read. One test checks the title, the tips at the top of the log
 * and that text printed to System.out shows up in the log area. The other test hands files
 * straight to the log area's transfer handler. Extraction then runs on a worker thread, so that
 * test polls the log until the batch ends. It then checks the messages logged and the .xls file
 * written next to the PDF.
 */
package com.beltanex.jpdfex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window as the program starts it, and files dropped on its log area. Needs a display.
 */
public class AppWindowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static JFrame frame;
    private static JTextArea logArea;

    @BeforeClass
    public static void start() throws Exception {
        // An empty argument array is passed because the program takes no arguments here.
        AppWindow.main(new String[0]);
        // The window is made by a task queued on the event dispatch thread; this waits for it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        final Frame[] frames = Frame.getFrames();
        // The last frame in the array is taken as the program's window; the cast fails if that
        // frame is not a JFrame.
        frame = (JFrame) frames[frames.length - 1];
        // The log area is found as the view of a scroll pane that is the content pane's first
        // component, so this breaks if that layout changes.
        logArea = (JTextArea) ((JScrollPane) frame.getContentPane().getComponent(0)).getViewport().getView();
    }

    @Test
    public void windowShowsTipsAndPrintedOutput() {
        final ResourceBundle bundle = ResourceBundle.getBundle("com.beltanex.jpdfex.Strings");
        assertEquals(bundle.getString("title") + '\t' + bundle.getString("author"), frame.getTitle());
        // The log must begin with the two tips and the donate line, each ended by a newline,
        // before anything else is printed.
        assertTrue(logArea.getText().startsWith(bundle.getString("tip0") + '\n' + bundle.getString("tip1") + '\n'
                + bundle.getString("donate") + '\n'));
        // ConsoleCapture appends to the area inside write, and its PrintStream flushes on println,
        // so the line is there as soon as println returns.
        System.out.println("printed after start");
        assertTrue(logArea.getText().contains("printed after start\n"));
    }

    @Test
    public void droppedFilesAreWrittenToXls() throws Exception {
        final File dir = this.folder.newFolder("drop");
        final PDDocument doc = new PDDocument();
        final PDPageContentStream cs = TestPdfs.addPage(doc);
        TestPdfs.grid(cs, new float[] {50, 150, 250, 350}, new float[] {700, 670, 640}, new String[] {"a", "b", "c", "d", "e", "f"});
        cs.close();
        final File pdf = TestPdfs.save(doc, new File(dir, "table.pdf"));
        // The copy holds the same valid PDF, but its name has no dot, and the test expects an
        // error after its "got" line.
        final File noDot = new File(dir, "nodot");
        Files.copy(pdf.toPath(), noDot.toPath());
        final File bad = new File(dir, "bad.pdf");
        final FileWriter writer = new FileWriter(bad);
        writer.write("no pdf");
        writer.close();
        // This is the ExtractionStarter that ConsoleCapture set on the log area.
        final TransferHandler handler = logArea.getTransferHandler();
        // A plain string has no file list flavor, so importData refuses it and starts no worker.
        assertFalse(handler.importData(new TransferHandler.TransferSupport(logArea, new StringSelection("text"))));
        // The file list flavor is accepted, and one worker is started for all three files;
        // importData returns true at once, before any extraction is done.
        assertTrue(handler.importData(new TransferHandler.TransferSupport(logArea, new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }
            public boolean isDataFlavorSupported(final DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }
            public Object getTransferData(final DataFlavor flavor) {
                return Arrays.asList(new File[] {pdf, noDot, bad});
            }
        })));

        // The batch has ended when both failing files are logged.
        for (int i = 0; i < 300 && logArea.getText().split("\nERR ", -1).length < 3; i++) Thread.sleep(100);
        // The wait above gives up after 300 tries of 100 ms, about 30 seconds. Splitting with
        // limit -1 gives one more part than there are "\nERR " marks, so 3 parts means two errors
        // were logged.
        final String log = logArea.getText();
        assertTrue(log, log.contains("got " + pdf.getPath() + "\n") && log.contains("found 1 tables\n"));
        assertTrue(log, log.contains("got " + noDot.getPath() + "\nERR "));
        assertTrue(log, log.contains("got " + bad.getPath() + "\n"));
        // Exactly two errors are logged, one for the file without a dot and one for the text file,
        // so the good PDF gave none.
        assertEquals(log, 3, log.split("\nERR ", -1).length);

        // The workbook is named after the PDF, with .xls in place of .pdf, and is written in the
        // same folder.
        final FileInputStream in = new FileInputStream(new File(dir, "table.xls"));
        final HSSFWorkbook wb = new HSSFWorkbook(in);
        in.close();
        final Sheet sh = wb.getSheetAt(0);
        assertEquals("Page 1 table 1", sh.getRow(0).getCell(0).getStringCellValue());
        assertTrue(wb.getFontAt(sh.getRow(0).getCell(0).getCellStyle().getFontIndex()).getBold());
        final StringBuffer words = new StringBuffer();
        // The grid's cells sit in rows 1 and 2, under the title, and in columns 0 to 2. Read row
        // by row, they give a to f.
        for (int r = 1; r <= 2; r++) {
            for (int c = 0; c <= 2; c++) words.append(sh.getRow(r).getCell(c).getStringCellValue());
        }
        assertEquals("abcdef", words.toString());
    }
}
