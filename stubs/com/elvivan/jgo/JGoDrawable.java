// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

/** An object drawn with a pen (its lines) and a brush (its fill). */
public abstract class JGoDrawable extends JGoObject {
    // the number of points that each PathIterator segment type carries
    private static final int[] SEGMENT_POINTS = {1, 1, 2, 3, 0};

    private JGoPen pen = JGoPen.make(65535, 1, Color.black);
    private JGoBrush brush = null;

    public JGoObject copyObject(JGoCopyEnvironment env) {
        JGoDrawable copy = (JGoDrawable)super.copyObject(env);
        copy.pen = pen;
        copy.brush = brush;
        return copy;
    }

    public JGoPen getPen() {
        return pen;
    }

    public JGoBrush getBrush() {
        return brush;
    }

    public void setBrush(JGoBrush brush) {
        this.brush = brush;
    }

    /** Fills the path with the brush, then strokes it with the pen; either may be null. */
    protected void drawPath(Graphics2D g, JGoPen pen, JGoBrush brush, Shape path) {
        if (brush != null) {
            g.setColor(brush.getColor());
            g.fill(path);
        }
        if (pen != null) {
            g.setColor(pen.getColor());
            g.setStroke(pen.getStroke());
            g.draw(path);
        }
    }

    protected void drawLine(Graphics2D g, JGoPen pen, int x1, int y1, int x2, int y2) {
        drawPath(g, pen, null, new Line2D.Float(x1, y1, x2, y2));
    }

    /** Grows the rect by the width of the pen. */
    public void expandRectByPenWidth(Rectangle rect) {
        if (pen != null)
            growRect(rect, pen.getWidth(), pen.getWidth());
    }

    /** Sets the element's SVG path data from the segments of the path. */
    protected void SVGAddPathArgs(DomElement element, Shape path) {
        StringBuilder d = new StringBuilder();
        float[] coords = new float[6];
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            d.append(d.length() == 0 ? "" : " ").append("MLQCZ".charAt(type));
            for (int i = 0; i < 2 * SEGMENT_POINTS[type]; i++)
                d.append(' ').append(coords[i]);
        }
        element.setAttribute("d", d.toString());
    }

    /** Sets the element's SVG stroke from the pen and its fill from the brush. */
    protected void SVGWriteAttributes(DomElement element) {
        if (pen != null)
            pen.SVGWriteAttributes(element);
        else
            element.setAttribute("stroke", "none");
        if (brush != null)
            element.setColor("fill", brush.getColor());
        else
            element.setAttribute("fill", "none");
    }

    /** Writes the class element of JGoDrawable (pen and brush), then JGoObject's. */
    public void SVGWriteObject(DomDoc doc, DomElement parent) {
        if (doc.JGoXMLOutputEnabled()) {
            DomElement me = doc.createJGoClassElement("com.elvivan.jgo.JGoDrawable", parent);
            if (pen != null)
                me.setAttribute("pen", pen.getStyle() + " " + pen.getWidth() + " " + pen.getColor().getRGB());
            if (brush != null)
                me.setAttribute("brush", Integer.toString(brush.getColor().getRGB()));
        }
        super.SVGWriteObject(doc, parent);
    }

    public DomNode SVGReadObject(DomDoc doc, JGoDocument root, DomElement parent, DomElement me) {
        if (me != null) {
            String[] p = me.getAttribute("pen").split(" ");
            pen = (p.length < 3) ? null : JGoPen.make(Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                                                      new Color(Integer.parseInt(p[2]), true));
            String b = me.getAttribute("brush");
            brush = b.isEmpty() ? null : new JGoBrush(new Color(Integer.parseInt(b), true));
            super.SVGReadObject(doc, root, parent, me.getNextSiblingJGoClassElement());
        }
        return parent.getNextSibling();
    }
}
