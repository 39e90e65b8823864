/*
 * A straight rule in an orientation-free form: x is the position across the rule, y is where it
 * starts along it, plus its thickness, its length and an index set later.
 */
package com.beltanex.jpdfex;

public final class Rule {
    public float x;
    public float y;
    public float thickness;
    public float length;
    public boolean vertical;
    public int index;

    /**
     * Takes a rectangle whose width or height may be negative and normalises the signs. The longer
     * side becomes the length, and equal sides count as horizontal. x is then moved to the centre
     * line. Example: (10, 80, 2, -50) gives a vertical rule at x 11, starting at y 30, with length
     * 50.
     */
    public Rule(final float x, final float y, final float width, final float height) {
        float px = x;
        float py = y;
        float ls = height;
        float lt = width;
        if (lt < 0) {
            lt=-lt;
            px+=width;
        }
        if (ls < 0) {
            ls=-ls;
            py+=height;
        }
        if (ls>lt)
        {
            this.vertical=true;
            this.x=px;
            this.y=py;
            thickness=lt;
            length=ls;
        }
        else
        {
            this.vertical=false;
            // For horizontal rules the roles swap: x holds the page y and y holds the page x.
            this.x=py;
            this.y=px;
            thickness=ls;
            length=lt;

        }
        this.x+=this.thickness/2;
    }

    public Rule(float x, float y, float thickness, float length, boolean vertical) {
        super();
        this.x = x;
        this.y = y;
        this.thickness = thickness;
        this.length = length;
        this.vertical = vertical;
    }
    public final String toString() {
        return "Rect [p=" + this.x + ", l=" + this.y + ", t=" + this.thickness + ", s=" + this.length+", v="+this.vertical+", idx="+this.index+"]";
    }
}
