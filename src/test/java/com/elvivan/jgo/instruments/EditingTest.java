/*
 * Drives scales through a JGoView with synthetic mouse events. It checks selection by hit test,
 * handle counts, handle drags that reshape a scale, and drags of the body that move it. mouse
 * dispatches one button-1 event straight to the view, and drag sends a press, a single drag and a
 * release, so each drag jumps from its start to its end point in one step. view puts each scale
 * into a fresh document and marks it selectable, since the last test shows that an unselectable
 * scale is never picked. Coordinates are view pixels, equal to document coordinates unless a test
 * sets the view's scale.
 */
package com.elvivan.jgo.instruments;

import static com.elvivan.jgo.instruments.EllipticalScaleTest.elliptical;
import static com.elvivan.jgo.instruments.LinearScaleTest.linear;
import static com.elvivan.jgo.instruments.LinearScaleTest.pt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoHandle;
import com.elvivan.jgo.JGoView;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

class EditingTest {
    static void mouse(JGoView view, int id, int x, int y) {
        // Button 1 is given both as the modifier mask and as the button, with click count 1 and no
        // popup trigger.
        view.dispatchEvent(new MouseEvent(view, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                                          MouseEvent.BUTTON1));
    }

    static void drag(JGoView view, int x1, int y1, int x2, int y2) {
        mouse(view, MouseEvent.MOUSE_PRESSED, x1, y1);
        mouse(view, MouseEvent.MOUSE_DRAGGED, x2, y2);
        mouse(view, MouseEvent.MOUSE_RELEASED, x2, y2);
    }

    static JGoView view(AbstractGraduatedScale... scales) {
        JGoDocument doc = new JGoDocument();
        for (AbstractGraduatedScale s : scales) {
            s.setSelectable(true);
            doc.addObjectAtTail(s);
        }
        return new JGoView(doc);
    }

    /**
     * The handle ids of the current selection, in the order the selection lists its handles.
     */
    static int[] handleIds(JGoView view) {
        return view.getSelection().getHandles().stream().mapToInt(JGoHandle::getHandleID).toArray();
    }

    @Test
    void scalesInTheExampleAreSelectedMovedAndReshaped() {
        JGoView view = new JGoView(Example.createDocument());
        GraduatedScaleLinear linear = (GraduatedScaleLinear)view.getDocument().getObjects().get(0);
        GraduatedScaleElliptical dial = (GraduatedScaleElliptical)view.getDocument().getObjects().get(1);

        // (240, 60) is the middle of the linear scale's line from (40, 60) to (440, 60). A press
        // there selects it and shows two handles, one at each end.
        mouse(view, MouseEvent.MOUSE_PRESSED, 240, 60);
        assertSame(linear, view.getSelection().getPrimarySelection());
        assertEquals(2, view.getSelection().getHandles().size());
        // Dragging the end handle 100 down moves only the end point, and the maximum, 100, now
        // maps to the new end.
        drag(view, 440, 60, 440, 160);                        // the end handle
        assertEquals(new Point(440, 160), linear.getEndPoint());
        assertEquals(pt(440, 160), linear.getPointForValue(100));
        // The middle of the segment is now (240, 110). Dragging the body by (10, 20) from there
        // moves both ends by that offset.
        drag(view, 240, 110, 250, 130);                       // the scale itself
        assertEquals(new Point(50, 80), linear.getStartPoint());
        assertEquals(new Point(450, 180), linear.getEndPoint());

        // The dial's circle is centred at (240, 240) with radius 100. Its arc runs clockwise from
        // 135 through 180 (9 o'clock) round to 45, so (140, 240) lies on it.
        mouse(view, MouseEvent.MOUSE_PRESSED, 140, 240);      // the dial's arc
        assertSame(dial, view.getSelection().getPrimarySelection());
        // Among the ten handles is one at the arc's start, about (169, 310) for 135 degrees, and
        // one at the bounding box's corner (340, 340).
        assertEquals(10, view.getSelection().getHandles().size());
        drag(view, 169, 310, 140, 240);                       // the start handle, to 9 o'clock
        assertEquals(180, dial.getStartAngle());
        // Moving the bottom-right handle by (40, 20) grows the box from 200x200 to 240x220, and
        // the top-left corner stays put.
        drag(view, 340, 340, 380, 360);                       // the bottom-right handle
        assertEquals(new Rectangle(140, 140, 240, 220), dial.getBoundingRect());
    }

    @Test
    void aScaleThatIsNotResizableGetsOneBoundingHandleAndMoves() {
        // With resizing off, a press near the end point gives one handle, id 0. Dragging from
        // there moves the whole scale by (10, 5) instead of moving the end.
        GraduatedScaleLinear s = linear(20, 20, 120, 20);
        s.setResizable(false);
        JGoView view = view(s);
        mouse(view, MouseEvent.MOUSE_PRESSED, 110, 20);
        assertEquals(0, handleIds(view)[0]);
        drag(view, 110, 20, 120, 25);                         // near the end point: a move, not a resize
        assertEquals(new Point(30, 25), s.getStartPoint());
        assertEquals(new Point(130, 25), s.getEndPoint());
    }

    @Test
    void theEndHandleOfAnArcKeepsTheSignOfItsSweep() {
        // Circle centred (100, 100), radius 100, with the clockwise arc from 90 to 180 (6 to 9
        // o'clock). The end handle sits at (0, 100); carried to 3 o'clock, it lies 270 degrees on
        // from the start, so the sweep becomes 270, not -90.
        GraduatedScaleElliptical clockwise = elliptical(new Rectangle(0, 0, 200, 200), 90, 90);
        JGoView view = view(clockwise);
        mouse(view, MouseEvent.MOUSE_PRESSED, 0, 100);
        drag(view, 0, 100, 200, 100);                         // to 0 degrees: 270 on from 90
        assertEquals(270, clockwise.getSweepAngle());
        // Counterclockwise from 3 to 12 o'clock, the end handle is at (100, 0). Dragged to 6
        // o'clock it lies 270 degrees back from 0, so the sweep becomes -270, not 90.
        GraduatedScaleElliptical counter = elliptical(new Rectangle(0, 0, 200, 200), 0, -90);
        view = view(counter);
        mouse(view, MouseEvent.MOUSE_PRESSED, 100, 0);
        drag(view, 100, 0, 100, 200);                         // to 90 degrees: 270 back from 0
        assertEquals(-270, counter.getSweepAngle());
    }

    @Test
    void onlyPointsOnASelectableScaleSelectIt() {
        GraduatedScaleLinear line = linear(20, 20, 220, 20);
        GraduatedScaleElliptical dial = elliptical(new Rectangle(20, 60, 200, 200), 0, 270);
        JGoView view = view(line, dial);
        // At view scale 2 every pixel is half a document unit, so each pressed point is halved, as
        // the comments give.
        view.setScale(2);
        mouse(view, MouseEvent.MOUSE_PRESSED, 100, 46);       // (50, 23): within the ticks
        assertSame(line, view.getSelection().getPrimarySelection());
        mouse(view, MouseEvent.MOUSE_PRESSED, 100, 60);       // (50, 30): beside them
        assertNull(view.getSelection().getPrimarySelection());
        mouse(view, MouseEvent.MOUSE_PRESSED, 40, 320);       // (20, 160): on the arc
        assertSame(dial, view.getSelection().getPrimarySelection());
        // Taken from the dial's centre (120, 160), this point is at 315 degrees, in the gap
        // between the arc's end at 270 and its start at 0.
        mouse(view, MouseEvent.MOUSE_PRESSED, 382, 178);      // (191, 89): on the circle, past the arc's end
        assertNull(view.getSelection().getPrimarySelection());
        mouse(view, MouseEvent.MOUSE_PRESSED, 240, 320);      // (120, 160): the centre, inside the band
        assertNull(view.getSelection().getPrimarySelection());
        // Fifteen units outside the circle's left edge at x 20.
        mouse(view, MouseEvent.MOUSE_PRESSED, 10, 320);       // (5, 160): beyond its ticks
        assertNull(view.getSelection().getPrimarySelection());
        // Once the line is not selectable, a press on its ticks selects nothing.
        line.setSelectable(false);
        mouse(view, MouseEvent.MOUSE_PRESSED, 100, 46);
        assertNull(view.getSelection().getPrimarySelection());
    }
}
