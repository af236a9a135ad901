// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/** The object selected in a view and the handles that its gainedSelection put on it. */
public class JGoSelection {
    private static final int HANDLE_SIZE = 6;
    private static final JGoBrush HANDLE_FILL = new JGoBrush(Color.black);

    private JGoObject primary;
    private final List<JGoHandle> handles = new ArrayList<>();

    public JGoObject getPrimarySelection() {
        return primary;
    }

    public List<JGoHandle> getHandles() {
        return handles;
    }

    /** Selects the object alone and shows its handles anew. */
    public void selectObject(JGoObject obj) {
        handles.clear();
        primary = obj;
        obj.gainedSelection(this);
    }

    public void clearSelection() {
        handles.clear();
        primary = null;
    }

    /** A square handle centred on (x, y). */
    public JGoHandle createResizeHandle(JGoObject obj, int x, int y, int id, boolean filled) {
        JGoHandle h = new JGoHandle(obj, id);
        h.setBoundingRect(new Rectangle(x - HANDLE_SIZE/2, y - HANDLE_SIZE/2, HANDLE_SIZE, HANDLE_SIZE));
        if (filled)
            h.setBrush(HANDLE_FILL);
        handles.add(h);
        return h;
    }

    /** A handle outlining the whole object, which cannot be dragged. */
    public JGoHandle createBoundingHandle(JGoObject obj) {
        JGoHandle h = new JGoHandle(obj, 0);
        h.setBoundingRect(JGoObject.copyRect(obj.getBoundingRect()));
        handles.add(h);
        return h;
    }

    /** The topmost handle that can be dragged at the point, or null. */
    JGoHandle handleAt(Point p) {
        for (int i = handles.size() - 1; i >= 0; i--) {
            JGoHandle h = handles.get(i);
            if (h.getHandleID() != 0 && h.getBoundingRect().contains(p))
                return h;
        }
        return null;
    }
}
