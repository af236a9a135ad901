// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/** How lines are drawn: a style, a width (0 is the thinnest line) and a colour. */
public class JGoPen {
    private final int style;
    private final int width;
    private final Color color;

    private JGoPen(int style, int width, Color color) {
        this.style = style;
        this.width = width;
        this.color = color;
    }

    /** A pen; 65535 is the solid style, the only one that this stand-in draws. */
    public static JGoPen make(int style, int width, Color color) {
        return new JGoPen(style, width, color);
    }

    public int getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public Color getColor() {
        return color;
    }

    Stroke getStroke() {
        return new BasicStroke(width);
    }

    /** Sets the element's SVG stroke colour and width; width 0 is written as the 1 it draws. */
    public void SVGWriteAttributes(DomElement element) {
        element.setColor("stroke", color);
        element.setAttribute("stroke-width", Integer.toString(Math.max(width, 1)));
    }
}
