/*
 * Builds the main Swing window: a read-only log area, preloaded with localized tips and wrapped in
 * a scroll pane. launch queues createWindow on the event thread through Launcher. createWindow
 * passes System.out, the log area and an ExtractionStarter built with a new lock to
 * ConsoleCapture.
 */
package com.beltanex.jpdfex;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Main window: shows the tips and the log of the extraction.
 */
public class AppWindow {

    /**
     * Loaded once, when the class loads, for the default locale; a missing bundle or key throws.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(AppWindow.class.getPackage().getName() + ".Strings", Locale.getDefault());

    static void createWindow() {
        final JFrame frame = new JFrame(bundle.getString("title") + '\t' + bundle.getString("author"));
        final JTextArea logArea = new AutoScrollTextArea();
        logArea.setCaretPosition(0);
        logArea.setEditable(false);
        logArea.append(bundle.getString("tip0") + '\n' + bundle.getString("tip1") + '\n'
                + bundle.getString("donate") + "\n----\n");
        frame.getContentPane().add(new JScrollPane(logArea));
        final Object lock = new Object();
        new ConsoleCapture(System.out, logArea, new ExtractionStarter(lock, logArea));
        frame.setBounds(100, 100, 550, 400);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    public static void launch() {
        SwingUtilities.invokeLater(new Launcher());
    }

    public static void main(final String[] args) {
        launch();
    }
}
