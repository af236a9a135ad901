// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.JComponent;

/**
 * A Swing component that shows the objects of its document at its zoom (scale). A click selects
 * the topmost selectable object under the mouse and shows its handles; dragging a handle resizes
 * the object through handleResize, dragging the object moves it.
 */
public class JGoView extends JComponent {
    private final JGoDocument document;
    private final JGoSelection selection = new JGoSelection();
    private double scale = 1.0;
    // the drag under way: where it started, the object's rect then, and the handle dragged
    private Point dragStart;
    private Rectangle dragRect;
    private JGoHandle dragHandle;

    public JGoView(JGoDocument document) {
        this.document = document;
        document.addView(this);
        setBackground(Color.white);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                press(toDocument(e.getPoint()));
            }

            public void mouseDragged(MouseEvent e) {
                drag(toDocument(e.getPoint()));
            }

            public void mouseReleased(MouseEvent e) {
                dragStart = null;
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public JGoDocument getDocument() {
        return document;
    }

    public JGoSelection getSelection() {
        return selection;
    }

    /** The zoom: view pixels per document unit. */
    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
        repaint();
    }

    public void applyRenderingHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D)graphics.create();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        applyRenderingHints(g);
        g.scale(scale, scale);
        for (JGoObject obj : document.getObjects())
            obj.paint(g, this);
        for (JGoHandle h : selection.getHandles())
            h.paint(g, this);
        g.dispose();
    }

    private Point toDocument(Point p) {
        return new Point((int)Math.round(p.x / scale), (int)Math.round(p.y / scale));
    }

    private void press(Point p) {
        dragHandle = selection.handleAt(p);
        if (dragHandle == null) {
            selection.clearSelection();
            List<JGoObject> objects = document.getObjects();
            for (int i = objects.size() - 1; i >= 0; i--) {
                JGoObject obj = objects.get(i);
                if (obj.isSelectable() && obj.isPointInObj(p)) {
                    selection.selectObject(obj);
                    break;
                }
            }
        }
        JGoObject obj = selection.getPrimarySelection();
        dragStart = (obj == null) ? null : p;
        dragRect = (obj == null) ? null : JGoObject.copyRect(obj.getBoundingRect());
        repaint();
    }

    private void drag(Point p) {
        JGoObject obj = selection.getPrimarySelection();
        if (dragStart == null || obj == null)
            return;
        if (dragHandle != null)
            obj.handleResize(null, this, dragRect, p, dragHandle.getHandleID(), 0, 0, 0);
        else
            obj.setTopLeft(dragRect.x + p.x - dragStart.x, dragRect.y + p.y - dragStart.y);
        selection.selectObject(obj);
        repaint();
    }
}
