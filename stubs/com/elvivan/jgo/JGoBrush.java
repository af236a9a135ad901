// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.Color;

/** How areas are filled: with one colour. */
public class JGoBrush {
    public static final Color ColorBlack = Color.black;
    public static final JGoBrush yellow = new JGoBrush(Color.yellow);

    private final Color color;

    public JGoBrush(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
