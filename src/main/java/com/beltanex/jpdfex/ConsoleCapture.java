package com.beltanex.jpdfex;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;

/**
 * Replaces System.out: what the program prints is written to the given stream and appended to
 * the log area. It also hands the ExtractionStarter to the log area, which takes the drops.
 */
final class ConsoleCapture extends OutputStream {
    private final PrintStream out;
    private final JTextArea logArea;

    ConsoleCapture(final PrintStream out, final JTextArea logArea, final ExtractionStarter extractionStarter) {
        this.out = out;
        this.logArea = logArea;
        logArea.setTransferHandler(extractionStarter);
        System.setOut(new PrintStream(this, true));
    }

    public final void write(final int b) {
        this.write(new byte[] {(byte) b}, 0, 1);
    }

    public final void write(final byte[] b, final int off, final int len) {
        this.out.write(b, off, len);
        this.logArea.append(new String(b, off, len));
    }

    public final void flush() {
        this.out.flush();
    }
}
