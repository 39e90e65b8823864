/*
 * Text area that, after each append, moves the caret forward by the appended length so the view
 * follows.
 */
package com.beltanex.jpdfex;

import javax.swing.JTextArea;

final class AutoScrollTextArea extends JTextArea {

    public final void append(final String str) {
        final int ca = this.getCaretPosition();
        super.append(str);
        final int newLen = ca + str.length();
        this.setCaretPosition(newLen);
    }

}
