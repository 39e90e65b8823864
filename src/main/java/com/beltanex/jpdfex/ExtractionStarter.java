package com.beltanex.jpdfex;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.TransferHandler;

/**
 * Takes the files dropped on the log area and starts one ExtractionWorker for each drop. The
 * workers share the lock, so the batches run one after the other.
 */
final class ExtractionStarter extends TransferHandler {
    private final Object lock;
    private final JTextArea logArea;

    ExtractionStarter(final Object lock, final JTextArea logArea) {
        this.lock = lock;
        this.logArea = logArea;
    }

    public final boolean canImport(final TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    public final boolean importData(final TransferSupport support) {
        if (!this.canImport(support)) return false;
        final List files;
        try {
            files = (List) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
        } catch (Exception e) {
            return false;
        }
        new ExtractionWorker(this, this.lock, (File[]) files.toArray(new File[files.size()]), this.logArea).start();
        return true;
    }
}
