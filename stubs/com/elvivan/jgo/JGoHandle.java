// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.Graphics2D;

/** A selection handle: a small square that knows its object and its id (0: a bounding handle). */
public class JGoHandle extends JGoDrawable {
    private final JGoObject handledObject;
    private final int handleID;

    public JGoHandle(JGoObject handledObject, int handleID) {
        this.handledObject = handledObject;
        this.handleID = handleID;
    }

    public JGoObject getHandledObject() {
        return handledObject;
    }

    public int getHandleID() {
        return handleID;
    }

    public void paint(Graphics2D g, JGoView view) {
        drawPath(g, getPen(), getBrush(), getBoundingRect());
    }
}
