/*
 * Runs AppWindow.createWindow; launch queues it on the Swing event thread.
 */
package com.beltanex.jpdfex;

final class Launcher implements Runnable {
    public final void run() {

        AppWindow.createWindow();
    }

}
