/*
 * One table cell: its edge positions in page units, its edge indices (rule indices at first, later
 * row and column numbers) and its extracted text.
 */
package com.beltanex.jpdfex;

public final class Cell {
    public float left;
    public float right;
    public float top;
    public float bottom;
    public int leftIndex;
    public int rightIndex;
    public int topIndex;
    public int bottomIndex;
    public String text;
    public final String toString() {
        return "Cell [l=" + this.left + ", r=" + this.right + ", t=" + this.top + ", b=" + this.bottom + ", li="
        + this.leftIndex + ", ri=" + this.rightIndex + ", ti=" + this.topIndex + ", bi=" + this.bottomIndex + ", text="
        + this.text + "]";
    }
}
