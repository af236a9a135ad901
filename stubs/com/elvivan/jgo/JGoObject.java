// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.undo.CompoundEdit;

/**
 * The base of every diagram object: a bounding rect, its flags, the report of each change to the
 * document, selection handles and the object's own class element in a saved file.
 */
public abstract class JGoObject {
    /** The flag of the framework's own change: the bounding rect moved or was resized. */
    public static final int ChangedGeometry = 1;

    // Resize handles 1 to 8 run clockwise from the top-left corner: each one's place across and
    // down the rect in halves (0 left or top, 1 middle, 2 right or bottom).
    private static final int[] HANDLE_X = {0, 0, 1, 2, 2, 2, 1, 0, 0};
    private static final int[] HANDLE_Y = {0, 0, 0, 0, 1, 2, 2, 2, 1};

    private final Rectangle boundingRect = new Rectangle();
    private boolean boundingRectInvalid = false;
    private boolean selectable = true;
    private boolean resizable = true;
    JGoDocument layer;   // the document the object is placed in; it is its own single layer
    JGoObject parent;    // the group the object was read into

    public JGoObject() {
    }

    static <T> T newInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot build a " + type.getName(), e);
        }
    }

    /** A new object of the same class, with this one's state; the pair is recorded in env. */
    public JGoObject copyObject(JGoCopyEnvironment env) {
        JGoObject copy = newInstance(getClass());
        copy.boundingRect.setBounds(getBoundingRect());
        copy.selectable = selectable;
        copy.resizable = resizable;
        env.put(this, copy);
        return copy;
    }

    // geometry

    public Rectangle getBoundingRect() {
        if (boundingRectInvalid) {
            boundingRectInvalid = false;
            boundingRect.setBounds(computeBoundingRect());
        }
        return boundingRect;
    }

    /** Moves or resizes the object; geometryChange follows, as one undoable edit. */
    public void setBoundingRect(Rectangle r) {
        Rectangle old = copyRect(getBoundingRect());
        if (!old.equals(r)) {
            CompoundEdit edit = (layer == null) ? null : layer.startEdit();
            boundingRect.setBounds(r);
            geometryChange(old);
            if (edit != null)
                edit.end();
        }
    }

    /** The rect to use once it was marked invalid. */
    protected Rectangle computeBoundingRect() {
        return copyRect(boundingRect);
    }

    public void setBoundingRectInvalid(boolean invalid) {
        boundingRectInvalid = invalid;
    }

    /** Called by setBoundingRect after the rect changed: reports the change with the old rect. */
    protected void geometryChange(Rectangle oldRect) {
        update(ChangedGeometry, 0, oldRect);
    }

    public int getLeft() {
        return getBoundingRect().x;
    }

    public int getTop() {
        return getBoundingRect().y;
    }

    public int getWidth() {
        return getBoundingRect().width;
    }

    public int getHeight() {
        return getBoundingRect().height;
    }

    public void setTopLeft(int x, int y) {
        setBoundingRect(new Rectangle(x, y, getWidth(), getHeight()));
    }

    public static Rectangle copyRect(Rectangle r) {
        return new Rectangle(r);
    }

    public static void growRect(Rectangle r, int dx, int dy) {
        r.grow(dx, dy);
    }

    // flags and placement

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public JGoObject getParent() {
        return parent;
    }

    public JGoDocument getLayer() {
        return layer;
    }

    // changes, undo and redo

    /** Reports a change: the document the object is in records it and repaints its views. */
    public void update(int flag, int oldInt, Object oldValue) {
        if (layer != null)
            layer.objectChanged(this, flag, oldInt, oldValue);
    }

    public void copyNewValueForRedo(JGoDocumentChangedEdit edit) {
        if (edit.getFlags() == ChangedGeometry)
            edit.setNewValue(copyRect(getBoundingRect()));
    }

    public void changeValue(JGoDocumentChangedEdit edit, boolean redo) {
        if (edit.getFlags() == ChangedGeometry) {
            boundingRect.setBounds((Rectangle)edit.getValue(redo));
            boundingRectInvalid = false;
        }
    }

    // selection and editing

    /** Puts resize handles on the bounding rect, or one bounding handle when not resizable. */
    protected void gainedSelection(JGoSelection sel) {
        if (!isResizable()) {
            sel.createBoundingHandle(this);
            return;
        }
        Rectangle r = getBoundingRect();
        for (int id = 1; id < HANDLE_X.length; id++)
            sel.createResizeHandle(this, r.x + HANDLE_X[id] * r.width / 2,
                                   r.y + HANDLE_Y[id] * r.height / 2, id, true);
    }

    /**
     * Moves the corner or side of origRect that the handle stands on to newPoint and sets the
     * result as the bounding rect. The last three arguments are the framework's event and size
     * limits, which this stand-in does not use.
     */
    protected Rectangle handleResize(Graphics2D g, JGoView view, Rectangle origRect, Point newPoint,
                                     int handle, int event, int minWidth, int minHeight) {
        int x1 = (HANDLE_X[handle] == 0) ? newPoint.x : origRect.x;
        int x2 = (HANDLE_X[handle] == 2) ? newPoint.x : origRect.x + origRect.width;
        int y1 = (HANDLE_Y[handle] == 0) ? newPoint.y : origRect.y;
        int y2 = (HANDLE_Y[handle] == 2) ? newPoint.y : origRect.y + origRect.height;
        Rectangle r = new Rectangle(Math.min(x1, x2), Math.min(y1, y2),
                                    Math.abs(x2 - x1), Math.abs(y2 - y1));
        setBoundingRect(r);
        return r;
    }

    public boolean isPointInObj(Point p) {
        return getBoundingRect().contains(p);
    }

    public abstract void paint(Graphics2D g, JGoView view);

    // saving and loading

    /** Writes the class element of JGoObject: the id others refer to, the rect and the flags. */
    public void SVGWriteObject(DomDoc doc, DomElement parent) {
        if (doc.JGoXMLOutputEnabled()) {
            DomElement me = doc.createJGoClassElement("com.elvivan.jgo.JGoObject", parent);
            Rectangle r = getBoundingRect();
            me.setAttribute("id", doc.referenceId(this));
            me.setAttribute("rect", r.x + " " + r.y + " " + r.width + " " + r.height);
            me.setAttribute("selectable", Boolean.toString(selectable));
            me.setAttribute("resizable", Boolean.toString(resizable));
        }
    }

    public DomNode SVGReadObject(DomDoc doc, JGoDocument root, DomElement parent, DomElement me) {
        if (me != null) {
            doc.registerReferencedObject(me.getAttribute("id"), this);
            String[] r = me.getAttribute("rect").split(" ");
            boundingRect.setBounds(Integer.parseInt(r[0]), Integer.parseInt(r[1]),
                                   Integer.parseInt(r[2]), Integer.parseInt(r[3]));
            boundingRectInvalid = false;
            selectable = me.getAttribute("selectable").equals("true");
            resizable = me.getAttribute("resizable").equals("true");
        }
        return parent.getNextSibling();
    }

    /** Called once a file is read, for each reference this object registered while reading. */
    public void SVGUpdateReference(String attribute, Object reference) {
        // a plain object refers to no other object
    }
}
